/*
 * Shows and edits the single print configuration for technical offers, held as a PrintConfig2 in
 * config. The constructor builds the controls, fills the font name and size lists, loads the
 * configuration from AppContext.CatalogService and shows the window. loadConfig copies each config
 * field into a control, with 0/1 ints becoming checkbox and radio states, and then sets mode 2:
 * every input is read-only and only Modificar is enabled. Modificar switches to mode 4. Guardar
 * validates the numeric fields, copies the controls back into the same config object, saves it and
 * returns to mode 2, while Cancelar reloads from the service. Item and action listeners send
 * control changes to small handlers; these swap the paper dimensions on an orientation change and
 * call updateEnabledState, which sets every control's enabled or editable state from mode and the
 * related checkbox or radio.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.PrintConfig2;
import facturacion.ent.Units;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class OfferPrintConfigDialog extends javax.swing.JDialog implements ActionListener,ItemListener
{
	/**
	 * Null until the first successful load. loadConfig replaces it with the object returned by the
	 * service, while editFooterItems and onSave write into it in place, and onSave sends this same
	 * object to saveOfferPrintConfig.
	 */
	private PrintConfig2 config=null;
	/**
	 * Starts at 1 and stays there if the first load fails, so updateEnabledState then disables
	 * every input and all three buttons. loadConfig and a successful onSave set 2; onEdit is the
	 * only place that sets 4.
	 */
	private int mode=1; //1=Inicial 2=Consulta 4=Modificar
		

	/** Creates new form OfferPrintConfigDialog */
    public OfferPrintConfigDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        // The controls must exist before the list items are added below and before loadConfig
        // writes into them, since every widget field is null until initComponents runs.
        initComponents();
        // These five names are the only choices in fontBox. loadConfig selects config.fontName
        // among them and onSave stores the selected text back. For a non-editable JComboBox,
        // selecting a name that is not in the list leaves the current selection as it was.
        fontBox.addItem("Arial");
        fontBox.addItem("Helvetica");
        fontBox.addItem("MS Sans Serif");
        fontBox.addItem("Tahoma");
        fontBox.addItem("Times New Roman");
        
        String aux;
        // Sizes 8 to 24 are added as two-digit strings, so 8 becomes "08" and 12 stays "12".
        // loadConfig pads the stored size the same way to match an item, and onSave turns the text
        // back into a number with Integer.parseInt, so "08" gives 8.
        for (int f=8;f<=24;f++)
        {
        	aux=""+f;
        	if (f<10) aux="0"+aux;
        	fontSizeBox.addItem(aux);
        }
        
        // Loading runs before the window is shown, so the controls already carry the stored values
        // and the read-only mode 2 when the dialog first appears.
        loadConfig();
        UtilI.showWindow(this);
        
    }

    /**
     * Called from the constructor and from onCancel. Cancelar therefore discards unsaved edits by
     * reading the configuration from the service again, not by restoring a local copy, and a
     * successful read always ends in mode 2.
     */
    private void loadConfig()
    {
    	// If the load fails, config, mode and every control value stay as they were, and only the
    	// enabled state is refreshed for the current mode. When Cancel is used
    	// in mode 4, the unsaved edits stay on screen.
    	try
    	{
    		// The returned object replaces config, so footer items changed through Definir... but
    		// not yet saved are dropped along with the other edits.
    		config=AppContext.CatalogService.getOfferPrintConfig(AppContext.Session);
    	}
    	catch (Exception ex)
    	{
    		UtilI.showError(this,ex); updateEnabledState();
    		return;
    	}
    	
    	isoCodeField.setText(config.isoCode);
    	headerText.setText(Util.toDisplayText(config.headerText)); setIntField(firstLineXField,config.firstLineX);
    	setIntField(firstLineYField,config.firstLineY); lineSpacingField.setText(""+config.lineSpacing);
    	// Integer flags count as set only when they equal 1; a stored 0 or any other value leaves
    	// the checkbox cleared.
    	titleCheck.setSelected(config.firstLineTitle==1); centerCheck.setSelected(config.centerLines==1);
    	logoCheck.setSelected(config.printLogo==1);
    	// In a ButtonGroup, setSelected(false) on a radio has no effect. Left is therefore
    	// selected first as the default, and the next line moves the choice to right only when
    	// logoRight is 1.
    	leftLogoRadio.setSelected(true);
    	rightLogoRadio.setSelected(config.logoRight==1);
    	beforeDetailsText.setText(Util.toDisplayText(config.textBeforeDetails));
    	afterDetailsText.setText(Util.toDisplayText(config.textAfterDetails)); bottomTextField.setText(config.acceptanceText);
    	
    	// Each two-way choice is written as an if/else so that one radio of the group always ends
    	// up selected, whatever number is stored.
    	if (config.extendedDetailAsAnnex==1) attachAtEndRadio.setSelected(true); else inDetailRadio.setSelected(true);
    	
    	singleLineField.setText(config.footerLine);
    	if (config.footerSingleLine==1) singleLineRadio.setSelected(true); else itemSeriesRadio.setSelected(true);
    	addressCheck.setSelected(config.showAddress==1); communeCheck.setSelected(config.showCommune==1);
    	cityCheck.setSelected(config.showCity==1); phoneCheck.setSelected(config.showPhone==1);
    	faxCheck.setSelected(config.showFax==1); itemNumberCheck.setSelected(config.showItemNumber==1);
    	itemCodeCheck.setSelected(config.showItemCode==1); unitCheck.setSelected(config.showUnits==1);
    	if (config.showValidityDays==1) validityDaysRadio.setSelected(true); else expiryDateRadio.setSelected(true);

    	// A value of 0 selects the upper right box, and the two Units constants pick their own
    	// radios. Any other value, including Units.BELOW_WITH_REGARDS_AND_SIGNATURE that onSave
    	// writes for signatureFirmRadio, falls to that last radio. Selecting signatureTopRadio
    	// here fires onSignatureTopChanged, which forces right alignment.
    	if (config.sellerPlacement==0) signatureTopRadio.setSelected(true);
		else if (config.sellerPlacement==Units.BELOW_WITH_REGARDS) signatureBelowRadio.setSelected(true);
		else if (config.sellerPlacement==Units.BELOW_WITH_SIGNATURE) signatureSpaceRadio.setSelected(true);
		else signatureFirmRadio.setSelected(true);
		
		// Runs after the placement radios, so the stored sellerLeft overrides the right alignment
		// that selecting signatureTopRadio may have just forced.
		if (config.sellerLeft==1) leftAlignRadio.setSelected(true); else rightAlignRadio.setSelected(true);
		
		acceptanceCheck.setSelected(config.includeAcceptance==1);
		
		// Selecting an orientation radio fires onHorizontalToggled or onVerticalToggled, which
		// swap the paper width and height text. The paper fields are filled only on the next line,
		// after any swap, so they show the stored values in their own fields.
		if (config.landscape==1) horizontalRadio.setSelected(true); else verticalRadio.setSelected(true);
		
		// Paper size is shown as a plain number, so 0 appears as "0", whereas the first line
		// position and the adjustments go through setIntField and show 0 as an empty field.
		paperWidthField.setText(""+config.paperWidth); paperHeightField.setText(""+config.paperHeight);
		setIntField(adjustXField,config.adjustX); setIntField(adjustYField,config.adjustY);
		
		fontBox.setSelectedItem(config.fontName);
		// Pads to match the two-digit items added in the constructor: fontSize 9 selects "09" and
		// 14 selects "14".
		if (config.fontSize<10) fontSizeBox.setSelectedItem("0"+config.fontSize); else fontSizeBox.setSelectedItem(""+config.fontSize);
		
		uppercaseCheck.setSelected(config.uppercaseDetails==1); yearCheck.setSelected(config.showYear==1);
					
    	// The checkbox and radio selections above can trigger listeners that call
    	// updateEnabledState while mode still holds its old value. The final call, after mode is
    	// set to 2, sets every control from the finished state.
    	refreshDetailRows(); mode=2; updateEnabledState();
    }
    
    /**
     * Rebuilds footerTable from config.footerItems, one row per EtiqCont; an empty list gives a
     * table with only its two headers. Called after each load and after each accepted edit in
     * editFooterItems.
     */
    private void refreshDetailRows()
    {
		Informe rd=new Informe(new String[]{"Etiqueta","Contenido"});
		// config.footerItems is cast to Vector<EtiqCont>; each element gives the two cells of one
		// row in label, content order, matching the column titles of the report.
		for (EtiqCont annotation:(Vector<EtiqCont>)config.footerItems)
		{
			Vector v=new Vector();
			v.add(annotation.etiqueta); v.add(annotation.contenido);
			rd.agregarFila(v);
		}
		
		// Column widths passed with the report to UtilI.fillTable: 35 for Etiqueta and 65 for
		// Contenido.
		int[] widths={35,65};
		UtilI.fillTable(footerTable,widths,rd);
    }
    
    // Los controles sólo son editables en modo modificación (4)
    private void updateEnabledState()
    {
    	// Most controls follow mode alone, but a few also depend on a sibling. The logo side
    	// radios need logoCheck, the acceptance text needs acceptanceCheck, Definir... needs the
    	// item series radio, the single line field needs its radio, and both seller alignment
    	// radios stay off while signatureTopRadio is selected. Text fields use setEditable so
    	// their text stays readable; the other controls use setEnabled.
    	fontBox.setEnabled(mode==4); fontSizeBox.setEnabled(mode==4); uppercaseCheck.setEnabled(mode==4);
    	attachAtEndRadio.setEnabled(mode==4); inDetailRadio.setEnabled(mode==4); isoCodeField.setEditable(mode==4);
    	headerText.setEditable(mode==4); firstLineXField.setEditable(mode==4);
    	firstLineYField.setEditable(mode==4); lineSpacingField.setEditable(mode==4);
    	titleCheck.setEnabled(mode==4); centerCheck.setEnabled(mode==4);
    	logoCheck.setEnabled(mode==4); leftLogoRadio.setEnabled(logoCheck.isSelected()&&mode==4);
    	rightLogoRadio.setEnabled(logoCheck.isSelected()&&mode==4);
    	bottomTextField.setEditable(mode==4&&acceptanceCheck.isSelected());
    	addressCheck.setEnabled(mode==4); communeCheck.setEnabled(mode==4);
    	cityCheck.setEnabled(mode==4); phoneCheck.setEnabled(mode==4); faxCheck.setEnabled(mode==4);
    	beforeDetailsText.setEditable(mode==4); afterDetailsText.setEditable(mode==4);
    	itemNumberCheck.setEnabled(mode==4); itemCodeCheck.setEnabled(mode==4);
    	unitCheck.setEnabled(mode==4); itemSeriesRadio.setEnabled(mode==4);
    	singleLineRadio.setEnabled(mode==4); defineButton.setEnabled(mode==4&&itemSeriesRadio.isSelected());
    	singleLineField.setEditable(mode==4&&singleLineRadio.isSelected());
    	signatureTopRadio.setEnabled(mode==4); signatureBelowRadio.setEnabled(mode==4);
    	signatureSpaceRadio.setEnabled(mode==4); signatureFirmRadio.setEnabled(mode==4);
    	leftAlignRadio.setEnabled(mode==4&&!signatureTopRadio.isSelected());
    	rightAlignRadio.setEnabled(mode==4&&!signatureTopRadio.isSelected());
		horizontalRadio.setEnabled(mode==4); verticalRadio.setEnabled(mode==4);
		paperWidthField.setEditable(mode==4); paperHeightField.setEditable(mode==4);
		adjustXField.setEditable(mode==4); adjustYField.setEditable(mode==4);
		validityDaysRadio.setEnabled(mode==4); expiryDateRadio.setEnabled(mode==4);
		acceptanceCheck.setEnabled(mode==4); yearCheck.setEnabled(mode==4);
		// Modificar works only in mode 2, Guardar and Cancelar only in mode 4, so in mode 1, after
		// a failed first load, none of the three buttons can be pressed.
		editButton.setEnabled(mode==2); saveButton.setEnabled(mode==4);
		cancelButton.setEnabled(mode==4);
    }

    /**
     * Builds every control with fixed pixel positions on six tabs and groups the radios. It
     * registers this dialog as a listener only on the controls whose changes affect other controls
     * or the mode, plus Definir... and the three bottom buttons.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {

        // Each ButtonGroup makes its radios exclusive: validity, orientation, seller placement,
        // footer mode, extended detail place (sideGroup), logo side, and seller alignment
        // (placementGroup).
        validityGroup = new javax.swing.ButtonGroup();
        orientationGroup = new javax.swing.ButtonGroup();
        signatureGroup = new javax.swing.ButtonGroup();
        seriesModeGroup = new javax.swing.ButtonGroup();
        sideGroup = new javax.swing.ButtonGroup();
        logoAlignGroup = new javax.swing.ButtonGroup();
        placementGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        headerPanel = new javax.swing.JPanel();
        headerTextPanel = new javax.swing.JPanel();
        headerTextScroll = new javax.swing.JScrollPane();
        headerText = new javax.swing.JTextArea();
        lineSpacingField = new javax.swing.JTextField();
        firstLineYField = new javax.swing.JTextField();
        firstLinePosLabel = new javax.swing.JLabel();
        lineDistanceLabel = new javax.swing.JLabel();
        firstLineXField = new javax.swing.JTextField();
        fontSizeLabel = new javax.swing.JLabel();
        fontSizeBox = new javax.swing.JComboBox();
        titleCheck = new javax.swing.JCheckBox();
        centerCheck = new javax.swing.JCheckBox();
        leftLogoRadio = new javax.swing.JRadioButton();
        rightLogoRadio = new javax.swing.JRadioButton();
        logoCheck = new javax.swing.JCheckBox();
        detailsPanel = new javax.swing.JPanel();
        detailsTabs = new javax.swing.JTabbedPane();
        beforeDetailsPanel = new javax.swing.JPanel();
        beforeDetailsScroll = new javax.swing.JScrollPane();
        beforeDetailsText = new javax.swing.JTextArea();
        afterDetailsPanel = new javax.swing.JPanel();
        afterDetailsScroll = new javax.swing.JScrollPane();
        afterDetailsText = new javax.swing.JTextArea();
        uppercaseCheck = new javax.swing.JCheckBox();
        itemCodeCheck = new javax.swing.JCheckBox();
        itemNumberCheck = new javax.swing.JCheckBox();
        unitCheck = new javax.swing.JCheckBox();
        extendedDetailLabel = new javax.swing.JLabel();
        inDetailRadio = new javax.swing.JRadioButton();
        attachAtEndRadio = new javax.swing.JRadioButton();
        clientPanel = new javax.swing.JPanel();
        clientDataLabel = new javax.swing.JLabel();
        addressCheck = new javax.swing.JCheckBox();
        communeCheck = new javax.swing.JCheckBox();
        cityCheck = new javax.swing.JCheckBox();
        phoneCheck = new javax.swing.JCheckBox();
        contactLabel = new javax.swing.JLabel();
        faxCheck = new javax.swing.JCheckBox();
        footerPanel = new javax.swing.JPanel();
        footerTablePanel = new javax.swing.JPanel();
        footerTableScroll = new javax.swing.JScrollPane();
        footerTable = new javax.swing.JTable();
        footerButtonPanel = new javax.swing.JPanel();
        defineButton = new javax.swing.JButton();
        companyInfoLabel = new javax.swing.JLabel();
        footerLine2Label = new javax.swing.JLabel();
        singleLineField = new javax.swing.JTextField();
        itemSeriesRadio = new javax.swing.JRadioButton();
        singleLineRadio = new javax.swing.JRadioButton();
        modalityLabel = new javax.swing.JLabel();
        singleLineLabel = new javax.swing.JLabel();
        generalPanel = new javax.swing.JPanel();
        fontPanel = new javax.swing.JPanel();
        styleLabel = new javax.swing.JLabel();
        fontBox = new javax.swing.JComboBox();
        paperPanel = new javax.swing.JPanel();
        paperLabel = new javax.swing.JLabel();
        paperWidthField = new javax.swing.JTextField();
        paperHeightField = new javax.swing.JTextField();
        adjustLabel = new javax.swing.JLabel();
        adjustXField = new javax.swing.JTextField();
        adjustYField = new javax.swing.JTextField();
        horizontalRadio = new javax.swing.JRadioButton();
        verticalRadio = new javax.swing.JRadioButton();
        orientationLabel = new javax.swing.JLabel();
        isoLabel = new javax.swing.JLabel();
        isoCodeField = new javax.swing.JTextField();
        otherPanel = new javax.swing.JPanel();
        validityQuestionLabel = new javax.swing.JLabel();
        validityDaysRadio = new javax.swing.JRadioButton();
        expiryDateRadio = new javax.swing.JRadioButton();
        yearCheck = new javax.swing.JCheckBox();
        acceptanceCheck = new javax.swing.JCheckBox();
        sellerLabel = new javax.swing.JLabel();
        signatureTopRadio = new javax.swing.JRadioButton();
        signatureBelowRadio = new javax.swing.JRadioButton();
        signatureFirmRadio = new javax.swing.JRadioButton();
        signatureSpaceRadio = new javax.swing.JRadioButton();
        bottomTextField = new javax.swing.JTextField();
        bottomTextLabel = new javax.swing.JLabel();
        leftAlignRadio = new javax.swing.JRadioButton();
        rightAlignRadio = new javax.swing.JRadioButton();
        leftRightLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes it without saving; only Guardar writes to the service.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuraci\u00f3n de Impresi\u00f3n de Ofertas T\u00e9cnicas");
        // AbsoluteLayout places each child at the x, y, width and height given in its
        // AbsoluteConstraints, and -1 keeps the component's preferred width or height.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        headerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        headerTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
        headerTextPanel.setLayout(new java.awt.BorderLayout());

        // The three text areas share a Courier 12 font with line wrapping; their contents are
        // converted with Util.toDisplayText on load and Util.formatear on save.
        headerText.setFont(new java.awt.Font("Courier", 0, 12));
        headerText.setLineWrap(true);
        headerTextScroll.setViewportView(headerText);

        headerTextPanel.add(headerTextScroll, java.awt.BorderLayout.CENTER);

        headerPanel.add(headerTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 549, 180));

        lineSpacingField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        headerPanel.add(lineSpacingField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 288, 54, -1));

        firstLineYField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        headerPanel.add(firstLineYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 261, 54, -1));

        firstLinePosLabel.setText("Posici\u00f3n inicio 1a l\u00ednea(en mm)");
        headerPanel.add(firstLinePosLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

        lineDistanceLabel.setText("Distancia vertical entre l\u00ednea y l\u00ednea");
        headerPanel.add(lineDistanceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 288, -1, -1));

        firstLineXField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        headerPanel.add(firstLineXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 261, 54, -1));

        fontSizeLabel.setText("Tama\u00f1o de la letra");
        headerPanel.add(fontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

        headerPanel.add(fontSizeBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 234, 54, -1));

        titleCheck.setText("Primera l\u00ednea es t\u00edtulo (ir\u00e1 m\u00e1s grande y en negritas)");
        titleCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        titleCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        headerPanel.add(titleCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 315, -1, -1));

        centerCheck.setText("Centrar las l\u00edneas del texto entre s\u00ed");
        centerCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        centerCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        headerPanel.add(centerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, -1, -1));

        logoAlignGroup.add(leftLogoRadio);
        leftLogoRadio.setText("izquierdo");
        leftLogoRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        leftLogoRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        headerPanel.add(leftLogoRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 369, -1, -1));

        logoAlignGroup.add(rightLogoRadio);
        rightLogoRadio.setText("derecho");
        rightLogoRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rightLogoRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        headerPanel.add(rightLogoRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 369, -1, -1));

        logoCheck.setText("Si hay logo, imprimirlo al costado:");
        logoCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        logoCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // logoCheck reports item changes so the logo side radios turn on or off as soon as it is
        // ticked or cleared in mode 4.
        logoCheck.addItemListener(this);
        headerPanel.add(logoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 369, -1, -1));

        mainTabs.addTab("Parte Superior", headerPanel);

        detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        beforeDetailsPanel.setLayout(new java.awt.BorderLayout());

        beforeDetailsText.setFont(new java.awt.Font("Courier", 0, 12));
        beforeDetailsText.setLineWrap(true);
        beforeDetailsScroll.setViewportView(beforeDetailsText);

        beforeDetailsPanel.add(beforeDetailsScroll, java.awt.BorderLayout.CENTER);

        detailsTabs.addTab("ANTES de Detalles", beforeDetailsPanel);

        afterDetailsPanel.setLayout(new java.awt.BorderLayout());

        afterDetailsText.setFont(new java.awt.Font("Courier", 0, 12));
        afterDetailsText.setLineWrap(true);
        afterDetailsScroll.setViewportView(afterDetailsText);

        afterDetailsPanel.add(afterDetailsScroll, java.awt.BorderLayout.CENTER);

        detailsTabs.addTab("DESPU\u00c9S de Detalles", afterDetailsPanel);

        detailsPanel.add(detailsTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, 504, 198));

        uppercaseCheck.setText("Imprimir los detalles en MAY\u00daSCULAS");
        detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

        itemCodeCheck.setText("Mostrar columna con los C\u00d3DIGOS de \u00cdTEMS");
        detailsPanel.add(itemCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 288, -1, -1));

        itemNumberCheck.setText("Mostrar columna con los N\u00daMEROS DE \u00cdTEM");
        detailsPanel.add(itemNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

        unitCheck.setText("Mostrar columna con las UNIDADES");
        detailsPanel.add(unitCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 315, -1, -1));

        extendedDetailLabel.setText("Si hay detalle extendido, mostrarlo:");
        detailsPanel.add(extendedDetailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 351, -1, -1));

        sideGroup.add(inDetailRadio);
        inDetailRadio.setText("en el detalle");
        detailsPanel.add(inDetailRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 378, -1, -1));

        sideGroup.add(attachAtEndRadio);
        attachAtEndRadio.setText("como anexo al final");
        detailsPanel.add(attachAtEndRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 378, -1, -1));

        mainTabs.addTab("Detalles", detailsPanel);

        clientPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        clientDataLabel.setText("Indique si los siguientes datos del cliente se deben desplegar o no :");
        clientPanel.add(clientDataLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 81, -1, -1));

        addressCheck.setText("Direcci\u00f3n");
        clientPanel.add(addressCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 135, -1, -1));

        communeCheck.setText("Comuna");
        clientPanel.add(communeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 162, -1, -1));

        cityCheck.setText("Ciudad");
        clientPanel.add(cityCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 189, -1, -1));

        phoneCheck.setText("Fono");
        clientPanel.add(phoneCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 216, -1, -1));

        contactLabel.setText("Los datos del contacto se imprimir\u00e1n si son indicados.");
        clientPanel.add(contactLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 315, -1, -1));

        faxCheck.setText("Fax");
        clientPanel.add(faxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 243, -1, -1));

        mainTabs.addTab("Datos Cliente", clientPanel);

        footerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        footerTablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("\u00cdtems al pi\u00e9 de p\u00e1gina"));
        footerTablePanel.setLayout(new java.awt.BorderLayout());

        // Starts empty with the two column titles; refreshDetailRows fills it through
        // UtilI.fillTable.
        footerTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {

            }
            , new String [] {
                "Etiqueta", "Contenido"
            }
        ));
        footerTableScroll.setViewportView(footerTable);

        footerTablePanel.add(footerTableScroll, java.awt.BorderLayout.CENTER);

        footerButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        defineButton.setText("Definir...");
        // Definir... reaches editFooterItems through actionPerformed, and updateEnabledState
        // enables it only in mode 4 while the item series radio is selected.
        defineButton.addActionListener(this);
        footerButtonPanel.add(defineButton);

        footerTablePanel.add(footerButtonPanel, java.awt.BorderLayout.SOUTH);

        footerPanel.add(footerTablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 369, 225));

        companyInfoLabel.setText("Aqu\u00ed puede ir informaci\u00f3n de su empresa, como por ej. fono, fax, etc.,");
        footerPanel.add(companyInfoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        footerLine2Label.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
        footerPanel.add(footerLine2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        footerPanel.add(singleLineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 378, 504, -1));

        seriesModeGroup.add(itemSeriesRadio);
        // Selected before its listener is attached, so no item event fires while the dialog is
        // still being built; loadConfig later picks the footer mode from config.footerSingleLine.
        itemSeriesRadio.setSelected(true);
        itemSeriesRadio.setText("Usar una serie de \u00edtems");
        itemSeriesRadio.addItemListener(this);
        footerPanel.add(itemSeriesRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 72, -1, -1));

        seriesModeGroup.add(singleLineRadio);
        singleLineRadio.setText("Usar una sola l\u00ednea de texto");
        // Both footer mode radios listen, so the single line field and Definir... switch state on
        // every change of mode.
        singleLineRadio.addItemListener(this);
        footerPanel.add(singleLineRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 72, -1, -1));

        modalityLabel.setText("Modalidad :");
        footerPanel.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        singleLineLabel.setForeground(new java.awt.Color(0, 0, 255));
        singleLineLabel.setText("Una sola l\u00ednea de texto");
        footerPanel.add(singleLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 360, -1, -1));

        mainTabs.addTab("Pi\u00e9 de P\u00e1gina", footerPanel);

        generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fontPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tipo de Letra en el documento", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        fontPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        styleLabel.setText("Estilo");
        fontPanel.add(styleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, -1, -1));

        fontPanel.add(fontBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 171, -1));

        generalPanel.add(fontPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 243, 324, 63));

        paperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Hoja"));
        paperPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        paperLabel.setText("Porte (mm)");
        paperPanel.add(paperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        paperWidthField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        paperPanel.add(paperWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));

        paperHeightField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        paperPanel.add(paperHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));

        adjustLabel.setText("Ajuste X, Y");
        paperPanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

        adjustXField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        paperPanel.add(adjustXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 45, -1));

        adjustYField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        paperPanel.add(adjustYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 45, -1));

        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        // Both orientation radios send item events, which swap the width and height fields when
        // their radio becomes selected.
        horizontalRadio.addItemListener(this);
        paperPanel.add(horizontalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, -1, -1));

        orientationGroup.add(verticalRadio);
        verticalRadio.setText("Vertical");
        verticalRadio.addItemListener(this);
        verticalRadio.addActionListener(this);
        paperPanel.add(verticalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 54, -1, -1));

        orientationLabel.setText("Imprimir en Orientaci\u00f3n :");
        paperPanel.add(orientationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        generalPanel.add(paperPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 45, 243, 153));

        isoLabel.setText("Si hay que mostrar c\u00f3digo ISO ind\u00edquelo:");
        generalPanel.add(isoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 342, -1, -1));

        generalPanel.add(isoCodeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 360, 126, -1));

        mainTabs.addTab("General", generalPanel);

        otherPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        validityQuestionLabel.setText("Mostrar D\u00edas de Validez o Fecha de Vencimiento?");
        otherPanel.add(validityQuestionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        validityGroup.add(validityDaysRadio);
        validityDaysRadio.setText("D\u00edas de Validez");
        otherPanel.add(validityDaysRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 63, -1, -1));

        validityGroup.add(expiryDateRadio);
        expiryDateRadio.setText("Fecha de Vencimiento");
        otherPanel.add(expiryDateRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 90, -1, -1));

        yearCheck.setText("Mostrar el A\u00f1o junto al n\u00famero del documento.");
        otherPanel.add(yearCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 324, -1, -1));

        acceptanceCheck.setText("Incluir lugar para Aceptaci\u00f3n del Cliente (para constituir orden de compra)");
        // acceptanceCheck listens so bottomTextField becomes editable only while the box is
        // ticked.
        acceptanceCheck.addItemListener(this);
        otherPanel.add(acceptanceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 351, -1, -1));

        sellerLabel.setText("Indique DONDE desplegar el Vendedor emisor de la Cotizaci\u00f3n :");
        otherPanel.add(sellerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, -1, -1));

        signatureGroup.add(signatureTopRadio);
        signatureTopRadio.setText("En el recuadro superior derecho como el \u00faltimo campo");
        // signatureTopRadio is the only placement radio that listens. Its deselection event, fired
        // when another placement is picked, also runs updateEnabledState, and that turns the
        // alignment radios back on.
        signatureTopRadio.addItemListener(this);
        otherPanel.add(signatureTopRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 171, -1, -1));

        signatureGroup.add(signatureBelowRadio);
        signatureBelowRadio.setText("En la parte de abajo, con un Atte.");
        otherPanel.add(signatureBelowRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 198, -1, -1));

        signatureGroup.add(signatureFirmRadio);
        signatureFirmRadio.setText("En la parte de abajo, con un Atte y espacio para Firma");
        otherPanel.add(signatureFirmRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 252, -1, -1));

        signatureGroup.add(signatureSpaceRadio);
        signatureSpaceRadio.setText("En la parte de abajo, con espacio para Firma");
        otherPanel.add(signatureSpaceRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 225, -1, -1));

        otherPanel.add(bottomTextField, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 387, 297, -1));

        bottomTextLabel.setText("texto abajo");
        otherPanel.add(bottomTextLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 387, -1, -1));

        placementGroup.add(leftAlignRadio);
        leftAlignRadio.setText("Izquierda");
        leftAlignRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        leftAlignRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        otherPanel.add(leftAlignRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 225, -1, -1));

        placementGroup.add(rightAlignRadio);
        rightAlignRadio.setText("Derecha");
        rightAlignRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rightAlignRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        otherPanel.add(rightAlignRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 252, -1, -1));

        leftRightLabel.setText("A la izquierda o la derecha?");
        otherPanel.add(leftRightLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, -1, -1));

        mainTabs.addTab("Otros", otherPanel);

        // The tab pane fills most of contentPanel, and the button row sits beneath it at y 459.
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

        // pack sizes the dialog from the preferred size of its content, which AbsoluteLayout takes
        // from the constraints above.
        pack();
    }//GEN-END:initComponents

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches by comparing the event source with each control by reference; any other
		// source is ignored.
		if (e.getSource()==defineButton)
			editFooterItems(e);
		else if (e.getSource()==verticalRadio)
			onVerticalClicked(e);
		else if (e.getSource()==editButton)
			onEdit(e);
		else if (e.getSource()==saveButton)
			onSave(e);
		else if (e.getSource()==cancelButton)
			onCancel(e);
	}

	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Item events arrive for both selection and deselection, so a change inside a radio group
		// reaches this method twice: once for the radio turned off and once for the radio turned
		// on.
		if (e.getSource()==logoCheck)
			onLogoToggled(e);
		else if (e.getSource()==itemSeriesRadio)
			onSeriesModeChanged(e);
		else if (e.getSource()==singleLineRadio)
			onSingleLineModeChanged(e);
		else if (e.getSource()==horizontalRadio)
			onHorizontalToggled(e);
		else if (e.getSource()==verticalRadio)
			onVerticalToggled(e);
		else if (e.getSource()==acceptanceCheck)
			onAcceptanceChanged(e);
		else if (e.getSource()==signatureTopRadio)
			onSignatureTopChanged(e);
	}

	private void onVerticalClicked(ActionEvent e)
	{
	}

	private void onLogoToggled(ItemEvent e)
	{
		updateEnabledState();
	}

	private void onSignatureTopChanged(ItemEvent e)
	{
		// Forcing right alignment goes with updateEnabledState disabling both alignment radios
		// while this placement is chosen, so picking it in the dialog leads onSave to store
		// sellerLeft as 0.
		if (signatureTopRadio.isSelected()) rightAlignRadio.setSelected(true); //obliga
		updateEnabledState();
	}

	private void onAcceptanceChanged(ItemEvent e)
	{
		updateEnabledState();
	}

	private void onSeriesModeChanged(ItemEvent e)
	{
		// Acts only on the selecting event. The matching deselection of singleLineRadio reaches
		// onSingleLineModeChanged, which then does nothing, so the state is refreshed once per
		// change.
		if (itemSeriesRadio.isSelected()) updateEnabledState();
	}

	private void onSingleLineModeChanged(ItemEvent e)
	{
		if (singleLineRadio.isSelected()) updateEnabledState();
	}

	private void onVerticalToggled(ItemEvent e)
	{
		String aux;
		// Swaps the two text fields only on the selecting event, so each switch exchanges width
		// and height once. For example, width 297 and height 210 become 210 and 297. The text
		// moves as it is, so an empty or invalid entry moves too.
		if (verticalRadio.isSelected()) //vertical
		{
			aux=paperWidthField.getText(); paperWidthField.setText(paperHeightField.getText());
			paperHeightField.setText(aux);
		}
		updateEnabledState();
	}

	private void onHorizontalToggled(ItemEvent e)
	{
		String aux;
		// Mirror of onVerticalToggled. Each handler swaps only when its own radio becomes
		// selected, so one switch causes one swap and not two.
		if (horizontalRadio.isSelected()) //horizontal
		{
			aux=paperHeightField.getText(); paperHeightField.setText(paperWidthField.getText());
			paperWidthField.setText(aux);
		}
		updateEnabledState();
	}

	private void editFooterItems(ActionEvent e)
	{
		// The editor receives this dialog, true and the current footerItems. A null from get()
		// leaves the list and the table unchanged. Any other result replaces the list in config at
		// once, before Guardar, and rebuilds the table. The change reaches the service only
		// through onSave, and a Cancelar reload drops it.
		VObtEtiqConts ied=new VObtEtiqConts(this,true,config.footerItems);
		if (ied.get()==null) return;
		config.footerItems=ied.get(); refreshDetailRows();
	}

	private void onCancel(ActionEvent e)
	{
		// Discards edits by reloading the stored configuration; loadConfig returns to mode 2 when
		// the read succeeds.
		loadConfig();
	}

	/**
	 * Copies the controls into config and saves it. The ISO code, title, centering, logo and
	 * extended detail flags are written to config before the numeric checks, so a failed check
	 * returns with them already changed and mode still 4. The other fields are copied only after
	 * every check passes, and mode returns to 2 only when the service call succeeds.
	 */
	private void onSave(ActionEvent e)
	{
		UtilI.commitEdits(this);
		config.isoCode=isoCodeField.getText();
		
		// The three text areas are converted with Util.formatear into locals here, and these are
		// assigned to config only after validation passes.
		String hdr=Util.formatear(headerText.getText());
		config.firstLineTitle=0; if (titleCheck.isSelected()) config.firstLineTitle=1;
		config.centerLines=0; if (centerCheck.isSelected()) config.centerLines=1;
		config.printLogo=0; if (logoCheck.isSelected()) config.printLogo=1;
		config.logoRight=0; if (rightLogoRadio.isSelected()) config.logoRight=1;
		String beforeDetails=Util.formatear(beforeDetailsText.getText());
		String afterDetails=Util.formatear(afterDetailsText.getText());
		config.extendedDetailAsAnnex=0; if (attachAtEndRadio.isSelected()) config.extendedDetailAsAnnex=1;
		
		// Line spacing is checked with Validador.esInt and a bound of 1, even when the field is
		// empty, unlike the optional adjustments below. It is parsed at the end with
		// Integer.parseInt.
		if (!Validador.esInt(lineSpacingField.getText(),1))
		{
			UtilI.showWarning(this,"Ingrese una cantidad correcta para interlineado.");
			return;
		}
		
		// validatePositivePair returns true after it has already shown its message, so the caller
		// only has to return. Two empty fields pass that check, which is why the next test
		// requires the X position.
		if (validatePositivePair(firstLineXField,firstLineYField,"Posición de 1a línea del Texto en Esquina"))
			return;
			
		// The first line position is required: an empty X field is rejected here, even though the
		// pair check lets two empty fields through.
		if (firstLineXField.getText().length()==0)
		{
			UtilI.showWarning(this,"Debe indicar la posición de la primera línea del Texto en la Esquina.");
			return;
		}
		
		// Paper size may be left entirely empty; both fields then pass, and parseIntField stores 0
		// for each.
		if (validatePositivePair(paperWidthField,paperHeightField,"Porte")) return;
		
		// Adjustments are optional: an empty field skips the range test and is stored as 0.
		// Otherwise X is checked with esInt and the bounds -150 and 150, and Y with -200 and 200.
		if (adjustXField.getText().length()!=0)
			if (!Validador.esInt(adjustXField.getText(),-150,150))
			{
				UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +X.");
				return;
			}
			
		if (adjustYField.getText().length()!=0)
			if (!Validador.esInt(adjustYField.getText(),-200,200))
			{
				UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +Y.");
				return;
			}
			
		config.landscape=0; if (horizontalRadio.isSelected()) config.landscape=1;
			
		// Placement defaults to 0, which loadConfig maps to signatureTopRadio, and is replaced by
		// the Units constant of whichever lower radio is selected.
		config.sellerPlacement=0;
		if (signatureBelowRadio.isSelected()) config.sellerPlacement=Units.BELOW_WITH_REGARDS;
		else if (signatureSpaceRadio.isSelected()) config.sellerPlacement=Units.BELOW_WITH_SIGNATURE;
		else if (signatureFirmRadio.isSelected()) config.sellerPlacement=Units.BELOW_WITH_REGARDS_AND_SIGNATURE;
			
		if (leftAlignRadio.isSelected()) config.sellerLeft=1;
		else config.sellerLeft=0;
			
		config.includeAcceptance=0; if (acceptanceCheck.isSelected()) config.includeAcceptance=1;
		
		// These parses run only after the checks above. parseIntField maps an empty field to 0, so
		// an empty adjust X stores 0 and "12" stores 12.
		config.paperWidth=parseIntField(paperWidthField);
		config.paperHeight=parseIntField(paperHeightField);
		config.adjustX=parseIntField(adjustXField);
		config.adjustY=parseIntField(adjustYField);
		// The font name is stored as the selected item's text. For the size, Integer.parseInt
		// drops the leading zero of items like "08".
		config.fontName=""+fontBox.getSelectedItem();
		config.fontSize=Integer.parseInt(""+fontSizeBox.getSelectedItem());
		config.uppercaseDetails=0;
		if (uppercaseCheck.isSelected()) config.uppercaseDetails=1;
		// All five client flags are cleared in one chained assignment and then set to 1 for each
		// ticked checkbox.
		config.showFax=config.showPhone=config.showCity=config.showCommune=config.showAddress=0;
		if (addressCheck.isSelected()) config.showAddress=1;
		if (communeCheck.isSelected()) config.showCommune=1;
		if (cityCheck.isSelected()) config.showCity=1;
		if (phoneCheck.isSelected()) config.showPhone=1;
		if (faxCheck.isSelected()) config.showFax=1;
		config.headerText=hdr;
		config.firstLineX=parseIntField(firstLineXField);
		config.firstLineY=parseIntField(firstLineYField);
		config.lineSpacing=Integer.parseInt(lineSpacingField.getText());
		config.textAfterDetails=afterDetails;
		config.textBeforeDetails=beforeDetails;
		config.acceptanceText=bottomTextField.getText();
		config.showItemNumber=0;
		if (itemNumberCheck.isSelected()) config.showItemNumber=1;
		config.showItemCode=0;
		if (itemCodeCheck.isSelected()) config.showItemCode=1;
		config.showUnits=0;
		if (unitCheck.isSelected()) config.showUnits=1;
		config.footerLine=singleLineField.getText();
		config.footerSingleLine=0;
		if (singleLineRadio.isSelected()) config.footerSingleLine=1;
		config.showValidityDays=0;
		if (validityDaysRadio.isSelected()) config.showValidityDays=1;
		config.showYear=0;
		if (yearCheck.isSelected()) config.showYear=1;
		
		try
		{
			// On failure the error is shown and the dialog stays in mode 4, with config already
			// holding the edited values, so Guardar can be pressed again.
			AppContext.CatalogService.saveOfferPrintConfig(AppContext.Session,config);
		}
		catch (Exception ex)
		{
			UtilI.showError(this,ex);
			return;
		}
		
		// Returns to read-only only after the service has accepted the configuration.
		mode=2; updateEnabledState();
	}
	
	/**
	 * Returns true when it has shown an error and false when the input is acceptable. If both
	 * fields are empty, no check runs and it returns false. Otherwise both texts must pass esInt
	 * with bound 1, and one message names the pair through where.
	 */
	private boolean validatePositivePair(JTextField x,JTextField y,String where)
	{
		if (x.getText().length()!=0||y.getText().length()!=0)
			if (!Validador.esInt(x.getText(),1)
				||!Validador.esInt(y.getText(),1))
			{
				UtilI.showMessage(this,"Deben haber enteros positivos en "+where);
				return true;
			}
			
		return false;	
	}
	
	/**
	 * Counterpart of setIntField: empty text gives 0, and other text is parsed with
	 * Integer.parseInt, which throws NumberFormatException on non-numeric text. onSave calls it
	 * only after the validation above.
	 */
	private int parseIntField(JTextField x)
	{
		if (x.getText().length()==0) return 0;
		return Integer.parseInt(x.getText());
	}
	
	/**
	 * Shows 0 as an empty field and any other value as its decimal text, so a stored 0 becomes
	 * empty and parseIntField turns it back into 0.
	 */
	private void setIntField(JTextField x,int val)
	{
		if (val==0) x.setText(""); else x.setText(""+val);
	}
	
    /**
     * The only way into mode 4; reachable only while editButton is enabled, which is mode 2.
     */
    private void onEdit(ActionEvent e)
    {
    	 mode=4; updateEnabledState();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox acceptanceCheck;
    private javax.swing.JCheckBox addressCheck;
    private javax.swing.JLabel adjustLabel;
    private javax.swing.JTextField adjustXField;
    private javax.swing.JTextField adjustYField;
    private javax.swing.JPanel afterDetailsPanel;
    private javax.swing.JScrollPane afterDetailsScroll;
    private javax.swing.JTextArea afterDetailsText;
    private javax.swing.JRadioButton attachAtEndRadio;
    private javax.swing.JPanel beforeDetailsPanel;
    private javax.swing.JScrollPane beforeDetailsScroll;
    private javax.swing.JTextArea beforeDetailsText;
    private javax.swing.JTextField bottomTextField;
    private javax.swing.JLabel bottomTextLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox centerCheck;
    private javax.swing.JCheckBox cityCheck;
    private javax.swing.JLabel clientDataLabel;
    private javax.swing.JPanel clientPanel;
    private javax.swing.JCheckBox communeCheck;
    private javax.swing.JLabel companyInfoLabel;
    private javax.swing.JLabel contactLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JButton defineButton;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JTabbedPane detailsTabs;
    private javax.swing.JButton editButton;
    private javax.swing.JRadioButton expiryDateRadio;
    private javax.swing.JLabel extendedDetailLabel;
    private javax.swing.JCheckBox faxCheck;
    private javax.swing.JLabel firstLinePosLabel;
    private javax.swing.JTextField firstLineXField;
    private javax.swing.JTextField firstLineYField;
    /**
     * Holds only the five names added in the constructor; the selected text is what onSave stores
     * as fontName.
     */
    private javax.swing.JComboBox fontBox;
    private javax.swing.JPanel fontPanel;
    /**
     * Holds the two-digit strings "08" to "24" added in the constructor.
     */
    private javax.swing.JComboBox fontSizeBox;
    private javax.swing.JLabel fontSizeLabel;
    private javax.swing.JPanel footerButtonPanel;
    private javax.swing.JLabel footerLine2Label;
    private javax.swing.JPanel footerPanel;
    /**
     * Its rows come from refreshDetailRows; the list itself is changed only through Definir... and
     * editFooterItems.
     */
    private javax.swing.JTable footerTable;
    private javax.swing.JPanel footerTablePanel;
    private javax.swing.JScrollPane footerTableScroll;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JTextArea headerText;
    private javax.swing.JPanel headerTextPanel;
    private javax.swing.JScrollPane headerTextScroll;
    private javax.swing.JRadioButton horizontalRadio;
    private javax.swing.JRadioButton inDetailRadio;
    private javax.swing.JTextField isoCodeField;
    private javax.swing.JLabel isoLabel;
    private javax.swing.JCheckBox itemCodeCheck;
    private javax.swing.JCheckBox itemNumberCheck;
    private javax.swing.JRadioButton itemSeriesRadio;
    private javax.swing.JRadioButton leftAlignRadio;
    private javax.swing.JRadioButton leftLogoRadio;
    private javax.swing.JLabel leftRightLabel;
    private javax.swing.JLabel lineDistanceLabel;
    private javax.swing.JTextField lineSpacingField;
    private javax.swing.ButtonGroup logoAlignGroup;
    private javax.swing.JCheckBox logoCheck;
    private javax.swing.JTabbedPane mainTabs;
    private javax.swing.JLabel modalityLabel;
    private javax.swing.ButtonGroup orientationGroup;
    private javax.swing.JLabel orientationLabel;
    private javax.swing.JPanel otherPanel;
    private javax.swing.JTextField paperHeightField;
    private javax.swing.JLabel paperLabel;
    private javax.swing.JPanel paperPanel;
    private javax.swing.JTextField paperWidthField;
    private javax.swing.JCheckBox phoneCheck;
    private javax.swing.ButtonGroup placementGroup;
    private javax.swing.JRadioButton rightAlignRadio;
    private javax.swing.JRadioButton rightLogoRadio;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel sellerLabel;
    private javax.swing.ButtonGroup seriesModeGroup;
    private javax.swing.ButtonGroup sideGroup;
    private javax.swing.ButtonGroup signatureGroup;
    private javax.swing.JRadioButton signatureBelowRadio;
    private javax.swing.JRadioButton signatureFirmRadio;
    private javax.swing.JRadioButton signatureSpaceRadio;
    /**
     * While selected, it keeps both seller alignment radios disabled and forces right alignment.
     */
    private javax.swing.JRadioButton signatureTopRadio;
    private javax.swing.JTextField singleLineField;
    private javax.swing.JLabel singleLineLabel;
    private javax.swing.JRadioButton singleLineRadio;
    private javax.swing.JLabel styleLabel;
    private javax.swing.JCheckBox titleCheck;
    private javax.swing.JCheckBox unitCheck;
    private javax.swing.JCheckBox uppercaseCheck;
    private javax.swing.JRadioButton validityDaysRadio;
    private javax.swing.ButtonGroup validityGroup;
    private javax.swing.JLabel validityQuestionLabel;
    private javax.swing.JRadioButton verticalRadio;
    private javax.swing.JCheckBox yearCheck;
    // End of variables declaration//GEN-END:variables
    
}
