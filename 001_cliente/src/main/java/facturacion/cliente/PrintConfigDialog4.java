/*
 * Swing dialog that shows and edits the purchase-order print settings held in one
 * OrderPrintConfig, which it reads from and writes to AppContext.CatalogService for the current
 * session. The constructor builds the tabbed form, fills the fixed combo lists and calls
 * loadConfig, which copies the config's fields into their widgets and switches to view mode. The
 * mode field drives updateEnabledState: Modificar moves to edit mode, Guardar validates the
 * widgets, writes them back into the same config object and sends it to the service, and Cancelar
 * reloads the config from the service. Footer items and signers are edited in a separate
 * VObtEtiqConts dialog and then redrawn into their tables.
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
import java.util.Iterator;
import java.util.Vector;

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
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.OrderPrintConfig;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PrintConfigDialog4 extends JDialog implements ActionListener, ItemListener
{
	//1: inicial, 2: solo mostrar, 4: modificar
	private int mode = 1;
	/**
	 * The config being shown; loadConfig replaces it from the service, and saveConfig, editSigners
	 * and editFooterItems write into it before it is sent back. It stays null if the very first
	 * load fails.
	 */
	private OrderPrintConfig config = null;

	/**
	 * buildLayout must run first because it creates every widget that the following lines fill;
	 * loadConfig then needs the combo items to exist so its setSelectedItem calls can find a
	 * match, and UtilI.showWindow comes last so the window appears already filled.
	 */
	public PrintConfigDialog4(JFrame parent, boolean modal)
	{
		super(parent, modal);
		buildLayout();

		//poblar los campos que tengan opciones fijas:
		fontCombo.addItem("Helvetica");
		fontCombo.addItem("MS Sans Serif");
		fontCombo.addItem("Tahoma");
		fontCombo.addItem("Times New Roman");

		String ts;
		// Sizes 8 to 24 are stored as two-digit strings, for example 8 becomes "08" and 12 stays
		// "12", so the text matches what loadConfig builds from config.fontSize;
		// Integer.parseInt("08") gives back 8 when saving.
		for(int i=8; i<=24; i++)
		{
			ts = "" + i;
			if(i<10)
				ts = "0" + ts;

			fontSizeCombo.addItem(ts);
		}

		//cargar la config actual:
		loadConfig();

		//fijar la posicion del dialogo:
		UtilI.showWindow(this);
	}

	/**
	 * Fetches the config and pushes each field into its widget, flags of value 1 becoming selected
	 * boxes. On a service error it shows the error, refreshes the enabled state with mode
	 * unchanged and returns; at start-up mode is still 1, so every control, Modificar included,
	 * stays disabled. On success mode becomes 2, which also makes Cancelar a plain reload that
	 * discards unsaved edits.
	 */
	private void loadConfig()
	{
		//cargar la config actual:
		try
		{
			// A call that throws leaves the previous config object in place, so the widgets keep
			// showing whatever was loaded before.
			config = AppContext.CatalogService.getOrderPrintConfig(AppContext.Session);
		}
		catch(Exception e) { UtilI.showError(this, e); updateEnabledState(); return; }

		isoCodeField.setText(config.isoCode);

		headerText.setText(Util.toDisplayText(config.headerText));
		// setIntField shows 0 as an empty field, matching readInt in saveConfig, which turns an
		// empty field back into 0.
		setIntField(firstLineXField, config.firstLineX);
		setIntField(firstLineYField, config.firstLineY);
		// Written as plain text, unlike the neighbouring fields, so a stored 0 appears as "0";
		// saveConfig then rejects it because line spacing must be a positive integer.
		lineSpacingField.setText("" + config.lineSpacing);

		//determinar opcion de headerTitle:
		headerTitle.setSelected(config.headerTitle == 1 ? true:false);
		//determinar opcion de centerLines:
		centerLines.setSelected(config.centerLines == 1 ? true:false);
		//determinar opcion de hasLogo:
		hasLogo.setSelected(config.printLogo == 1 ? true:false);
		// Left is selected first so the alignment group always has a choice; when logoRight is 1
		// the next line moves the selection to the right radio, otherwise left stays selected.
		leftAlignRadio.setSelected(true);
		rightAlignRadio.setSelected(config.logoRight == 1 ? true:false);
		setIntField(logoMaxWidthField, config.logoMaxWidth);
		setIntField(logoMaxHeightField, config.logoMaxHeight);

		beforeDetailsText.setText(Util.toDisplayText(config.beforeDetailsText));
		afterDetailsText.setText(Util.toDisplayText(config.afterDetailsText));
		leftTotalsText.setText(Util.toDisplayText(config.leftTotalsText));

		// Padded the same way as the combo items so setSelectedItem finds a match, for example 9
		// becomes "09"; a size outside 8 to 10 matches no item and leaves the combo's current
		// selection.
		if(config.detailFontSize < 10)
			detailSizeCombo.setSelectedItem("0" + config.detailFontSize);
		else
			detailSizeCombo.setSelectedItem("" + config.detailFontSize);

		upperCaseDetails.setSelected(config.upperCaseDetails == 1 ? true:false);

		//determinar opcion de showItemNumbers:
		showItemNumbers.setSelected(config.showItemNumbers == 1 ? true:false);
		//determinar opcion de showInternalCodes:
		showInternalCodes.setSelected(config.showInternalCodes == 1 ? true:false);
		//determinar opcion de showSupplierCodes:
		showSupplierCodes.setSelected(config.showSupplierCodes == 1 ? true:false);
		//determinar opcion de footerTitle:
		footerTitle.setSelected(config.leftTotalsTitle == 1 ? true:false);
		singleLineField.setText(config.footerLine);

		// Selecting either footer radio fires itemStateChanged, which calls updateEnabledState
		// with the current mode; the final call at the end of this method sets the real state.
		if(config.singleLineFooter == 1)
			singleLineRadio.setSelected(true);
		else
			seriesRadio.setSelected(true);

		showAddress.setSelected(config.showAddress == 1 ? true:false);
		showCommune.setSelected(config.showCommune == 1 ? true:false);
		showCity.setSelected(config.showCity == 1 ? true:false);
		showPhone.setSelected(config.showPhone == 1 ? true:false);
		showFax.setSelected(config.showFax == 1 ? true:false);

		//determinar opcion de horizontalRadio:
		if(config.landscape == 1)
			horizontalRadio.setSelected(true);
		else
			verticalRadio.setSelected(true);

		// The print-area field is left empty when the area equals the paper height. For example
		// height 280 and area 140 shows "140", while area 280 shows an empty field; saveConfig
		// turns an empty field back into the paper height.
		paperAreaField.setText("");
		// This comparison reads config.paperHeight directly, so it does not depend on the
		// orientation swap that the radios above may have done on the text fields.
		if(config.paperHeight != config.printAreaSize)
			paperAreaField.setText("" + config.printAreaSize);

		//determinar opcion de gridCombo:
		if(config.gridLevel == 0)
			gridCombo.setSelectedIndex(0);
		else if(config.gridLevel == TablaDoc.ESTILORAYAS_SOLO1RAYA)
			gridCombo.setSelectedIndex(1);
		else
			gridCombo.setSelectedIndex(2);

		// The paper sizes are written after the orientation radios because selecting a radio fires
		// a listener that swaps the width and height texts; writing them afterwards keeps the
		// stored values in their own fields.
		paperWidthField.setText("" + config.paperWidth);
		paperHeightField.setText("" + config.paperHeight);
		setIntField(adjustXField, config.adjustX);
		setIntField(adjustYField, config.adjustY);

		fontCombo.setSelectedItem(config.fontName);
		if(config.fontSize < 10)
			fontSizeCombo.setSelectedItem("0" + config.fontSize);
		else
			fontSizeCombo.setSelectedItem("" + config.fontSize);

		showCostCenter.setSelected(config.showCostCenter == 1 ? true:false);
		showYear.setSelected(config.showYear == 1 ? true:false);
		showIssuer.setSelected(config.showIssuer == 1 ? true:false);
		showRequester.setSelected(config.showRequester == 1 ? true:false);
		showApprover.setSelected(config.showApprover == 1 ? true:false);

		copiesTextField.setText(config.copiesText);

		// Both tables are redrawn from the lists of the config just loaded, so edits made through
		// the Definir buttons and not saved are dropped on reload.
		loadFooterItems();
		loadSigners();

		mode = 2;
		updateEnabledState();
	}

	/**
	 * Rebuilds the footer items table from config.footerItems, each EtiqCont giving one row of
	 * label and content; an empty list yields a table with headers only.
	 */
	private void loadFooterItems()
	{
		//limpiar tabla:
		Informe rd = new Informe(new String[] { "Etiqueta", "Contenido" });

		Vector v; EtiqCont o;
		for(Iterator i = config.footerItems.iterator(); i.hasNext(); )
		{
			o = (EtiqCont)i.next();
			v = new Vector();
			v.add(o.etiqueta);
			v.add(o.contenido);

			rd.agregarFila(v);
		}

		// Relative widths of the two columns, passed to UtilI.fillTable with the rows.
		int[] columnWidths = { 35, 65 };

		UtilI.fillTable(footerItemsTable, columnWidths, rd);
	}

	/**
	 * Same as loadFooterItems, but for config.signers, where the etiqueta of each EtiqCont is
	 * shown as the name and the contenido as the position.
	 */
	private void loadSigners()
	{
		//limpiar tabla:
		Informe rd = new Informe(new String[] { "Nombre", "Cargo" });

		Vector v; EtiqCont o;
		for(Iterator i = config.signers.iterator(); i.hasNext(); )
		{
			o = (EtiqCont)i.next();
			v = new Vector();
			v.add(o.etiqueta);
			v.add(o.contenido);

			rd.agregarFila(v);
		}

		//toma 2 columnas:
		int[] columnWidths = { 50, 50 };

		UtilI.fillTable(signersTable, columnWidths, rd);
	}


	/**
	 * Enables or disables every input according to mode: only mode 4 makes inputs editable, and
	 * only mode 2 enables Modificar. Some inputs also depend on other widgets, so this is called
	 * again whenever the logo box or a footer or orientation radio changes.
	 */
	private void updateEnabledState()
	{
		//Fuentes y tamanos
		fontCombo.setEnabled(mode == 4);
		fontSizeCombo.setEnabled(mode == 4);
		upperCaseDetails.setEnabled(mode == 4);

		//Codigo ISO
		isoCodeField.setEditable(mode == 4);

		//Header panel
		headerText.setEditable(mode == 4);
		firstLineXField.setEditable(mode == 4);
		firstLineYField.setEditable(mode == 4);
		lineSpacingField.setEditable(mode == 4);

		headerTitle.setEnabled(mode == 4);
		centerLines.setEnabled(mode == 4);

		hasLogo.setEnabled(mode == 4);
		// The logo alignment and maximum size inputs are usable only while the logo box is
		// checked, in edit mode.
		rightAlignRadio.setEnabled(hasLogo.isSelected() && mode == 4);
		leftAlignRadio.setEnabled(hasLogo.isSelected() && mode == 4);
		logoMaxWidthField.setEditable(hasLogo.isSelected() && mode == 4);
		logoMaxHeightField.setEditable(hasLogo.isSelected() && mode == 4);

		//Receiver
		showAddress.setEnabled(mode == 4);
		showCommune.setEnabled(mode == 4);
		showCity.setEnabled(mode == 4);
		showPhone.setEnabled(mode == 4);
		showFax.setEnabled(mode == 4);

		//Details
		beforeDetailsText.setEditable(mode == 4);
		afterDetailsText.setEditable(mode == 4);
		leftTotalsText.setEditable(mode == 4);

		footerTitle.setEnabled(mode == 4);
		detailSizeCombo.setEnabled(mode == 4);
		showItemNumbers.setEnabled(mode == 4);
		showInternalCodes.setEnabled(mode == 4);
		showSupplierCodes.setEnabled(mode == 4);

		//footer
		seriesRadio.setEnabled(mode == 4);
		singleLineRadio.setEnabled(mode == 4);

		// The two footer modalities exclude each other: Definir for the item series works only
		// with the series radio selected, and the single-line field only with the single-line
		// radio selected.
		footerItemsButton.setEnabled(mode == 4 && seriesRadio.isSelected() == true);
		signersButton.setEnabled(mode == 4);
		singleLineField.setEditable(mode == 4 && singleLineRadio.isSelected() == true);

		horizontalRadio.setEnabled(mode == 4);
		verticalRadio.setEnabled(mode == 4);
		paperAreaField.setEditable(mode == 4);

		gridCombo.setEnabled(mode == 4);
		paperWidthField.setEditable(mode == 4);
		paperHeightField.setEditable(mode == 4);

		adjustXField.setEditable(mode == 4);
		adjustYField.setEditable(mode == 4);

		//Mas opciones
		showCostCenter.setEnabled(mode == 4);
		showYear.setEnabled(mode == 4);
		showIssuer.setEnabled(mode == 4);
		showRequester.setEnabled(mode == 4);
		showApprover.setEnabled(mode == 4);

		copiesTextField.setEditable(mode == 4);


		// Modificar is offered only in view mode, and Guardar and Cancelar only in edit mode, so
		// the three buttons also enforce the order view, edit, then save or cancel.
		modifyButton.setEnabled(mode == 2);
		saveButton.setEnabled(mode == 4);
		cancelButton.setEnabled(mode == 4);
	}




	private JButton cancelButton;
	private JButton signersButton;
	private JPanel footerItemsPanel;
	private JPanel headerPanel;
	private JScrollPane footerItemsScroll;
	private JButton saveButton;
	private JButton modifyButton;
	private JComboBox gridCombo;
	private JComboBox fontSizeCombo;
	private JComboBox detailSizeCombo;
	private JComboBox fontCombo;
	private ButtonGroup unusedGroup;
	private JPanel receiverPanel;
	private JLabel receiverLabel;
	private JCheckBox headerTitle;
	private JLabel firstLineLabel;
	private JPanel paperSheetPanel;
	private JCheckBox showAddress;
	private JCheckBox hasLogo;
	private JRadioButton horizontalRadio;
	private JPanel detailsPanel;
	private JCheckBox upperCaseDetails;
	private JCheckBox showInternalCodes;
	private JPanel footerButtonPanel;
	private JRadioButton seriesRadio;
	private JRadioButton singleLineRadio;
	private JRadioButton verticalRadio;
	private JCheckBox centerLines;
	private JLabel orientationLabel;
	private JCheckBox showCommune;
	private JTabbedPane detailTabs;
	private JCheckBox showPhone;
	private JCheckBox showCity;
	private JLabel singleLineLabel;
	private JLabel gridLabel;
	private JLabel paperSizeLabel;
	private JLabel adjustLabel;
	private JLabel copiesLabel;
	private JLabel optionalNoteLabel;
	private JPanel beforeDetailsPanel;
	private JLabel fontLabel;
	private JScrollPane headerTextScroll;
	private JTextArea headerText;
	private JLabel lineSpacingLabel;
	private JLabel footerInfoLabel;
	private JTabbedPane mainTabs;
	private JPanel signersBorderPanel;
	private JPanel leftTotalsPanel;
	private JLabel footerNoteLabel;
	private JPanel footerPanel;
	private JLabel logoSizeLabel;
	private JScrollPane defaultTextScroll;
	private JPanel otherPanel;
	private JPanel fontStylePanel;
	private JCheckBox showFax;
	private JTable footerItemsTable;
	private JLabel modalityLabel;
	private JCheckBox footerTitle;
	private JPanel moreOptionsPanel;
	private JLabel printAreaLabel;
	private JPanel defaultTextPanel;
	private JPanel headerTextPanel;
	private JPanel afterDetailsPanel;
	private JPanel signersButtonPanel;
	/**
	 * Groups the two footer modality radios so exactly one of them is selected.
	 */
	private ButtonGroup modeGroup;
	private JTextField firstLineYField;
	private JButton footerItemsButton;
	private JTextField firstLineXField;
	private JLabel fontSizeLabel;
	private JTextArea afterDetailsText;
	private JLabel detailSizeLabel;
	private JPanel buttonPanel;
	private JTextField singleLineField;
	private JPanel mainPanel;
	private JTextArea leftTotalsText;
	private JLabel isoCodeLabel;
	private JTextArea beforeDetailsText;
	private JScrollPane beforeDetailsScroll;
	private JScrollPane afterDetailsScroll;
	private JScrollPane signersScroll;
	private JCheckBox showSupplierCodes;
	private JTextField copiesTextField;
	private JTextField logoMaxWidthField;
	private JTextField logoMaxHeightField;
	private JTextField paperWidthField;
	private JTextField paperHeightField;
	private JPanel signersPanel;
	private JTextField adjustXField;
	private JTextField adjustYField;
	private JTextField paperAreaField;
	private JTextField isoCodeField;
	private JTextField lineSpacingField;
	private JCheckBox showItemNumbers;
	private JCheckBox showCostCenter;
	private JCheckBox showYear;
	private JCheckBox showIssuer;
	private JCheckBox showRequester;
	private JCheckBox showApprover;
	/**
	 * Groups the horizontal and vertical radios; their listeners swap the paper width and height
	 * texts.
	 */
	private ButtonGroup orientationGroup;
	/**
	 * Groups the left and right logo alignment radios.
	 */
	private ButtonGroup alignmentGroup;
	private JRadioButton rightAlignRadio;
	private JRadioButton leftAlignRadio;
	private JTable signersTable;


	/**
	 * Creates every widget and places it with AbsoluteLayout at fixed pixel positions inside six
	 * tabs. Each button registers this dialog as ActionListener, and the logo box and the footer
	 * and orientation radios register it as ItemListener, so actionPerformed and itemStateChanged
	 * receive every event.
	 */
	private void buildLayout()
	{
		modeGroup = new ButtonGroup();
		orientationGroup = new ButtonGroup();
		unusedGroup = new ButtonGroup();
		alignmentGroup = new ButtonGroup();
		mainPanel = new JPanel();
		mainTabs = new JTabbedPane();
		headerPanel = new JPanel();
		headerTextPanel = new JPanel();
		headerTextScroll = new JScrollPane();
		headerText = new JTextArea();
		lineSpacingField = new JTextField();
		firstLineYField = new JTextField();
		firstLineLabel = new JLabel();
		lineSpacingLabel = new JLabel();
		firstLineXField = new JTextField();
		fontSizeLabel = new JLabel();
		fontSizeCombo = new JComboBox();
		headerTitle = new JCheckBox();
		centerLines = new JCheckBox();
		leftAlignRadio = new JRadioButton();
		rightAlignRadio = new JRadioButton();
		hasLogo = new JCheckBox();
		logoSizeLabel = new JLabel();
		logoMaxWidthField = new JTextField();
		logoMaxHeightField = new JTextField();
		receiverPanel = new JPanel();
		receiverLabel = new JLabel();
		showAddress = new JCheckBox();
		showCommune = new JCheckBox();
		showCity = new JCheckBox();
		showPhone = new JCheckBox();
		showFax = new JCheckBox();
		detailsPanel = new JPanel();
		detailTabs = new JTabbedPane();
		beforeDetailsPanel = new JPanel();
		beforeDetailsScroll = new JScrollPane();
		beforeDetailsText = new JTextArea();
		afterDetailsPanel = new JPanel();
		afterDetailsScroll = new JScrollPane();
		afterDetailsText = new JTextArea();
		leftTotalsPanel = new JPanel();
		defaultTextPanel = new JPanel();
		defaultTextScroll = new JScrollPane();
		leftTotalsText = new JTextArea();
		footerTitle = new JCheckBox();
		upperCaseDetails = new JCheckBox();
		showInternalCodes = new JCheckBox();
		showItemNumbers = new JCheckBox();
		showSupplierCodes = new JCheckBox();
		detailSizeLabel = new JLabel();
		detailSizeCombo = new JComboBox();
		footerPanel = new JPanel();
		footerItemsPanel = new JPanel();
		footerItemsScroll = new JScrollPane();
		footerItemsTable = new JTable();
		footerButtonPanel = new JPanel();
		footerItemsButton = new JButton();
		footerInfoLabel = new JLabel();
		footerNoteLabel = new JLabel();
		modalityLabel = new JLabel();
		seriesRadio = new JRadioButton();
		singleLineRadio = new JRadioButton();
		singleLineLabel = new JLabel();
		singleLineField = new JTextField();
		signersPanel = new JPanel();
		copiesLabel = new JLabel();
		copiesTextField = new JTextField();
		signersBorderPanel = new JPanel();
		signersScroll = new JScrollPane();
		signersTable = new JTable();
		signersButtonPanel = new JPanel();
		signersButton = new JButton();
		otherPanel = new JPanel();
		fontStylePanel = new JPanel();
		fontLabel = new JLabel();
		fontCombo = new JComboBox();
		gridLabel = new JLabel();
		gridCombo = new JComboBox();
		paperSheetPanel = new JPanel();
		paperSizeLabel = new JLabel();
		paperWidthField = new JTextField();
		paperHeightField = new JTextField();
		adjustLabel = new JLabel();
		adjustXField = new JTextField();
		adjustYField = new JTextField();
		horizontalRadio = new JRadioButton();
		verticalRadio = new JRadioButton();
		orientationLabel = new JLabel();
		printAreaLabel = new JLabel();
		paperAreaField = new JTextField();
		isoCodeField = new JTextField();
		isoCodeLabel = new JLabel();
		optionalNoteLabel = new JLabel();
		moreOptionsPanel = new JPanel();
		showCostCenter = new JCheckBox();
		showYear = new JCheckBox();
		showIssuer = new JCheckBox();
		showRequester = new JCheckBox();
		showApprover = new JCheckBox();
		buttonPanel = new JPanel();
		modifyButton = new JButton();
		saveButton = new JButton();
		cancelButton = new JButton();

		// Closing with the window button disposes the dialog without saving anything.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Configuraci\u00f3n de Impresi\u00f3n de \u00d3rdenes de Compra");
		getContentPane().setLayout(new AbsoluteLayout());
		mainPanel.setLayout(new AbsoluteLayout());

		headerPanel.setLayout(new AbsoluteLayout());

		headerTextPanel.setBorder(BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
		headerTextPanel.setLayout(new BorderLayout());

		headerText.setFont(new java.awt.Font("Courier", 0, 12));
		headerText.setLineWrap(true);
		headerTextScroll.setViewportView(headerText);

		headerTextPanel.add(headerTextScroll, BorderLayout.CENTER);

		headerPanel.add(headerTextPanel, new AbsoluteConstraints(9, 27, 549, 180));

		lineSpacingField.setHorizontalAlignment(JTextField.RIGHT);
		headerPanel.add(lineSpacingField, new AbsoluteConstraints(288, 279, 54, -1));

		firstLineYField.setHorizontalAlignment(JTextField.RIGHT);
		headerPanel.add(firstLineYField, new AbsoluteConstraints(288, 252, 54, -1));

		firstLineLabel.setText("Posici\u00f3n inicio 1a l\u00ednea(en mm)");
		headerPanel.add(firstLineLabel, new AbsoluteConstraints(27, 252, -1, -1));

		lineSpacingLabel.setText("Distancia vertical entre l\u00ednea y l\u00ednea");
		headerPanel.add(lineSpacingLabel, new AbsoluteConstraints(27, 279, -1, -1));

		firstLineXField.setHorizontalAlignment(JTextField.RIGHT);
		headerPanel.add(firstLineXField, new AbsoluteConstraints(225, 252, 54, -1));

		fontSizeLabel.setText("Tama\u00f1o de letra");
		headerPanel.add(fontSizeLabel, new AbsoluteConstraints(27, 225, -1, -1));

		headerPanel.add(fontSizeCombo, new AbsoluteConstraints(225, 225, 54, -1));

		headerTitle.setText("Primera l\u00ednea es t\u00edtulo (ir\u00e1 m\u00e1s grande y en negritas)");
		headerTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		headerTitle.setMargin(new Insets(0, 0, 0, 0));
		headerPanel.add(headerTitle, new AbsoluteConstraints(9, 306, -1, -1));

		centerLines.setText("Centrar las l\u00edneas del texto entre s\u00ed");
		centerLines.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		centerLines.setMargin(new Insets(0, 0, 0, 0));
		headerPanel.add(centerLines, new AbsoluteConstraints(9, 333, -1, -1));

		alignmentGroup.add(leftAlignRadio);
		leftAlignRadio.setText("izquierdo");
		leftAlignRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		leftAlignRadio.setMargin(new Insets(0, 0, 0, 0));
		headerPanel.add(leftAlignRadio, new AbsoluteConstraints(225, 369, -1, -1));

		alignmentGroup.add(rightAlignRadio);
		rightAlignRadio.setText("derecho");
		rightAlignRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		rightAlignRadio.setMargin(new Insets(0, 0, 0, 0));
		headerPanel.add(rightAlignRadio, new AbsoluteConstraints(297, 369, -1, -1));

		hasLogo.setText("Si hay logo, imprimirlo al costado:");
		hasLogo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		hasLogo.setMargin(new Insets(0, 0, 0, 0));
		// Toggling the logo box must re-run updateEnabledState so the alignment and size inputs
		// follow it.
		hasLogo.addItemListener(this);
		headerPanel.add(hasLogo, new AbsoluteConstraints(9, 369, -1, -1));

		logoSizeLabel.setText("en m\u00e1ximas dimensiones:");
		headerPanel.add(logoSizeLabel, new AbsoluteConstraints(423, 351, -1, -1));

		headerPanel.add(logoMaxWidthField, new AbsoluteConstraints(423, 369, 45, -1));

		headerPanel.add(logoMaxHeightField, new AbsoluteConstraints(477, 369, 45, -1));

		mainTabs.addTab("Parte Superior", headerPanel);

		receiverPanel.setLayout(new AbsoluteLayout());

		receiverLabel.setText("Indique si los siguientes datos del receptor se deben desplegar o no :");
		receiverPanel.add(receiverLabel, new AbsoluteConstraints(81, 90, -1, -1));

		showAddress.setText("Direcci\u00f3n");
		receiverPanel.add(showAddress, new AbsoluteConstraints(234, 144, -1, -1));

		showCommune.setText("Comuna");
		receiverPanel.add(showCommune, new AbsoluteConstraints(234, 171, -1, -1));

		showCity.setText("Ciudad");
		receiverPanel.add(showCity, new AbsoluteConstraints(234, 198, -1, -1));

		showPhone.setText("Fono");
		receiverPanel.add(showPhone, new AbsoluteConstraints(234, 225, -1, -1));

		showFax.setText("Fax");
		receiverPanel.add(showFax, new AbsoluteConstraints(234, 252, -1, -1));

		mainTabs.addTab("Datos Receptor", receiverPanel);

		detailsPanel.setLayout(new AbsoluteLayout());

		beforeDetailsPanel.setLayout(new BorderLayout());

		beforeDetailsText.setFont(new java.awt.Font("Courier", 0, 12));
		beforeDetailsText.setLineWrap(true);
		beforeDetailsScroll.setViewportView(beforeDetailsText);

		beforeDetailsPanel.add(beforeDetailsScroll, BorderLayout.CENTER);

		detailTabs.addTab("ANTES de Detalles", beforeDetailsPanel);

		afterDetailsPanel.setLayout(new BorderLayout());

		afterDetailsText.setFont(new java.awt.Font("Courier", 0, 12));
		afterDetailsText.setLineWrap(true);
		afterDetailsScroll.setViewportView(afterDetailsText);

		afterDetailsPanel.add(afterDetailsScroll, BorderLayout.CENTER);

		detailTabs.addTab("DESPU\u00c9S de Detalles y Totales", afterDetailsPanel);

		leftTotalsPanel.setLayout(new AbsoluteLayout());

		defaultTextPanel.setBorder(BorderFactory.createTitledBorder("Texto por defecto"));
		defaultTextPanel.setLayout(new BorderLayout());

		leftTotalsText.setFont(new java.awt.Font("Courier", 0, 12));
		leftTotalsText.setLineWrap(true);
		defaultTextScroll.setViewportView(leftTotalsText);

		defaultTextPanel.add(defaultTextScroll, BorderLayout.CENTER);

		leftTotalsPanel.add(defaultTextPanel, new AbsoluteConstraints(0, 9, 495, 135));

		footerTitle.setText("Primera l\u00ednea del texto es T\u00edtulo");
		leftTotalsPanel.add(footerTitle, new AbsoluteConstraints(9, 162, -1, -1));

		detailTabs.addTab("A la IZQUIERDA de Totales", leftTotalsPanel);

		detailsPanel.add(detailTabs, new AbsoluteConstraints(27, 27, 504, 234));

		upperCaseDetails.setText("Imprimir los detalles en MAY\u00daSCULAS");
		detailsPanel.add(upperCaseDetails, new AbsoluteConstraints(27, 279, -1, -1));

		showInternalCodes.setText("Mostrar columna con los C\u00d3DIGOS INTERNOS de \u00cdTEMS");
		detailsPanel.add(showInternalCodes, new AbsoluteConstraints(27, 306, -1, -1));

		showItemNumbers.setText("Mostrar columna con los N\u00daMEROS de \u00cdTEM");
		detailsPanel.add(showItemNumbers, new AbsoluteConstraints(27, 360, -1, -1));

		showSupplierCodes.setText("Mostrar columna con los C\u00d3DIGOS DE PROVEEDOR de \u00cdTEMS");
		detailsPanel.add(showSupplierCodes, new AbsoluteConstraints(27, 333, -1, -1));

		detailSizeLabel.setText("Porte texto de detalles:");
		detailsPanel.add(detailSizeLabel, new AbsoluteConstraints(351, 279, -1, -1));

		// Only 8, 9 and 10 are offered for the detail text, as two-digit strings to match the
		// padding used in loadConfig.
		detailSizeCombo.setModel(new DefaultComboBoxModel(new String[] { "08", "09", "10" }));
		detailsPanel.add(detailSizeCombo, new AbsoluteConstraints(495, 279, -1, -1));

		mainTabs.addTab("Detalles y Totales", detailsPanel);

		footerPanel.setLayout(new AbsoluteLayout());

		footerItemsPanel.setBorder(BorderFactory.createTitledBorder("\u00cdtems al pi\u00e9 de p\u00e1gina"));
		footerItemsPanel.setLayout(new BorderLayout());

		// An empty model with these headers; loadFooterItems later fills the table through
		// UtilI.fillTable with its own column names.
		footerItemsTable.setModel(new DefaultTableModel(
			new Object [0][],
			new String []
			{
				"Etiqueta", "Contenido"
			}
		));
		footerItemsScroll.setViewportView(footerItemsTable);

		footerItemsPanel.add(footerItemsScroll, BorderLayout.CENTER);

		footerButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

		footerItemsButton.setText("Definir...");
		footerItemsButton.addActionListener(this);
		footerButtonPanel.add(footerItemsButton);

		footerItemsPanel.add(footerButtonPanel, BorderLayout.SOUTH);

		footerPanel.add(footerItemsPanel, new AbsoluteConstraints(108, 117, 360, 216));

		footerInfoLabel.setText("Aqu\u00ed puede ir informaci\u00f3n de su empresa, como por ej. fono, fax, etc.,");
		footerPanel.add(footerInfoLabel, new AbsoluteConstraints(18, 18, -1, -1));

		footerNoteLabel.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
		footerPanel.add(footerNoteLabel, new AbsoluteConstraints(18, 36, -1, -1));

		modalityLabel.setText("Modalidad :");
		footerPanel.add(modalityLabel, new AbsoluteConstraints(18, 63, -1, -1));

		modeGroup.add(seriesRadio);
		// Series is selected by default so the footer group has a choice before loadConfig runs.
		seriesRadio.setSelected(true);
		seriesRadio.setText("Usar una serie de \u00edtems");
		seriesRadio.addItemListener(this);
		footerPanel.add(seriesRadio, new AbsoluteConstraints(135, 72, -1, -1));

		modeGroup.add(singleLineRadio);
		singleLineRadio.setText("Usar una sola l\u00ednea de texto");
		singleLineRadio.addItemListener(this);
		footerPanel.add(singleLineRadio, new AbsoluteConstraints(288, 72, -1, -1));

		singleLineLabel.setForeground(new Color(0, 0, 255));
		singleLineLabel.setText("Una sola l\u00ednea de texto");
		footerPanel.add(singleLineLabel, new AbsoluteConstraints(27, 351, -1, -1));

		footerPanel.add(singleLineField, new AbsoluteConstraints(27, 369, 504, -1));

		mainTabs.addTab("Pi\u00e9 de p\u00e1gina", footerPanel);

		signersPanel.setLayout(new AbsoluteLayout());

		copiesLabel.setText("Texto abajo para copias (por ej.: \"Copia 1: ..., Copia 2: ...\")");
		signersPanel.add(copiesLabel, new AbsoluteConstraints(18, 333, -1, -1));

		signersPanel.add(copiesTextField, new AbsoluteConstraints(18, 351, 504, -1));

		signersBorderPanel.setBorder(BorderFactory.createTitledBorder("Firmas"));
		signersBorderPanel.setLayout(new BorderLayout());

		// Starts empty; loadSigners refills it from config.signers.
		signersTable.setModel(new DefaultTableModel(
			new Object [0][],
			new String []
			{
				"Etiqueta", "Contenido"
			}
		));
		signersScroll.setViewportView(signersTable);

		signersBorderPanel.add(signersScroll, BorderLayout.CENTER);

		signersButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

		signersButton.setText("Definir...");
		signersButton.addActionListener(this);
		signersButtonPanel.add(signersButton);

		signersBorderPanel.add(signersButtonPanel, BorderLayout.SOUTH);

		signersPanel.add(signersBorderPanel, new AbsoluteConstraints(108, 63, 360, 216));

		mainTabs.addTab("Firmas y copias", signersPanel);

		otherPanel.setLayout(new AbsoluteLayout());

		fontStylePanel.setBorder(BorderFactory.createTitledBorder(null, "Estilo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		fontStylePanel.setLayout(new AbsoluteLayout());

		fontLabel.setText("Tipo de Letra");
		fontStylePanel.add(fontLabel, new AbsoluteConstraints(27, 27, -1, -1));

		fontStylePanel.add(fontCombo, new AbsoluteConstraints(135, 27, 162, -1));

		gridLabel.setText("Cuadriculado");
		fontStylePanel.add(gridLabel, new AbsoluteConstraints(27, 54, -1, -1));

		// The index order of these options is what loadConfig and saveConfig map to and from
		// config.gridLevel.
		gridCombo.setModel(new DefaultComboBoxModel(new String[] { "mucho", "poco", "muy poco" }));
		fontStylePanel.add(gridCombo, new AbsoluteConstraints(135, 54, 99, -1));

		otherPanel.add(fontStylePanel, new AbsoluteConstraints(117, 216, 351, 81));

		paperSheetPanel.setBorder(BorderFactory.createTitledBorder(null, "Hoja", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		paperSheetPanel.setLayout(new AbsoluteLayout());

		paperSizeLabel.setText("Porte (mm)");
		paperSheetPanel.add(paperSizeLabel, new AbsoluteConstraints(27, 90, -1, -1));

		paperWidthField.setHorizontalAlignment(JTextField.RIGHT);
		paperSheetPanel.add(paperWidthField, new AbsoluteConstraints(108, 90, 45, -1));

		paperHeightField.setHorizontalAlignment(JTextField.RIGHT);
		paperSheetPanel.add(paperHeightField, new AbsoluteConstraints(162, 90, 45, -1));

		adjustLabel.setText("Ajuste X, Y");
		paperSheetPanel.add(adjustLabel, new AbsoluteConstraints(27, 144, -1, -1));

		adjustXField.setHorizontalAlignment(JTextField.RIGHT);
		paperSheetPanel.add(adjustXField, new AbsoluteConstraints(108, 144, 45, -1));

		adjustYField.setHorizontalAlignment(JTextField.RIGHT);
		paperSheetPanel.add(adjustYField, new AbsoluteConstraints(162, 144, 45, -1));

		orientationGroup.add(horizontalRadio);
		horizontalRadio.setText("Horizontal");
		horizontalRadio.addItemListener(this);
		// The horizontal radio sits to the right of the vertical one at the same height.
		paperSheetPanel.add(horizontalRadio, new AbsoluteConstraints(126, 54, -1, -1));

		orientationGroup.add(verticalRadio);
		verticalRadio.setText("Vertical");
		verticalRadio.addItemListener(this);
		paperSheetPanel.add(verticalRadio, new AbsoluteConstraints(54, 54, -1, -1));

		orientationLabel.setText("Imprimir en Orientaci\u00f3n :");
		paperSheetPanel.add(orientationLabel, new AbsoluteConstraints(27, 27, -1, -1));

		printAreaLabel.setText("Porte \u00e1rea impresi\u00f3n(*)");
		paperSheetPanel.add(printAreaLabel, new AbsoluteConstraints(27, 117, -1, -1));

		paperAreaField.setHorizontalAlignment(JTextField.RIGHT);
		paperSheetPanel.add(paperAreaField, new AbsoluteConstraints(162, 117, 45, -1));

		otherPanel.add(paperSheetPanel, new AbsoluteConstraints(153, 9, 243, 180));

		otherPanel.add(isoCodeField, new AbsoluteConstraints(324, 369, 126, -1));

		isoCodeLabel.setText("Si hay que mostrar c\u00f3digo ISO ind\u00edquelo:");
		otherPanel.add(isoCodeLabel, new AbsoluteConstraints(90, 369, -1, -1));

		optionalNoteLabel.setText("(*) Porte \u00e1rea de impresi\u00f3n es opcional y es para que la impresi\u00f3n ocupe por ejemplo, media hoja.");
		otherPanel.add(optionalNoteLabel, new AbsoluteConstraints(27, 198, -1, -1));

		mainTabs.addTab("Otros", otherPanel);

		moreOptionsPanel.setLayout(new AbsoluteLayout());

		showCostCenter.setText("Mostrar Centro de Costo");
		moreOptionsPanel.add(showCostCenter, new AbsoluteConstraints(90, 108, -1, -1));

		showYear.setText("Mostrar el A\u00f1o junto al n\u00famero de orden.");
		moreOptionsPanel.add(showYear, new AbsoluteConstraints(90, 135, -1, -1));

		showIssuer.setText("Mostrar emisor de la Orden");
		moreOptionsPanel.add(showIssuer, new AbsoluteConstraints(90, 162, -1, -1));

		showRequester.setText("Mostrar solicitante de la Orden");
		moreOptionsPanel.add(showRequester, new AbsoluteConstraints(90, 189, -1, -1));

		showApprover.setText("Mostrar quien aprob\u00f3 la Orden");
		moreOptionsPanel.add(showApprover, new AbsoluteConstraints(90, 216, -1, -1));

		mainTabs.addTab("M\u00e1s", moreOptionsPanel);

		mainPanel.add(mainTabs, new AbsoluteConstraints(9, 9, 567, 432));

		// The value 2 is FlowLayout.RIGHT, so the three buttons line up at the right edge of their
		// panel.
		buttonPanel.setLayout(new FlowLayout(2, 5, 1));

		modifyButton.setText("Modificar");
		modifyButton.addActionListener(this);
		buttonPanel.add(modifyButton);

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel, new AbsoluteConstraints(216, 450, 360, -1));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 585, 486));

		// pack sizes the dialog from the absolute constraints of the main panel.
		pack();

	}




	/**
	 * Dispatches by comparing the event source with each button; an event from any other source is
	 * ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == footerItemsButton) editFooterItems(e);
		else if(e.getSource() == signersButton) editSigners(e);
		else if(e.getSource() == modifyButton) enableEditing(e);
		else if(e.getSource() == saveButton) saveConfig(e);
		else if(e.getSource() == cancelButton) reloadConfig(e);

	}

	/**
	 * Swing fires this both when a box or radio is selected and when it is deselected, so changing
	 * a radio group sends one event for each radio; the handlers below check isSelected where that
	 * matters.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == hasLogo) infoAboutLogoChange(e);
		else if(e.getSource() == seriesRadio) updateSeriesField(e);
		else if(e.getSource() == singleLineRadio) updateSingleLineField(e);
		else if(e.getSource() == horizontalRadio) updateHorizontalRadio(e);
		else if(e.getSource() == verticalRadio) updateVerticalRadio(e);
	}


	/**
	 * Only the enabled state depends on the logo box, so any change just refreshes it.
	 */
	private void infoAboutLogoChange(ItemEvent e)
	{
		updateEnabledState();
	}

	/**
	 * Opens a modal VObtEtiqConts on the current signer list with the name and position headers. A
	 * null result keeps the list unchanged; otherwise the returned list replaces config.signers
	 * and the table is redrawn, but nothing reaches the service until saveConfig runs.
	 */
	private void editSigners(ActionEvent e)
	{
		VObtEtiqConts ied = new VObtEtiqConts(this, true, config.signers, new String[]{"Nombre", "Cargo"}, new boolean[]{false, true});
		if(ied.get() == null) return;

		config.signers = ied.get();
		loadSigners();
	}

	/**
	 * Only the event for the newly selected radio refreshes the state; the deselection event of
	 * the other radio is skipped.
	 */
	private void updateSingleLineField(ItemEvent e)
	{
		if(singleLineRadio.isSelected() == true)
		{
			updateEnabledState();
		}
	}

	private void updateSeriesField(ItemEvent e)
	{
		if(seriesRadio.isSelected() == true)
		{
			updateEnabledState();
		}
	}

	/**
	 * Switching to vertical swaps the width and height texts. For example width "297" and height
	 * "210" become width "210" and height "297". The deselection event of the other radio does not
	 * swap, so each change of orientation swaps exactly once.
	 */
	private void updateVerticalRadio(ItemEvent e)
	{
		if(verticalRadio.isSelected() == true)
		{
			String old = paperWidthField.getText();
			paperWidthField.setText(paperHeightField.getText());
			paperHeightField.setText(old);
		}
		// Runs on selection and deselection alike, so the enabled state is refreshed twice per
		// change of orientation.
		updateEnabledState();
	}

	/**
	 * The mirror of updateVerticalRadio: selecting horizontal swaps the texts so the former height
	 * becomes the width.
	 */
	private void updateHorizontalRadio(ItemEvent e)
	{
		if(horizontalRadio.isSelected() == true)
		{
			String old = paperHeightField.getText();
			paperHeightField.setText(paperWidthField.getText());
			paperWidthField.setText(old);
		}

		updateEnabledState();
	}

	/**
	 * Same flow as editSigners, for config.footerItems with the label and content headers.
	 */
	private void editFooterItems(ActionEvent e)
	{
		VObtEtiqConts ied = new VObtEtiqConts(this, true, config.footerItems, new String[]{"Etiqueta", "Contenido"}, new boolean[]{false, false});
		if(ied.get() == null) return;

		config.footerItems = ied.get();
		loadFooterItems();
	}

	/**
	 * Discards unsaved edits by fetching the config from the service again; on success loadConfig
	 * returns the dialog to view mode.
	 */
	private void reloadConfig(ActionEvent e)
	{
		loadConfig();
	}

	/**
	 * Copies the widgets into config, stopping at the first failed check with a message, then
	 * sends config to the service and returns to view mode. The fields are assigned straight into
	 * the shared config object, so any field already assigned before a failed check holds the new
	 * value in memory until the next loadConfig.
	 */
	private void saveConfig(ActionEvent e)
	{
		// Called before any widget text is read below.
		UtilI.commitEdits(this);

		config.isoCode = isoCodeField.getText();

		String ts;

		// The header text is converted now, but it is stored in config only further down, after
		// all checks have passed.
		ts = Util.formatear(headerText.getText());

		config.headerTitle = 0;
		if(headerTitle.isSelected() == true)
			config.headerTitle = 1;

		config.centerLines = 0;
		if(centerLines.isSelected() == true)
			config.centerLines = 1;


		config.printLogo = 0;
		if(hasLogo.isSelected() == true)
			config.printLogo = 1;

		config.logoRight = 0;
		if(rightAlignRadio.isSelected() == true)
			config.logoRight = 1;

		// The logo size pair is checked and read only when the logo is printed; otherwise both
		// sizes are stored as 0, which loadConfig then shows as empty fields.
		if(config.printLogo == 1)
		{
			// validatePositivePair returns true when it has already shown an error, so true means
			// stop saving.
			if(validatePositivePair(logoMaxWidthField, logoMaxHeightField, "Espacio m\u00e1ximo reservado para el logo") == true) return;
			config.logoMaxWidth = readInt(logoMaxWidthField);
			config.logoMaxHeight = readInt(logoMaxHeightField);
		}
		else
		{
			config.logoMaxWidth = config.logoMaxHeight = 0;
		}

		String beforeDetailsString = Util.formatear(beforeDetailsText.getText());
		String afterDetailsString = Util.formatear(afterDetailsText.getText());
		String leftTotalsString = Util.formatear(leftTotalsText.getText());

		// The combo holds two-digit strings, so "09" parses to 9.
		config.detailFontSize = Integer.parseInt("" + detailSizeCombo.getSelectedItem());

		//1: solo enteros positivos
		if(Validador.esInt(lineSpacingField.getText(), 1) == false)
		{
			UtilI.showWarning(this, "Ingrese una cantidad correcta para interlineado.");
			return;
		}

		// Both fields empty passes this check, so the next test is what makes the position
		// required; if only one field is filled, that field pair is still sent to Validador.esInt
		// and can be reported here.
		if(validatePositivePair(firstLineXField, firstLineYField, "Posici\u00f3n de 1a l\u00ednea del Texto en Esquina") == true) return;

		if(firstLineXField.getText().length() == 0)
		{
			UtilI.showWarning(this, "Debe indicar la posici\u00f3n de la primera l\u00ednea del Texto Superior.");
			return;
		}

		if(validatePositivePair(paperWidthField, paperHeightField, "Porte") == true) return;

		// The same field is passed twice, which turns the pair check into a check of one optional
		// positive integer.
		if(validatePositivePair(paperAreaField, paperAreaField, "Porte \u00e1rea impresi\u00f3n") == true) return;

		// An empty adjustment is allowed and is read as 0 below; a filled one is checked by
		// Validador.esInt with bounds -150 and 150 for X, and -200 and 200 for Y.
		if(adjustXField.getText().length() != 0 && Validador.esInt(adjustXField.getText(), -150, 150) == false)
		{
			UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
			return;
		}

		if(adjustYField.getText().length() != 0 && Validador.esInt(adjustYField.getText(), -200, 200) == false)
		{
			UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
			return;
		}

		config.landscape = 0;
		if(horizontalRadio.isSelected() == true)
			config.landscape = 1;

		// These parses are reached only after the checks above, so readInt sees either an empty
		// field or text that has already been validated.
		config.paperWidth = readInt(paperWidthField);
		config.paperHeight = readInt(paperHeightField);

		config.adjustX = readInt(adjustXField);
		config.adjustY = readInt(adjustYField);

		// An empty print-area field stores the paper height, for example height 280 gives an area
		// of 280, which loadConfig shows again as an empty field.
		config.printAreaSize = paperAreaField.getText().length() != 0 ?
		readInt(paperAreaField) : config.paperHeight;

		// Index 0 stores 0, index 1 ESTILORAYAS_SOLO1RAYA and index 2 ESTILORAYAS_NINGUNARAYA, the
		// reverse of the mapping in loadConfig.
		if(gridCombo.getSelectedIndex() == 0)
			config.gridLevel = 0;
		else if(gridCombo.getSelectedIndex() == 1)
			config.gridLevel = TablaDoc.ESTILORAYAS_SOLO1RAYA;
		else
			config.gridLevel = TablaDoc.ESTILORAYAS_NINGUNARAYA;

		config.fontName = "" + fontCombo.getSelectedItem();
		// The font size strings are two-digit, so "08" parses to 8.
		config.fontSize = Integer.parseInt("" + fontSizeCombo.getSelectedItem());

		config.upperCaseDetails = 0;
		if(upperCaseDetails.isSelected() == true)
			config.upperCaseDetails = 1;

		//Receiver:
		config.showFax = config.showPhone = config.showCity = config.showCommune = config.showAddress = 0;

		if(showAddress.isSelected() == true) config.showAddress = 1;
		if(showCommune.isSelected() == true) config.showCommune = 1;
		if(showCity.isSelected() == true) config.showCity = 1;
		if(showPhone.isSelected() == true) config.showPhone = 1;
		if(showFax.isSelected() == true) config.showFax = 1;


		//Header Y Details:
		config.headerText = ts;
		config.firstLineX = readInt(firstLineXField);
		config.firstLineY = readInt(firstLineYField);
		// Safe to parse directly because the positive-integer check on this field has already
		// passed.
		config.lineSpacing = Integer.parseInt(lineSpacingField.getText());
		config.afterDetailsText = afterDetailsString;
		config.beforeDetailsText = beforeDetailsString;
		config.leftTotalsText = leftTotalsString;

		//Details:
		config.leftTotalsTitle = 0;
		if(footerTitle.isSelected() == true)
			config.leftTotalsTitle = 1;

		config.showItemNumbers = 0;
		if(showItemNumbers.isSelected() == true)
			config.showItemNumbers = 1;

		config.showInternalCodes = 0;
		if(showInternalCodes.isSelected() == true)
			config.showInternalCodes = 1;

		config.showSupplierCodes = 0;
		if(showSupplierCodes.isSelected() == true)
			config.showSupplierCodes = 1;

		//footer:
		config.footerLine = singleLineField.getText();
		config.singleLineFooter = 0;
		if(singleLineRadio.isSelected() == true)
			config.singleLineFooter = 1;

		config.copiesText = copiesTextField.getText();


		config.showCostCenter = showCostCenter.isSelected() == true ? 1 : 0;
		config.showYear = showYear.isSelected() == true ? 1 : 0;
		config.showIssuer = showIssuer.isSelected() == true ? 1 : 0;
		config.showRequester = showRequester.isSelected() == true ? 1 : 0;
		config.showApprover = showApprover.isSelected() == true ? 1 : 0;

		//guardar:
		try
		{
			// On failure the error is shown and the dialog stays in edit mode with the user's
			// values still in the widgets, so saving can be retried.
			AppContext.CatalogService.saveOrderPrintConfig(AppContext.Session, config);
		}
		catch(Exception ex) { UtilI.showError(this, ex); return; }

		mode = 2;
		updateEnabledState();
	}

	/**
	 * Returns true only after showing an error. Two empty fields count as valid and return false;
	 * otherwise both texts must pass Validador.esInt with the positive-only flag, for example "12"
	 * and "0" fails because of the 0.
	 */
	private boolean validatePositivePair(JTextField f1, JTextField f2, String pairName)
	{
		if(f1.getText().length() == 0 && f2.getText().length() == 0) return false;

		if(Validador.esInt(f1.getText(), 1) == false
		|| Validador.esInt(f2.getText(), 1) == false)
		{
			UtilI.showError(this, "Deben haber enteros positivos en " + pairName);
			return true;
		}

		return false;
	}




	/**
	 * An empty field reads as 0, which is how optional numeric settings are stored; any other text
	 * goes straight to Integer.parseInt, so callers check the text first.
	 */
	private int readInt(JTextField  tf)
	{
		if(tf.getText().length() == 0) return 0;
		return Integer.parseInt(tf.getText());
	}

	/**
	 * Shows 0 as an empty field, for example 0 gives "" and 15 gives "15", so a stored 0 reads
	 * back as 0 through readInt.
	 */
	private void setIntField(JTextField tf, int i)
	{
		if(i != 0)
			tf.setText("" + i);
		else
			tf.setText("");
	}


	/**
	 * Switching to mode 4 unlocks the inputs. Nothing is reloaded, so editing starts from what the
	 * widgets currently show.
	 */
	private void enableEditing(ActionEvent e)
	{
		mode = 4;
		updateEnabledState();
	}








}
