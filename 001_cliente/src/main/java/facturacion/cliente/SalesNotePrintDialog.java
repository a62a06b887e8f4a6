/*
 * Edits the print layout for sales notes: it fetches one FormatoImpresion from
 * AppContext.CatalogService, spreads its values over five tabs of controls, and writes the edited
 * values back into that same object before saving it through the service. The dialog runs in two
 * states kept in the mode field: after a successful load it is read-only (2), the Modificar button
 * switches it to editing (4), Guardar validates and saves and returns it to 2, and Cancelar
 * reloads from the service. updateControls derives every enabled and editable flag from mode plus
 * a few selections, and the item listeners re-run it whenever one of those selections changes. The
 * settings object and mode are the only state shared between the handlers.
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
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.FormatoImpresion;
import facturacion.ent.Units;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SalesNotePrintDialog extends JDialog implements ActionListener, ItemListener
{
    //2=consultando, 4=modificando
    private int mode=1;
    /**
     * Stays null until the first successful load; the handlers that read it are only reachable
     * through buttons enabled in mode 4, and mode 4 can only follow mode 2.
     */
    private FormatoImpresion settings=null;

    private JButton cancelButton;
    private JButton defineItemsButton;
    /**
     * Each ButtonGroup makes its radios mutually exclusive: alignGroup pairs the logo left and
     * right radios, modeGroup the two footer modes, vendorGroup the four vendor positions,
     * vendorSideGroup left and right side, and orientationGroup horizontal and vertical.
     */
    private ButtonGroup alignGroup;
    private ButtonGroup unusedGroup;
    private ButtonGroup modeGroup;
    private ButtonGroup vendorSideGroup;
    private JButton saveButton;
    private JButton editButton;
    private JComboBox gridCombo;
    private JComboBox fontSizeCombo;
    private JComboBox detailSizeCombo;
    private JComboBox fontCombo;
    private JCheckBox cityCheck;
    private JCheckBox communeCheck;
    private JCheckBox itemCodeCheck;
    private JCheckBox itemNumberCheck;
    private JCheckBox logoCheck;
    private JCheckBox uppercaseCheck;
    private JCheckBox addressCheck;
    private JCheckBox faxCheck;
    private JCheckBox phoneCheck;
    private JCheckBox costCenterCheck;
    private JCheckBox centerLinesCheck;
    private JCheckBox titleLineCheck;
    private JLabel maxDimensionsLabel;
    private JLabel clientDataLabel;
    private JLabel orientationLabel;
    private JLabel footerHintLabel;
    private JLabel vendorPositionLabel;
    private JLabel modalityLabel;
    private JLabel singleLineHintLabel;
    private JLabel leftOrRightLabel;
    private JLabel fontTypeLabel;
    private JLabel detailTextSizeLabel;
    private JLabel printAreaLabel;
    private JLabel printAreaNoteLabel;
    private JLabel gridLabel;
    private JLabel footerInfoLabel;
    private JLabel fontSizeLabel;
    private JLabel lineSpacingLabel;
    private JLabel firstLinePosLabel;
    private JLabel adjustLabel;
    private JLabel paperSizeLabel;
    private JPanel detailsPanel;
    private JPanel footerTabPanel;
    private JPanel footerItemsPanel;
    private JPanel footerButtonsPanel;
    private JPanel buttonsPanel;
    private JPanel topTextPanel;
    private JPanel generalPanel;
    private JPanel totalsLeftPanel;
    private JPanel defaultTextBorderPanel;
    private JPanel beforeDetailsPanel;
    private JPanel rootPanel;
    private JPanel afterDetailsPanel;
    private JPanel topTextBorderPanel;
    private JPanel clientDataPanel;
    private JPanel styleBorderPanel;
    private JPanel sheetBorderPanel;
    private JScrollPane footerTableScroll;
    private JScrollPane beforeDetailsScroll;
    private JScrollPane afterDetailsScroll;
    private JScrollPane topTextScroll;
    private JScrollPane defaultTextScroll;
    private JTabbedPane mainTabs;
    private JTabbedPane totalsTabs;
    private JPanel otherPanel;
    private ButtonGroup vendorGroup;
    private ButtonGroup orientationGroup;
    private JRadioButton horizontalRadio;
    private JRadioButton rightAlignRadio;
    private JRadioButton leftAlignRadio;
    private JRadioButton singleLineRadio;
    private JRadioButton itemSeriesRadio;
    private JRadioButton vendorBottomAttRadio;
    private JRadioButton vendorBottomAttSignRadio;
    private JRadioButton vendorBottomSignRadio;
    private JRadioButton vendorTopRightRadio;
    private JRadioButton rightSideRadio;
    private JRadioButton leftSideRadio;
    private JRadioButton verticalRadio;
    private JTable footerTable;
    private JTextField adjustXField;
    private JTextField adjustYField;
    private JTextField logoMaxHeightField;
    private JTextField logoMaxWidthField;
    private JTextField lineSpacingField;
    private JTextField paperWidthField;
    private JTextField paperHeightField;
    private JTextArea afterDetailsArea;
    private JTextField singleLineField;
    private JTextArea beforeDetailsArea;
    private JTextArea defaultTextArea;
    private JTextArea topTextArea;
    private JTextField firstLinePosField;
    private JTextField verticalDistanceField;
    private JTextField printAreaField;

    /**
     * The controls must exist before the font lists are filled and the settings loaded, so buildUi
     * runs first and UtilI.showWindow runs last, once every control already holds the stored
     * values.
     */
    public SalesNotePrintDialog(JFrame Parent_,boolean Modal_)
    {
        super(Parent_,Modal_);
        buildUi();
        //Cargar Lista de Fonts
        fontCombo.addItem("Arial");
        fontCombo.addItem("Helvetica");
        fontCombo.addItem("MS Sans Serif");
        fontCombo.addItem("Tahoma");
        fontCombo.addItem("Times New Roman");
        //Cargar Lista Tamaños de Font
        for (int i=8;i<=24;i++)
        {
            // Sizes 8 to 24 are added as two-digit strings, so 8 becomes "08" and 12 stays "12";
            // loadSettings pads stored sizes the same way so that setSelectedItem finds a matching
            // entry.
            String S="" + i;
            if (i<10) S="0" + S;
            fontSizeCombo.addItem(S);
        }
        //Cargar configuración
        loadSettings();
        UtilI.showWindow(this);
    }

    //Cargar configuración
    private void loadSettings()
    {
        try
        {
            settings=AppContext.CatalogService.getSalesNoteFormat(AppContext.Session);
        }
        catch(Exception e)
        {
            UtilI.showError(this,e);
            // Returning here skips setting the mode, so the previous mode and field contents
            // remain; the controls are refreshed for that mode.
            updateControls();
            return;
        }

        //Parte Superior
        topTextArea.setText(Util.toDisplayText(settings.topText));
        // setIntField shows a stored 0 as an empty field, which parseIntField turns back into 0 on
        // save.
        setIntField(firstLinePosField,settings.firstLineX);
        setIntField(verticalDistanceField,settings.firstLineY);
        lineSpacingField.setText("" + settings.lineSpacing);
        titleLineCheck.setSelected(settings.firstLineIsTitle==1);
        centerLinesCheck.setSelected(settings.centerLines==1);
        logoCheck.setSelected(settings.printLogo==1);
        // Left is always selected first so that one of the pair ends up selected; selecting right
        // deselects left through alignGroup, while setSelected(false) on right leaves left as it
        // is.
        leftAlignRadio.setSelected(true);
        rightAlignRadio.setSelected(settings.logoOnRight==1);
        setIntField(logoMaxWidthField,settings.logoMaxWidth);
        setIntField(logoMaxHeightField,settings.logoMaxHeight);
        //Totales
        beforeDetailsArea.setText(Util.toDisplayText(settings.textBeforeDetails));
        afterDetailsArea.setText(Util.toDisplayText(settings.textAfterDetails));
        defaultTextArea.setText(Util.toDisplayText(settings.textLeftOfTotals));
        //Detalles
        if (settings.detailFontSize<10)
            detailSizeCombo.setSelectedItem("0" + settings.detailFontSize);
        else
            detailSizeCombo.setSelectedItem("" + settings.detailFontSize);

        singleLineField.setText(settings.footerText);
        if (settings.footerSingleLine==1)
            singleLineRadio.setSelected(true);
        else
            itemSeriesRadio.setSelected(true);
        addressCheck.setSelected(settings.showAddress==1);
        communeCheck.setSelected(settings.showCommune==1);
        cityCheck.setSelected(settings.showCity==1);
        phoneCheck.setSelected(settings.showPhone==1);
        faxCheck.setSelected(settings.showFax==1);
        itemNumberCheck.setSelected(settings.showItemNumbers==1);
        itemCodeCheck.setSelected(settings.showItemCodes==1);
        //Otros
        if (settings.vendorPosition==0)
            vendorTopRightRadio.setSelected(true);
        else if (settings.vendorPosition==Units.BOTTOM_ATTE)
            vendorBottomAttRadio.setSelected(true);
        else if (settings.vendorPosition==Units.BOTTOM_SIGNATURE)
            vendorBottomSignRadio.setSelected(true);
        else
            vendorBottomAttSignRadio.setSelected(true);

        if (settings.vendorOnLeft==1)
            leftSideRadio.setSelected(true);
        else
            rightSideRadio.setSelected(true);

        //Layout
        if (settings.landscape==1)
            horizontalRadio.setSelected(true);
        else
            verticalRadio.setSelected(true);
        // An empty print-area field stands for "same as paper height", the same rule saveSettings
        // applies. With height 279 and area 279 the field stays empty; with area 140 it shows
        // "140".
        printAreaField.setText("");
        if (settings.paperHeight!=settings.printAreaSize)
            printAreaField.setText("" + settings.printAreaSize);
        // Only 0 and ESTILORAYAS_SOLO1RAYA have their own combo entries; any other grid level
        // shows as the third entry, which saveSettings stores as ESTILORAYAS_NINGUNARAYA.
        if (settings.gridLevel==0)
            gridCombo.setSelectedIndex(0);
        else if (settings.gridLevel==TablaDoc.ESTILORAYAS_SOLO1RAYA)
            gridCombo.setSelectedIndex(1);
        else
            gridCombo.setSelectedIndex(2);

        paperWidthField.setText("" + settings.paperWidth);
        paperHeightField.setText("" + settings.paperHeight);
        setIntField(adjustXField,settings.adjustX);
        setIntField(adjustYField,settings.adjustY);
        fontCombo.setSelectedItem(settings.fontName);
        if (settings.fontSize<10)
            fontSizeCombo.setSelectedItem("0" + settings.fontSize);
        else
            fontSizeCombo.setSelectedItem("" + settings.fontSize);
        uppercaseCheck.setSelected(settings.uppercaseDetails==1);
        costCenterCheck.setSelected(settings.showCostCenter==1);

        loadFooterTable();
        // Reached only when the fetch succeeded, so mode 2 always means that settings holds a
        // loaded object.
        mode=2;
        updateControls();
    }

    /**
     * Rebuilds the footer table from settings.footerItems, with one row per EtiqCont holding its
     * etiqueta and contenido in list order, and passes the anchos widths to UtilI.fillTable. It is
     * called after a load and after the items are redefined.
     */
    private void loadFooterTable()
    {
        //Parte Inferior
        Informe reportData=new Informe(new String[]{"Etiqueta","Contenido"});
        // The list is cast unchecked to Vector<EtiqCont>; an element of another type would fail
        // here with a ClassCastException.
        for (EtiqCont annotation:(Vector<EtiqCont>)settings.footerItems)
        {
            Vector vector=new Vector();
            vector.add(annotation.etiqueta);
            vector.add(annotation.contenido);
            reportData.agregarFila(vector);
        }
        int[] anchos={35,65};
        UtilI.fillTable(footerTable,anchos,reportData);
    }

    /**
     * Every input control is usable only in mode 4. A few also depend on another control: the logo
     * side and size inputs need logoCheck ticked, the Definir button needs the item-series mode,
     * the single-line field needs single-line mode, and the vendor side radios are off while the
     * top-right position is chosen. Modificar is active only in mode 2, and Guardar and Cancelar
     * only in mode 4.
     */
    private void updateControls()
    {
        fontCombo.setEnabled(mode==4);
        fontSizeCombo.setEnabled(mode==4);
        uppercaseCheck.setEnabled(mode==4);
        topTextArea.setEditable(mode==4);
        firstLinePosField.setEditable(mode==4);
        verticalDistanceField.setEditable(mode==4);
        lineSpacingField.setEditable(mode==4);
        titleLineCheck.setEnabled(mode==4);
        centerLinesCheck.setEnabled(mode==4);
        logoCheck.setEnabled(mode==4);
        // These checks read logoCheck's current state, so onSettingChanged must call this method
        // after each tick or untick for the logo inputs to follow.
        leftAlignRadio.setEnabled(logoCheck.isSelected() && mode==4);
        rightAlignRadio.setEnabled(logoCheck.isSelected() && mode==4);
        logoMaxWidthField.setEditable(logoCheck.isSelected() && mode==4);
        logoMaxHeightField.setEditable(logoCheck.isSelected() && mode==4);
        addressCheck.setEnabled(mode==4);
        communeCheck.setEnabled(mode==4);
        cityCheck.setEnabled(mode==4);
        phoneCheck.setEnabled(mode==4);
        faxCheck.setEnabled(mode==4);
        beforeDetailsArea.setEditable(mode==4);
        afterDetailsArea.setEditable(mode==4);
        defaultTextArea.setEditable(mode==4);
        detailSizeCombo.setEnabled(mode==4);
        itemNumberCheck.setEnabled(mode==4);
        itemCodeCheck.setEnabled(mode==4);
        itemSeriesRadio.setEnabled(mode==4);
        singleLineRadio.setEnabled(mode==4);
        defineItemsButton.setEnabled(mode==4 && itemSeriesRadio.isSelected());
        singleLineField.setEditable(mode==4 && singleLineRadio.isSelected());
        vendorTopRightRadio.setEnabled(mode==4);
        vendorBottomAttRadio.setEnabled(mode==4);
        vendorBottomSignRadio.setEnabled(mode==4);
        vendorBottomAttSignRadio.setEnabled(mode==4);
        leftSideRadio.setEnabled(mode==4 && !vendorTopRightRadio.isSelected());
        rightSideRadio.setEnabled(mode==4 && !vendorTopRightRadio.isSelected());
        horizontalRadio.setEnabled(mode==4);
        verticalRadio.setEnabled(mode==4);
        printAreaField.setEditable(mode==4);
        gridCombo.setEnabled(mode==4);
        paperWidthField.setEditable(mode==4);
        paperHeightField.setEditable(mode==4);
        adjustXField.setEditable(mode==4);
        adjustYField.setEditable(mode==4);
        costCenterCheck.setEnabled(mode==4);
        editButton.setEnabled(mode==2);
        saveButton.setEnabled(mode==4);
        cancelButton.setEnabled(mode==4);
    }

    /**
     * Creates all controls and places them with fixed AbsoluteConstraints coordinates on the tabs
     * Texto Parte Superior, Detalles y Totales, Datos Cliente, Pié de Página, General and Otros.
     * It registers this dialog as the ActionListener of the four buttons and as the ItemListener
     * of the six controls that itemStateChanged dispatches.
     */
    private void buildUi()
    {
        alignGroup=new ButtonGroup();
        orientationGroup=new ButtonGroup();
        vendorGroup=new ButtonGroup();
        modeGroup=new ButtonGroup();
        vendorSideGroup=new ButtonGroup();
        unusedGroup=new ButtonGroup();
        rootPanel=new JPanel();
        mainTabs=new JTabbedPane();
        topTextPanel=new JPanel();
        topTextBorderPanel=new JPanel();
        topTextScroll=new JScrollPane();
        topTextArea=new JTextArea();
        lineSpacingField=new JTextField();
        verticalDistanceField=new JTextField();
        firstLinePosLabel=new JLabel();
        lineSpacingLabel=new JLabel();
        firstLinePosField=new JTextField();
        fontSizeLabel=new JLabel();
        fontSizeCombo=new JComboBox<String>();
        titleLineCheck=new JCheckBox();
        centerLinesCheck=new JCheckBox();
        leftAlignRadio=new JRadioButton();
        rightAlignRadio=new JRadioButton();
        logoCheck=new JCheckBox();
        maxDimensionsLabel=new JLabel();
        logoMaxWidthField=new JTextField();
        logoMaxHeightField=new JTextField();
        detailsPanel=new JPanel();
        totalsTabs=new JTabbedPane();
        beforeDetailsPanel=new JPanel();
        beforeDetailsScroll=new JScrollPane();
        beforeDetailsArea=new JTextArea();
        afterDetailsPanel=new JPanel();
        afterDetailsScroll=new JScrollPane();
        afterDetailsArea=new JTextArea();
        totalsLeftPanel=new JPanel();
        defaultTextBorderPanel=new JPanel();
        defaultTextScroll=new JScrollPane();
        defaultTextArea=new JTextArea();
        uppercaseCheck=new JCheckBox();
        itemCodeCheck=new JCheckBox();
        itemNumberCheck=new JCheckBox();
        detailTextSizeLabel=new JLabel();
        detailSizeCombo=new JComboBox<String>();
        clientDataPanel=new JPanel();
        clientDataLabel=new JLabel();
        addressCheck=new JCheckBox();
        communeCheck=new JCheckBox();
        cityCheck=new JCheckBox();
        phoneCheck=new JCheckBox();
        faxCheck=new JCheckBox();
        footerTabPanel=new JPanel();
        footerItemsPanel=new JPanel();
        footerTableScroll=new JScrollPane();
        footerTable=new JTable();
        footerButtonsPanel=new JPanel();
        defineItemsButton=new JButton();
        footerInfoLabel=new JLabel();
        footerHintLabel=new JLabel();
        singleLineField=new JTextField();
        itemSeriesRadio=new JRadioButton();
        singleLineRadio=new JRadioButton();
        modalityLabel=new JLabel();
        singleLineHintLabel=new JLabel();
        generalPanel=new JPanel();
        styleBorderPanel=new JPanel();
        fontTypeLabel=new JLabel();
        fontCombo=new JComboBox<String>();
        gridLabel=new JLabel();
        gridCombo=new JComboBox<String>();
        sheetBorderPanel=new JPanel();
        paperSizeLabel=new JLabel();
        paperWidthField=new JTextField();
        paperHeightField=new JTextField();
        adjustLabel=new JLabel();
        adjustXField=new JTextField();
        adjustYField=new JTextField();
        horizontalRadio=new JRadioButton();
        verticalRadio=new JRadioButton();
        orientationLabel=new JLabel();
        printAreaLabel=new JLabel();
        printAreaField=new JTextField();
        printAreaNoteLabel=new JLabel();
        otherPanel=new JPanel();
        vendorPositionLabel=new JLabel();
        vendorBottomAttRadio=new JRadioButton();
        vendorBottomSignRadio=new JRadioButton();
        vendorBottomAttSignRadio=new JRadioButton();
        vendorTopRightRadio=new JRadioButton();
        rightSideRadio=new JRadioButton();
        leftSideRadio=new JRadioButton();
        leftOrRightLabel=new JLabel();
        costCenterCheck=new JCheckBox();
        buttonsPanel=new JPanel();
        editButton=new JButton();
        saveButton=new JButton();
        cancelButton=new JButton();

        // Closing the window disposes the dialog, whatever mode it is in and whether or not edits
        // were saved.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Notas de Venta");
        getContentPane().setLayout(new AbsoluteLayout());

        rootPanel.setLayout(new AbsoluteLayout());

        topTextPanel.setLayout(new AbsoluteLayout());

        topTextBorderPanel.setBorder(BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
        topTextBorderPanel.setLayout(new BorderLayout());

        topTextArea.setFont(new Font("Courier", 0, 12));
        topTextArea.setLineWrap(true);
        topTextScroll.setViewportView(topTextArea);

        topTextBorderPanel.add(topTextScroll, BorderLayout.CENTER);

        topTextPanel.add(topTextBorderPanel,new AbsoluteConstraints(9,27,549,180));

        lineSpacingField.setHorizontalAlignment(SwingConstants.RIGHT);
        topTextPanel.add(lineSpacingField,new AbsoluteConstraints(288,288,54,-1));

        verticalDistanceField.setHorizontalAlignment(SwingConstants.RIGHT);
        topTextPanel.add(verticalDistanceField,new AbsoluteConstraints(288,261,54,-1));

        firstLinePosLabel.setText("Posición inicio 1a línea(en mm)");
        topTextPanel.add(firstLinePosLabel,new AbsoluteConstraints(27,261,-1,-1));

        lineSpacingLabel.setText("Distancia vertical entre línea y línea");
        topTextPanel.add(lineSpacingLabel,new AbsoluteConstraints(27,288,-1,-1));

        firstLinePosField.setHorizontalAlignment(SwingConstants.RIGHT);
        topTextPanel.add(firstLinePosField,new AbsoluteConstraints(225,261,54,-1));

        fontSizeLabel.setText("Tamaño de la letra");
        topTextPanel.add(fontSizeLabel,new AbsoluteConstraints(27,234,-1,-1));

        topTextPanel.add(fontSizeCombo,new AbsoluteConstraints(225,234,54,-1));

        titleLineCheck.setText("Primera línea es título (irá más grande y en negritas)");
        titleLineCheck.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        titleLineCheck.setMargin(new Insets(0,0,0,0));
        topTextPanel.add(titleLineCheck,new AbsoluteConstraints(9,315,-1,-1));

        centerLinesCheck.setText("Centrar las líneas del texto entre sí");
        centerLinesCheck.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        centerLinesCheck.setMargin(new Insets(0,0,0,0));
        topTextPanel.add(centerLinesCheck,new AbsoluteConstraints(9,342,-1,-1));

        alignGroup.add(leftAlignRadio);
        leftAlignRadio.setText("izquierdo");
        leftAlignRadio.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        leftAlignRadio.setMargin(new Insets(0,0,0,0));
        topTextPanel.add(leftAlignRadio,new AbsoluteConstraints(225,378,-1,-1));

        alignGroup.add(rightAlignRadio);
        rightAlignRadio.setText("derecho");
        rightAlignRadio.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        rightAlignRadio.setMargin(new Insets(0,0,0,0));
        topTextPanel.add(rightAlignRadio,new AbsoluteConstraints(297,378,-1,-1));

        logoCheck.setText("Si hay logo, imprimirlo al costado:");
        logoCheck.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        logoCheck.setMargin(new Insets(0,0,0,0));
        // Logo ticks must reach updateControls, because the logo side and size inputs are enabled
        // from this box's state.
        logoCheck.addItemListener(this);
        topTextPanel.add(logoCheck,new AbsoluteConstraints(9,378,-1,-1));

        maxDimensionsLabel.setText("en máximas dimensiones:");
        topTextPanel.add(maxDimensionsLabel,new AbsoluteConstraints(423,360,-1,-1));
        topTextPanel.add(logoMaxWidthField,new AbsoluteConstraints(423,378,45,-1));
        topTextPanel.add(logoMaxHeightField,new AbsoluteConstraints(477,378,45,-1));
        mainTabs.addTab("Texto Parte Superior",topTextPanel);

        detailsPanel.setLayout(new AbsoluteLayout());

        beforeDetailsPanel.setLayout(new BorderLayout());

        beforeDetailsArea.setFont(new Font("Courier", 0, 12));
        beforeDetailsArea.setLineWrap(true);
        beforeDetailsScroll.setViewportView(beforeDetailsArea);

        beforeDetailsPanel.add(beforeDetailsScroll, BorderLayout.CENTER);

        totalsTabs.addTab("ANTES de Detalles",beforeDetailsPanel);

        afterDetailsPanel.setLayout(new BorderLayout());

        afterDetailsArea.setFont(new Font("Courier", 0, 12));
        afterDetailsArea.setLineWrap(true);
        afterDetailsScroll.setViewportView(afterDetailsArea);

        afterDetailsPanel.add(afterDetailsScroll, BorderLayout.CENTER);

        totalsTabs.addTab("DESPUÉS de Detalles y Totales",afterDetailsPanel);

        totalsLeftPanel.setLayout(new AbsoluteLayout());

        defaultTextBorderPanel.setBorder(BorderFactory.createTitledBorder("Texto por defecto"));
        defaultTextBorderPanel.setLayout(new BorderLayout());

        defaultTextArea.setFont(new Font("Courier", 0, 12));
        defaultTextArea.setLineWrap(true);
        defaultTextScroll.setViewportView(defaultTextArea);

        defaultTextBorderPanel.add(defaultTextScroll, BorderLayout.CENTER);

        totalsLeftPanel.add(defaultTextBorderPanel,new AbsoluteConstraints(0,9,495,171));

        totalsTabs.addTab("A la IZQUIERDA de Totales",totalsLeftPanel);

        detailsPanel.add(totalsTabs,new AbsoluteConstraints(27,36,504,225));

        uppercaseCheck.setText("Imprimir los detalles en MAYÚSCULAS");
        detailsPanel.add(uppercaseCheck,new AbsoluteConstraints(27,279,-1,-1));

        itemCodeCheck.setText("Mostrar columna con los CÓDIGOS de ÍTEMS");
        detailsPanel.add(itemCodeCheck,new AbsoluteConstraints(27,306,-1,-1));

        itemNumberCheck.setText("Mostrar columna con los NÚMEROS de ÍTEM");
        detailsPanel.add(itemNumberCheck,new AbsoluteConstraints(27,333,-1,-1));

        detailTextSizeLabel.setText("Porte texto de detalles:");
        detailsPanel.add(detailTextSizeLabel,new AbsoluteConstraints(351,279,-1,-1));

        // Offers only sizes 8 to 10 for the detail text, in the same zero-padded form that
        // loadSettings builds and that saveSettings parses back with Integer.parseInt.
        detailSizeCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "08", "09", "10" }));
        detailsPanel.add(detailSizeCombo,new AbsoluteConstraints(495,279,-1,-1));
        mainTabs.addTab("Detalles y Totales",detailsPanel);

        clientDataPanel.setLayout(new AbsoluteLayout());

        clientDataLabel.setText("Indique si los siguientes datos del cliente se deben desplegar o no :");
        clientDataPanel.add(clientDataLabel,new AbsoluteConstraints(81,108,-1,-1));

        addressCheck.setText("Dirección");
        clientDataPanel.add(addressCheck,new AbsoluteConstraints(234,162,-1,-1));

        communeCheck.setText("Comuna");
        clientDataPanel.add(communeCheck,new AbsoluteConstraints(234,189,-1,-1));

        cityCheck.setText("Ciudad");
        clientDataPanel.add(cityCheck,new AbsoluteConstraints(234,216,-1,-1));

        phoneCheck.setText("Fono");
        clientDataPanel.add(phoneCheck,new AbsoluteConstraints(234,243,-1,-1));

        faxCheck.setText("Fax");
        clientDataPanel.add(faxCheck,new AbsoluteConstraints(234,270,-1,-1));
        mainTabs.addTab("Datos Cliente",clientDataPanel);

        footerTabPanel.setLayout(new AbsoluteLayout());

        footerItemsPanel.setBorder(BorderFactory.createTitledBorder("Ítems al pié de página"));
        footerItemsPanel.setLayout(new BorderLayout());

        footerTable.setModel(new DefaultTableModel(new Object [][] { },new String[] {"Etiqueta","Contenido"}));
        footerTableScroll.setViewportView(footerTable);
        footerItemsPanel.add(footerTableScroll, BorderLayout.CENTER);

        footerButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,1));
        defineItemsButton.setText("Definir...");
        defineItemsButton.addActionListener(this);
        footerButtonsPanel.add(defineItemsButton);
        footerItemsPanel.add(footerButtonsPanel, BorderLayout.SOUTH);
        footerTabPanel.add(footerItemsPanel,new AbsoluteConstraints(99,117,369,225));

        footerInfoLabel.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
        footerTabPanel.add(footerInfoLabel,new AbsoluteConstraints(18,18,-1,-1));

        footerHintLabel.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
        footerTabPanel.add(footerHintLabel,new AbsoluteConstraints(18,36,-1,-1));
        footerTabPanel.add(singleLineField,new AbsoluteConstraints(27,378,504,-1));

        modeGroup.add(itemSeriesRadio);
        // Selected before the listener is attached on the next lines, so this default fires no
        // item event while the UI is being built.
        itemSeriesRadio.setSelected(true);
        itemSeriesRadio.setText("Usar una serie de ítems");
        itemSeriesRadio.addItemListener(this);
        footerTabPanel.add(itemSeriesRadio,new AbsoluteConstraints(126,72,-1,-1));

        modeGroup.add(singleLineRadio);
        singleLineRadio.setText("Usar una sola línea de texto");
        singleLineRadio.addItemListener(this);
        footerTabPanel.add(singleLineRadio,new AbsoluteConstraints(279,72,-1,-1));

        modalityLabel.setText("Modalidad :");
        footerTabPanel.add(modalityLabel,new AbsoluteConstraints(18,63,-1,-1));

        singleLineHintLabel.setForeground(new Color(0, 0, 255));
        singleLineHintLabel.setText("Una sola línea de texto");
        footerTabPanel.add(singleLineHintLabel,new AbsoluteConstraints(27,360,-1,-1));
        mainTabs.addTab("Pié de Página",footerTabPanel);

        generalPanel.setLayout(new AbsoluteLayout());

        styleBorderPanel.setBorder(BorderFactory.createTitledBorder(null,"Estilo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        styleBorderPanel.setLayout(new AbsoluteLayout());

        fontTypeLabel.setText("Tipo de Letra");
        styleBorderPanel.add(fontTypeLabel,new AbsoluteConstraints(27,27,-1,-1));

        styleBorderPanel.add(fontCombo,new AbsoluteConstraints(135,27,162,-1));

        gridLabel.setText("Cuadriculado");
        styleBorderPanel.add(gridLabel,new AbsoluteConstraints(27,54,-1,-1));

        // The index of each entry is the value that loadSettings sets and saveSettings reads, so
        // reordering these strings changes which grid level is stored.
        gridCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "mucho", "poco", "muy poco" }));
        styleBorderPanel.add(gridCombo,new AbsoluteConstraints(135,54,99,-1));

        generalPanel.add(styleBorderPanel,new AbsoluteConstraints(117,270,324,90));

        sheetBorderPanel.setBorder(BorderFactory.createTitledBorder(null,"Hoja", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        sheetBorderPanel.setLayout(new AbsoluteLayout());

        paperSizeLabel.setText("Porte (mm)");
        sheetBorderPanel.add(paperSizeLabel,new AbsoluteConstraints(27,90,-1,-1));

        paperWidthField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetBorderPanel.add(paperWidthField,new AbsoluteConstraints(108,90,45,-1));

        paperHeightField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetBorderPanel.add(paperHeightField,new AbsoluteConstraints(162,90,45,-1));

        adjustLabel.setText("Ajuste X, Y");
        sheetBorderPanel.add(adjustLabel,new AbsoluteConstraints(27,144,-1,-1));

        adjustXField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetBorderPanel.add(adjustXField,new AbsoluteConstraints(108,144,45,-1));

        adjustYField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetBorderPanel.add(adjustYField,new AbsoluteConstraints(162,144,45,-1));

        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        // Both orientation radios are listened to, because each selection swaps the paper width
        // and height fields.
        horizontalRadio.addItemListener(this);
        sheetBorderPanel.add(horizontalRadio,new AbsoluteConstraints(126,54,-1,-1));

        orientationGroup.add(verticalRadio);
        verticalRadio.setText("Vertical");
        verticalRadio.addItemListener(this);
        sheetBorderPanel.add(verticalRadio,new AbsoluteConstraints(54,54,-1,-1));

        orientationLabel.setText("Imprimir en Orientación :");
        sheetBorderPanel.add(orientationLabel,new AbsoluteConstraints(27,27,-1,-1));

        printAreaLabel.setText("Porte área impresión(*)");
        sheetBorderPanel.add(printAreaLabel,new AbsoluteConstraints(27,117,-1,-1));

        printAreaField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetBorderPanel.add(printAreaField,new AbsoluteConstraints(162,117,45,-1));

        generalPanel.add(sheetBorderPanel,new AbsoluteConstraints(153,36,243,180));

        printAreaNoteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
        generalPanel.add(printAreaNoteLabel,new AbsoluteConstraints(27,225,-1,-1));

        mainTabs.addTab("General",generalPanel);

        otherPanel.setLayout(new AbsoluteLayout());

        vendorPositionLabel.setText("Indique DONDE desplegar el Vendedor emisor de la Nota de Venta :");
        otherPanel.add(vendorPositionLabel,new AbsoluteConstraints(27,81,-1,-1));

        vendorGroup.add(vendorTopRightRadio);
        vendorTopRightRadio.setText("En el recuadro superior derecho como el último campo");
        // Only the top-right radio has a listener; selecting or leaving it enables or disables the
        // side radios through updateControls.
        vendorTopRightRadio.addItemListener(this);
        otherPanel.add(vendorTopRightRadio,new AbsoluteConstraints(198,117,-1,-1));

        vendorGroup.add(vendorBottomAttRadio);
        vendorBottomAttRadio.setText("En la parte de abajo, con un Atte.");
        otherPanel.add(vendorBottomAttRadio,new AbsoluteConstraints(198,144,-1,-1));

        vendorGroup.add(vendorBottomAttSignRadio);
        vendorBottomAttSignRadio.setText("En la parte de abajo, con un Atte y espacio para Firma");
        otherPanel.add(vendorBottomAttSignRadio,new AbsoluteConstraints(198,198,-1,-1));

        vendorGroup.add(vendorBottomSignRadio);
        vendorBottomSignRadio.setText("En la parte de abajo, con espacio para Firma");
        otherPanel.add(vendorBottomSignRadio,new AbsoluteConstraints(198,171,-1,-1));

        vendorSideGroup.add(leftSideRadio);
        leftSideRadio.setText("Izquierda");
        leftSideRadio.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        leftSideRadio.setMargin(new Insets(0,0,0,0));
        otherPanel.add(leftSideRadio,new AbsoluteConstraints(198,270,-1,-1));

        vendorSideGroup.add(rightSideRadio);
        rightSideRadio.setText("Derecha");
        rightSideRadio.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        rightSideRadio.setMargin(new Insets(0,0,0,0));
        otherPanel.add(rightSideRadio,new AbsoluteConstraints(198,297,-1,-1));

        leftOrRightLabel.setText("A la izquierda o la derecha?");
        otherPanel.add(leftOrRightLabel,new AbsoluteConstraints(27,243,-1,-1));

        costCenterCheck.setText("Mostrar Centro de Costo");
        otherPanel.add(costCenterCheck,new AbsoluteConstraints(144,360,-1,-1));
        mainTabs.addTab("Otros",otherPanel);

        rootPanel.add(mainTabs,new AbsoluteConstraints(9,9,567,441));

        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,1));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonsPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonsPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonsPanel.add(cancelButton);

        rootPanel.add(buttonsPanel,new AbsoluteConstraints(171,459,405,-1));

        getContentPane().add(rootPanel,new AbsoluteConstraints(0,0,585,495));
        // Sizes the dialog from the fixed constraints given to the root panel.
        pack();
    }

    /**
     * Dispatches on the identity of the event source to the handler for each of the four buttons;
     * events from any other source are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource()==defineItemsButton)
            editFooterItems(evt);
        else if (evt.getSource()==editButton)
            onModify(evt);
        else if (evt.getSource()==saveButton)
            saveSettings(evt);
        else if (evt.getSource()==cancelButton)
            onCancel(evt);
    }

    /**
     * Item events fire on both selection and deselection. Handlers that must act once per switch
     * test isSelected themselves, while the logo and vendor handlers refresh on either change.
     */
    @Override
    public void itemStateChanged(ItemEvent ie)
    {
        if (ie.getSource()==logoCheck)
            onSettingChanged(ie);
        else if (ie.getSource()==itemSeriesRadio)
            onSeriesModeChanged(ie);
        else if (ie.getSource()==singleLineRadio)
            onSingleLineModeChanged(ie);
        else if (ie.getSource()==horizontalRadio)
            onHorizontalChanged(ie);
        else if (ie.getSource()==verticalRadio)
            onVerticalChanged(ie);
        else if (ie.getSource()==vendorTopRightRadio)
            onVendorPositionChanged(ie);
    }

    /**
     * Called on both ticking and unticking the logo box, so the logo inputs follow the box in both
     * directions.
     */
    private void onSettingChanged(ItemEvent ie)
    {
        updateControls();
    }

    /**
     * Choosing the top-right position forces the right side, since the side radios become disabled
     * and their value would otherwise stay frozen at whatever it was. Leaving top right only
     * refreshes the controls so the side radios become usable again.
     */
    private void onVendorPositionChanged(ItemEvent ie)
    {
        if (vendorTopRightRadio.isSelected())
            rightSideRadio.setSelected(true);
        updateControls();
    }

    /**
     * Switching within modeGroup fires a deselect on one radio and a select on the other; acting
     * only on the select refreshes the controls once per switch.
     */
    private void onSeriesModeChanged(ItemEvent ie)
    {
        if (itemSeriesRadio.isSelected())
            updateControls();
    }

    private void onSingleLineModeChanged(ItemEvent ie)
    {
        if (singleLineRadio.isSelected())
            updateControls();
    }

    /**
     * Puts the old width into the height and sets the width to 216. For example, width 279 and
     * height 216 become width 216 and height 279.
     */
    private void onVerticalChanged(ItemEvent ie)
    {
        if (verticalRadio.isSelected())
        {
            String temp=paperWidthField.getText();
            paperWidthField.setText("216");
            paperHeightField.setText(temp);
        }
        updateControls();
    }

    /**
     * The mirror of onVerticalChanged: the old height goes into the width and the height becomes
     * 216, so width 216 and height 279 turn into width 279 and height 216.
     */
    private void onHorizontalChanged(ItemEvent ie)
    {
        if (horizontalRadio.isSelected())
        {
            String temp=paperHeightField.getText();
            paperHeightField.setText("216");
            paperWidthField.setText(temp);
        }
        updateControls();
    }

    /**
     * Opens VObtEtiqConts with the current items; when its get() returns null nothing changes.
     * Otherwise the result replaces settings.footerItems at once, before any save, and the table
     * is rebuilt from it. A later Cancel discards the new list only if the reload succeeds.
     */
    private void editFooterItems(ActionEvent evt)
    {
        VObtEtiqConts itemsDialog=new VObtEtiqConts(this,true,settings.footerItems);
        if (itemsDialog.get()==null)
            return;
        settings.footerItems=itemsDialog.get();
        loadFooterTable();
    }

    /**
     * Throws away all edits by fetching the settings again; after a successful fetch the mode
     * returns to 2, and after a failed one the dialog stays in mode 4.
     */
    private void onCancel(ActionEvent evt)
    {
        loadSettings();
    }

    /**
     * Reads the controls into settings in sections and stops at the first failed check with a
     * message, staying in mode 4. Fields already assigned before a failed check remain changed in
     * the in-memory object; they reach the service only through a later successful save, and a
     * successful Cancel replaces the object entirely.
     */
    private void saveSettings(ActionEvent evt)
    {
        // Commits any pending edits in the fields before their text is read.
        UtilI.commitEdits(this);
        //Parte Superior
        String message;
        String text=Util.formatear(topTextArea.getText());

        settings.firstLineIsTitle=0;
        if (titleLineCheck.isSelected())
            settings.firstLineIsTitle=1;

        settings.centerLines=0;
        if (centerLinesCheck.isSelected())
            settings.centerLines=1;

        settings.printLogo=0;
        if (logoCheck.isSelected())
            settings.printLogo=1;

        settings.logoOnRight=0;
        if (rightAlignRadio.isSelected())
            settings.logoOnRight=1;

        // The logo size is checked and stored only when the logo is printed; both fields left
        // empty pass the check and store 0 and 0, and an unprinted logo always stores 0 and 0.
        if (settings.printLogo==1)
        {
            if (validatePositiveRange(logoMaxWidthField,logoMaxHeightField,"Espacio máximo reservado para el logo"))
                return;
            settings.logoMaxWidth=parseIntField(logoMaxWidthField);
            settings.logoMaxHeight=parseIntField(logoMaxHeightField);
        }

        else
        {
            settings.logoMaxHeight=0;
            settings.logoMaxWidth=0;
        }

        //Totales
        String before=Util.formatear(beforeDetailsArea.getText());
        String after=Util.formatear(afterDetailsArea.getText());
        String total=Util.formatear(defaultTextArea.getText());
        // Integer.parseInt reads the padded entries as decimal, so "08" is stored as 8.
        settings.detailFontSize=Integer.parseInt("" + detailSizeCombo.getSelectedItem());

        // Line spacing is tested with the same Validador.esInt call and minimum that
        // validatePositiveRange uses, and it is parsed without a fallback further down, so an
        // empty field is rejected here.
        if (!Validador.esInt(lineSpacingField.getText(),1))
        {
            message="Ingrese una cantidad correcta para interlineado.";
            UtilI.showWarning(this,message);
            return;
        }

        // Both fields left empty pass validatePositiveRange, so the next check is what makes the
        // first-line position required.
        if (validatePositiveRange(firstLinePosField,verticalDistanceField,"Posición de 1a línea del Texto en Esquina"))
            return;
        if (firstLinePosField.getText().length()==0)
        {
            message="Debe indicar la posición de la primera línea del Texto en la Esquina.";
            UtilI.showWarning(this,message);
            return;
        }

        if (validatePositiveRange(paperWidthField,paperHeightField,"Porte"))
            return;
        // Passing the same field twice turns the pair check into a single-field check: empty is
        // allowed and means paper height, anything else must pass the positive-integer test.
        if (validatePositiveRange(printAreaField,printAreaField,"Porte área impresión"))
            return;
        // An empty adjustment is accepted and stored as 0; a filled one must pass esInt within
        // -150 to 150 for X, or -200 to 200 for Y below.
        if (adjustXField.getText().length()!=0 && !Validador.esInt(adjustXField.getText(),-150,150))
        {
            message="Ingrese una cantidad correcta en el Ajuste +X.";
            UtilI.showWarning(this,message);
            return;
        }

        if (adjustYField.getText().length()!=0 && !Validador.esInt(adjustYField.getText(),-200,200))
        {
            message="Ingrese una cantidad correcta en el Ajuste +Y.";
            UtilI.showWarning(this,message);
            return;
        }

        //Otros
        settings.landscape=0;
        if (horizontalRadio.isSelected())
            settings.landscape=1;

        // 0 stands for the top-right position, matching how loadSettings reads it back; each
        // bottom option stores its own Units constant.
        settings.vendorPosition=0;
        if (vendorBottomAttRadio.isSelected())
            settings.vendorPosition=Units.BOTTOM_ATTE;
        else if (vendorBottomSignRadio.isSelected())
            settings.vendorPosition=Units.BOTTOM_SIGNATURE;
        else if (vendorBottomAttSignRadio.isSelected())
            settings.vendorPosition=Units.BOTTOM_ATTE_SIGNATURE;

        if (leftSideRadio.isSelected())
            settings.vendorOnLeft=1;
        else
            settings.vendorOnLeft=0;

        // Each of these fields passed its check above, so parseIntField meets either an empty
        // field (stored as 0) or text that Validador accepted.
        settings.paperWidth=parseIntField(paperWidthField);
        settings.paperHeight=parseIntField(paperHeightField);
        settings.adjustX=parseIntField(adjustXField);
        settings.adjustY=parseIntField(adjustYField);
        // An empty print area stores the paper height, which loadSettings then shows as an empty
        // field again. With height 279 an empty field saves 279, and "140" saves 140.
        settings.printAreaSize=printAreaField.getText().length()!=0 ? parseIntField(printAreaField) : settings.paperHeight;
        if (gridCombo.getSelectedIndex()==0)
            settings.gridLevel=0;
        else if (gridCombo.getSelectedIndex()==1)
            settings.gridLevel=TablaDoc.ESTILORAYAS_SOLO1RAYA;
        else
            settings.gridLevel=TablaDoc.ESTILORAYAS_NINGUNARAYA;

        settings.fontName=""+fontCombo.getSelectedItem();
        settings.fontSize=Integer.parseInt("" + fontSizeCombo.getSelectedItem());
        settings.uppercaseDetails=0;
        if (uppercaseCheck.isSelected())
            settings.uppercaseDetails=1;

        // The chained assignment clears all five client-data flags first, so each is 1 only if its
        // box is ticked now.
        settings.showAddress=settings.showCommune=settings.showCity=settings.showPhone=settings.showFax=0;
        if (addressCheck.isSelected())
            settings.showAddress=1;
        if (communeCheck.isSelected())
            settings.showCommune=1;
        if (cityCheck.isSelected())
            settings.showCity=1;
        if (phoneCheck.isSelected())
            settings.showPhone=1;
        if (faxCheck.isSelected())
            settings.showFax=1;
        settings.topText=text;
        settings.firstLineX=parseIntField(firstLinePosField);
        settings.firstLineY=parseIntField(verticalDistanceField);
        settings.lineSpacing=Integer.parseInt(lineSpacingField.getText());
        settings.textAfterDetails=after;
        settings.textBeforeDetails=before;
        settings.textLeftOfTotals=total;
        settings.showItemCodes=0;
        if (itemCodeCheck.isSelected())
            settings.showItemCodes=1;

        settings.showItemNumbers=0;
        if (itemNumberCheck.isSelected())
            settings.showItemNumbers=1;

        // The single-line text is stored whichever footer mode is chosen; footerSingleLine records
        // which mode is used.
        settings.footerText=singleLineField.getText();
        settings.footerSingleLine=0;
        if (singleLineRadio.isSelected())
            settings.footerSingleLine=1;

        settings.showCostCenter=costCenterCheck.isSelected() ? 1 : 0;

        // On a service error the dialog stays in mode 4 with all edits still in the controls, so
        // the user can retry Guardar or Cancelar.
        try
        {
            AppContext.CatalogService.saveSalesNoteFormat(AppContext.Session,settings);
        }
        catch(Exception e)
        {
            UtilI.showError(this,e);
            return;
        }
        // Back to read-only only after the service accepted the object.
        mode=2;
        updateControls();
    }

    // Returns false if there is no problem
    private boolean validatePositiveRange(JTextField fromField,JTextField toField,String description)
    {
        if (fromField.getText().length()==0 && toField.getText().length()==0)
            return false;
        if (Validador.esInt(fromField.getText(),1) &&
                Validador.esInt(toField.getText(),1))
            return false;
        String message="Deben haber enteros positivos en " + description;
        UtilI.showError(this,message);
        return true;
    }

    /**
     * An empty field gives 0; any other text goes straight to Integer.parseInt and would throw
     * NumberFormatException, so callers run it only on fields that were validated or are always
     * numeric.
     */
    private int parseIntField(JTextField field)
    {
        if (field.getText().length()==0)
            return 0;
        return Integer.parseInt(field.getText());
    }

    /**
     * The inverse of parseIntField for display: 0 shows as an empty field and 25 as "25", so a
     * stored 0 survives the round trip.
     */
    private void setIntField(JTextField field,int value)
    {
        if (value==0)
            field.setText("");
        else
            field.setText(""+value);
    }

    /**
     * Enables editing of the values already shown, without fetching them again.
     */
    private void onModify(ActionEvent evt)
    {
        mode=4;
        updateControls();
    }
}
