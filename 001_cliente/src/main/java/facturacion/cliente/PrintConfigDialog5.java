/*
 * Shows the production-order print configuration in a modal-capable dialog, lets the user switch
 * between a read-only view and an edit mode, and writes validated changes back through
 * AppContext.CatalogService. The constructor builds the controls, fills the font combos, loads the
 * stored PrintConfig3 into the controls and shows the window. The state field drives which
 * controls are enabled: Modificar moves to edit, Guardar validates, copies the controls into the
 * same settings object and saves, and Cancelar discards edits by reloading from the service. Item
 * listeners on the logo checkbox and the orientation radios re-run the enabling logic, and the
 * orientation radios also swap the sheet width and height fields.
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.PrintConfig3;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * Serves as its own action and item listener; each handler dispatches on the identity of the event
 * source.
 */
public class PrintConfigDialog5 extends JDialog implements ActionListener, ItemListener {
    
    // 2 = consulta, 4 = edición
    private int state = 1;
    /**
     * Loaded by loadSettings and then mutated in place by saveSettings before being passed back to
     * the service; on a failed load it keeps its previous value.
     */
    private PrintConfig3 settings = null;
    private JButton cancelButton;
    /**
     * Holds leftRadio and rightRadio so selecting one side clears the other.
     */
    private ButtonGroup sideGroup;
    private ButtonGroup alignGroup;
    private ButtonGroup boldGroup;
    private ButtonGroup borderGroup;
    private JButton saveButton;
    private JButton modifyButton;
    private JComboBox fontSizeBox;
    private JComboBox fontNameBox;
    private JCheckBox firstLineTitleBox;
    private JCheckBox showItemCodesBox;
    private JCheckBox sideLogoBox;
    private JCheckBox uppercaseBox;
    private JCheckBox centerLinesBox;
    private JCheckBox topTitleBox;
    private JLabel orientationLabel;
    private JLabel styleLabel;
    private JLabel fontSizeLabel;
    private JLabel lineSpacingLabel;
    private JLabel firstLinePosLabel;
    private JLabel adjustLabel;
    private JLabel porteLabel;
    private JPanel detailsPanel;
    private JPanel buttonPanel;
    private JPanel topTextPanel;
    private JPanel generalPanel;
    private JPanel totalsPanel;
    private JPanel defaultTextPanel;
    private JPanel beforeDetailsPanel;
    private JPanel mainPanel;
    private JPanel afterDetailsPanel;
    private JPanel topTitledPanel;
    private JPanel fontPanel;
    private JPanel sheetPanel;
    private JScrollPane beforeDetailsScroll;
    private JScrollPane afterDetailsScroll;
    private JScrollPane topTextScroll;
    private JScrollPane defaultTextScroll;
    private JTabbedPane mainTabs;
    private JTabbedPane detailTabs;
    private ButtonGroup reserveGroup;
    /**
     * Holds horizontalRadio and verticalRadio, so exactly one orientation change fires a select
     * event and the other a deselect event.
     */
    private ButtonGroup orientationGroup;
    private JRadioButton horizontalRadio;
    private JRadioButton rightRadio;
    private JRadioButton leftRadio;
    private JRadioButton verticalRadio;
    private JTextField adjustXField;
    private JTextField adjustYField;
    private JTextField lineSpacingField;
    private JTextField porteWidthField;
    private JTextField porteHeightField;
    private JTextArea afterDetailsArea;
    private JTextArea beforeDetailsArea;
    private JTextArea defaultTextArea;
    private JTextArea topTextArea;
    private JTextField firstLinePosXField;
    private JTextField firstLinePosYField;
    
    /**
     * buildUi must run first because it creates the combos filled here, and the combos must be
     * filled before loadSettings so its setSelectedItem calls have entries to match.
     */
    public PrintConfigDialog5(JFrame parent, boolean modal) {
        super(parent,modal);
        buildUi();
        // Rellenar opciones de letra
        fontNameBox.addItem("Arial");
        fontNameBox.addItem("Helvetica");
        fontNameBox.addItem("MS Sans Serif");
        fontNameBox.addItem("Tahoma");
        fontNameBox.addItem("Times New Roman");
        String cad;
        // Sizes 8 to 24 are zero-padded to two characters, for example 8 becomes "08" and 12 stays
        // "12"; loadSettings pads the stored size the same way to match, and saveSettings parses
        // "08" back to 8.
        for (int t=8;t<=24;t++) {
            cad = ""+t;
            if (t < 10) cad = "0"+cad;
            fontSizeBox.addItem(cad);
        }
        loadSettings();
        UtilI.showWindow(this);
    } 
    
    /**
     * Fetches the configuration, copies each value into its control and only then enters view mode
     * (state 2).
     */
    private void loadSettings() {
        try {
            settings = AppContext.CatalogService.loadOrderPrintConfig(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this,e);
            // On failure the state is left as it was. At startup it is 1, which matches neither 2
            // nor 4, so every control including Modificar ends up disabled. After a Cancelar it
            // stays 4 and editing remains open.
            refreshEnabledState();
            return;
        }
        
        topTextArea.setText(Util.toDisplayText(settings.topText));
        // writeIntField shows 0 as an empty field, and readIntField turns empty back into 0 on
        // save.
        writeIntField(firstLinePosXField,settings.firstLineX);
        writeIntField(firstLinePosYField,settings.firstLineY);
        // Line spacing is written with plain concatenation, so a stored 0 shows as "0" rather than
        // empty.
        lineSpacingField.setText(""+settings.lineSpacing);
        topTitleBox.setSelected(settings.topFirstLineTitle==1);
        centerLinesBox.setSelected(settings.centerTopLines==1);
        sideLogoBox.setSelected(settings.logoBeside==1);
        // Left is selected first so the side group always has a selection; rightRadio then
        // overrides it only when logoOnRight is 1.
        leftRadio.setSelected(true);
        rightRadio.setSelected(settings.logoOnRight==1);
        beforeDetailsArea.setText(Util.toDisplayText(settings.textBeforeDetails));
        afterDetailsArea.setText(Util.toDisplayText(settings.textAfterDetails));
        defaultTextArea.setText(Util.toDisplayText(settings.textLeftOfTotals));
        showItemCodesBox.setSelected(settings.showItemCodes==1);
        firstLineTitleBox.setSelected(settings.totalsFirstLineTitle==1);
        // Selecting a radio fires itemStateChanged, which swaps the porte fields and puts 216 in
        // one of them. The porte fields are written only after this, so the stored values replace
        // whatever the swap left.
        if (settings.horizontal==1) horizontalRadio.setSelected(true);
        else verticalRadio.setSelected(true);
        porteWidthField.setText(""+settings.porteWidth);
        porteHeightField.setText(""+settings.porteHeight);
        writeIntField(adjustXField,settings.adjustX);
        writeIntField(adjustYField,settings.adjustY);
        fontNameBox.setSelectedItem(settings.fontName);
        // Pads sizes below 10 to match the "08"-style combo entries, e.g. 9 is looked up as "09".
        if (settings.fontSize<10) fontSizeBox.setSelectedItem("0"+settings.fontSize);
        else fontSizeBox.setSelectedItem(""+settings.fontSize);
        uppercaseBox.setSelected(settings.uppercaseDetails==1);
        
        // View mode is entered only after every control holds the loaded values.
        state = 2;
        refreshEnabledState();
    }
    
    /**
     * Derives every enabled and editable flag from state, plus the logo checkbox and the
     * orientation radios. It is called after each state change and from the item listeners.
     */
    private void refreshEnabledState() {
        fontNameBox.setEnabled(state==4);
        fontSizeBox.setEnabled(state==4);
        showItemCodesBox.setEnabled(state==4);
        topTextArea.setEditable(state==4);
        firstLinePosXField.setEditable(state==4);
        firstLinePosYField.setEditable(state==4);
        lineSpacingField.setEditable(state==4);
        topTitleBox.setEnabled(state==4);
        centerLinesBox.setEnabled(state==4);
        sideLogoBox.setEnabled(state==4);
        // The side choice is usable only in edit mode and only while the side-logo box is ticked.
        leftRadio.setEnabled(sideLogoBox.isSelected() && state==4);
        rightRadio.setEnabled(sideLogoBox.isSelected() && state==4);
        beforeDetailsArea.setEditable(state==4);
        afterDetailsArea.setEditable(state==4);
        defaultTextArea.setEditable(state==4);
        firstLineTitleBox.setEnabled(state==4);
        uppercaseBox.setEnabled(state==4);
        horizontalRadio.setEnabled(state==4);
        verticalRadio.setEnabled(state==4);
        // Only the long side of the sheet is editable. In horizontal mode the width is editable
        // and the height holds the fixed 216. In vertical mode it is the reverse.
        porteWidthField.setEditable(state==4 && horizontalRadio.isSelected());
        porteHeightField.setEditable(state==4 && verticalRadio.isSelected());
        adjustXField.setEditable(state==4);
        adjustYField.setEditable(state==4);
        // Modificar works only in view mode, and Guardar and Cancelar only in edit mode; in state
        // 1 all three are disabled.
        modifyButton.setEnabled(state==2);
        saveButton.setEnabled(state==4);
        cancelButton.setEnabled(state==4);
    }
    
    /**
     * Creates every component, then places them with absolute (x, y, width, height) constraints
     * into three tabs and registers this dialog as listener on the logo checkbox, the orientation
     * radios and the three buttons. Because the listeners are attached here, the setSelected calls
     * in loadSettings already trigger them.
     */
    private void buildUi() {
        // Create any ButtonGroups
        alignGroup = new ButtonGroup();
        reserveGroup = new ButtonGroup();
        orientationGroup = new ButtonGroup();
        boldGroup = new ButtonGroup();
        borderGroup = new ButtonGroup();
        sideGroup = new ButtonGroup();

        // Create top level panel to hold all components
        mainPanel = new JPanel();

        // Create tabbed pane
        mainTabs = new JTabbedPane();

        // Top text panel
        topTextPanel = new JPanel();
        topTitledPanel = new JPanel();
        topTextScroll = new JScrollPane();
        topTextArea = new JTextArea();

        lineSpacingField = new JTextField();

        firstLinePosYField = new JTextField();
        firstLinePosLabel = new JLabel();
        lineSpacingLabel = new JLabel();
        firstLinePosXField = new JTextField();
        fontSizeBox = new JComboBox();
        fontSizeLabel = new JLabel();
        topTitleBox = new JCheckBox();
        centerLinesBox = new JCheckBox();
        sideLogoBox = new JCheckBox();
        leftRadio = new JRadioButton();
        rightRadio = new JRadioButton();

        // Detalles y Totales
        detailsPanel = new JPanel();
        detailTabs = new JTabbedPane();
        beforeDetailsPanel = new JPanel();
        beforeDetailsScroll = new JScrollPane();
        beforeDetailsArea = new JTextArea();
        afterDetailsPanel = new JPanel();
        afterDetailsScroll = new JScrollPane();
        afterDetailsArea = new JTextArea();
        totalsPanel = new JPanel();
        defaultTextPanel = new JPanel();
        defaultTextScroll = new JScrollPane();
        defaultTextArea = new JTextArea();
        firstLineTitleBox = new JCheckBox();
        uppercaseBox = new JCheckBox();
        showItemCodesBox = new JCheckBox();

        // Paneles de configuraciones generales
        generalPanel = new JPanel();
        fontPanel = new JPanel();
        styleLabel = new JLabel();
        fontNameBox = new JComboBox();
        sheetPanel = new JPanel();
        porteLabel = new JLabel();
        porteWidthField = new JTextField();
        porteHeightField = new JTextField();
        adjustLabel = new JLabel();
        adjustXField = new JTextField();
        adjustYField = new JTextField();
        horizontalRadio = new JRadioButton();
        verticalRadio = new JRadioButton();
        orientationLabel = new JLabel();

        // Panel de botones
        buttonPanel = new JPanel();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // AbsoluteConstraints with -1 for width or height uses the component's preferred size on
        // that axis.
        getContentPane().setLayout(new AbsoluteLayout());
        // Closing the window disposes the dialog without saving any pending edits.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Órdenes de Producción");
        mainPanel.setLayout(new AbsoluteLayout());
        
        // Controls in the top text tab
        topTextPanel.setLayout(new AbsoluteLayout());
        topTitledPanel.setLayout(new BorderLayout());
        topTitledPanel.setBorder(BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
        topTextArea.setFont(new Font("Courier", 0, 12));
        topTextArea.setLineWrap(true);
        topTextScroll.setViewportView(topTextArea);

        topTitledPanel.add(topTextScroll, BorderLayout.CENTER);

        topTextPanel.add(topTitledPanel, new AbsoluteConstraints(9, 27, 549, 180));

        lineSpacingField.setHorizontalAlignment(SwingConstants.RIGHT);
        topTextPanel.add(lineSpacingField, new AbsoluteConstraints(288, 288, 54, -1));

        firstLinePosYField.setHorizontalAlignment(SwingConstants.RIGHT);
        topTextPanel.add(firstLinePosYField, new AbsoluteConstraints(288, 261, 54, -1));

        firstLinePosLabel.setText("Posición inicio 1a línea(en mm)");
        topTextPanel.add(firstLinePosLabel, new AbsoluteConstraints(27, 261, -1, -1));

        lineSpacingLabel.setText("Distancia vertical entre línea y línea");
        topTextPanel.add(lineSpacingLabel, new AbsoluteConstraints(27, 288, -1, -1));

        firstLinePosXField.setHorizontalAlignment(SwingConstants.RIGHT);
        topTextPanel.add(firstLinePosXField, new AbsoluteConstraints(225, 261, 54, -1));

        topTextPanel.add(fontSizeBox, new AbsoluteConstraints(225, 234, 54, -1));

        fontSizeLabel.setText("Tamaño de letra");
        topTextPanel.add(fontSizeLabel, new AbsoluteConstraints(27, 234, -1, -1));

        topTitleBox.setText("Primera línea es título (irá más grande y en negritas)");
        topTitleBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        topTitleBox.setMargin(new Insets(0, 0, 0, 0));
        topTextPanel.add(topTitleBox, new AbsoluteConstraints(9, 315, -1, -1));

        centerLinesBox.setText("Centrar las líneas del texto entre sí");
        centerLinesBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        centerLinesBox.setMargin(new Insets(0, 0, 0, 0));
        topTextPanel.add(centerLinesBox, new AbsoluteConstraints(9, 342, -1, -1));

        sideLogoBox.setText("Si hay logo, imprimirlo al costado:");
        sideLogoBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sideLogoBox.setMargin(new Insets(0, 0, 0, 0));
        // Toggling the checkbox re-runs refreshEnabledState so the left/right radios follow it.
        sideLogoBox.addItemListener(this);
        topTextPanel.add(sideLogoBox, new AbsoluteConstraints(9, 369, -1, -1));

        sideGroup.add(leftRadio);
        leftRadio.setText("izquierdo");
        leftRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        leftRadio.setMargin(new Insets(0, 0, 0, 0));
        topTextPanel.add(leftRadio, new AbsoluteConstraints(225, 369, -1, -1));

        sideGroup.add(rightRadio);
        rightRadio.setText("derecho");
        rightRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rightRadio.setMargin(new Insets(0, 0, 0, 0));
        topTextPanel.add(rightRadio, new AbsoluteConstraints(297, 369, -1, -1));

        mainTabs.addTab("Texto Parte Superior", topTextPanel);

        // Panel in Detalles y Totales tab
        detailsPanel.setLayout(new AbsoluteLayout());
        // beforeDetailsPanel in detailTabs
        beforeDetailsPanel.setLayout(new BorderLayout());

        beforeDetailsArea.setFont(new Font("Courier", 0, 12));
        beforeDetailsArea.setLineWrap(true);
        beforeDetailsScroll.setViewportView(beforeDetailsArea);

        beforeDetailsPanel.add(beforeDetailsScroll, BorderLayout.CENTER);

        detailTabs.addTab("ANTES de Detalles", beforeDetailsPanel);

        // afterDetailsPanel in detailTabs
        afterDetailsPanel.setLayout(new BorderLayout());

        afterDetailsArea.setFont(new Font("Courier", 0, 12));
        afterDetailsArea.setLineWrap(true);
        afterDetailsScroll.setViewportView(afterDetailsArea);

        afterDetailsPanel.add(afterDetailsScroll, BorderLayout.CENTER);

        detailTabs.addTab("DESPUÉS de Detalles y Totales", afterDetailsPanel);

        totalsPanel.setLayout(new AbsoluteLayout());
        defaultTextPanel.setLayout(new BorderLayout());
        defaultTextPanel.setBorder(BorderFactory.createTitledBorder("Texto por defecto"));
        defaultTextArea.setFont(new Font("Courier", 0, 12));
        defaultTextArea.setLineWrap(true);
        defaultTextScroll.setViewportView(defaultTextArea);

        defaultTextPanel.add(defaultTextScroll, BorderLayout.CENTER);

        totalsPanel.add(defaultTextPanel, new AbsoluteConstraints(0, 9, 495, 126));

        firstLineTitleBox.setText("Primera línea del texto es Título");
        totalsPanel.add(firstLineTitleBox, new AbsoluteConstraints(9, 153, -1, -1));

        detailTabs.addTab("A la IZQUIERDA de Totales", totalsPanel);

        detailsPanel.add(detailTabs, new AbsoluteConstraints(27, 45, 504, 225));

        uppercaseBox.setText("Imprimir los detalles en MAYÚSCULAS");
        detailsPanel.add(uppercaseBox, new AbsoluteConstraints(27, 288, -1, -1));

        showItemCodesBox.setText("Mostrar columna con los CÓDIGOS de ÍTEMS");
        detailsPanel.add(showItemCodesBox, new AbsoluteConstraints(27, 315, -1, -1));

        mainTabs.addTab("Detalles y Totales", detailsPanel);

        // Create controls in the generalPanel
        generalPanel.setLayout(new AbsoluteLayout());
        fontPanel.setLayout(new AbsoluteLayout());
        fontPanel.setBorder(BorderFactory.createTitledBorder(null, "Tipo de Letra en el documento", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        styleLabel.setText("Estilo");
        fontPanel.add(styleLabel, new AbsoluteConstraints(36, 27, -1, -1));

        fontPanel.add(fontNameBox, new AbsoluteConstraints(108, 27, 171, -1));

        generalPanel.add(fontPanel, new AbsoluteConstraints(117, 252, 324, 63));

        sheetPanel.setLayout(new AbsoluteLayout());
        sheetPanel.setBorder(BorderFactory.createTitledBorder("Hoja"));
        porteLabel.setText("Porte (mm)");
        sheetPanel.add(porteLabel, new AbsoluteConstraints(27, 90, -1, -1));

        porteWidthField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetPanel.add(porteWidthField, new AbsoluteConstraints(108, 90, 45, -1));

        porteHeightField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetPanel.add(porteHeightField, new AbsoluteConstraints(162, 90, 45, -1));

        adjustLabel.setText("Ajuste X, Y");
        sheetPanel.add(adjustLabel, new AbsoluteConstraints(27, 117, -1, -1));

        adjustXField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetPanel.add(adjustXField, new AbsoluteConstraints(108, 117, 45, -1));

        adjustYField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetPanel.add(adjustYField, new AbsoluteConstraints(162, 117, 45, -1));

        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        // Both radios are listened to because a change fires a deselect on one and a select on the
        // other; only the selected one swaps the porte values.
        horizontalRadio.addItemListener(this);
        sheetPanel.add(horizontalRadio, new AbsoluteConstraints(126, 54, -1, -1));

        orientationGroup.add(verticalRadio);
        verticalRadio.setText("Vertical");
        verticalRadio.addItemListener(this);
        sheetPanel.add(verticalRadio, new AbsoluteConstraints(54, 54, -1, -1));

        orientationLabel.setText("Imprimir en Orientación :");
        sheetPanel.add(orientationLabel, new AbsoluteConstraints(27, 27, -1, -1));

        generalPanel.add(sheetPanel, new AbsoluteConstraints(153, 54, 243, 153));

        mainTabs.addTab("General", generalPanel);

        // Panel de botones
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        
        // Agregar panel al panel principal
        mainPanel.add(mainTabs, new AbsoluteConstraints(9, 9, 567, 441));
        mainPanel.add(buttonPanel, new AbsoluteConstraints(171, 459, 405, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 585, 495));
        // Sizes the dialog to the preferred size of its content, i.e. the 585 by 495 bounds given
        // to mainPanel.
        pack();
    }
    
    /**
     * Dispatches by object identity of the source to the modify, save or cancel handler.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource()==modifyButton) onModifyClicked(e);
        else if(e.getSource()==saveButton) saveSettings(e);
        else if(e.getSource()==cancelButton) onCancelClicked(e);
    }
    
    /**
     * Dispatches item events from the logo checkbox and the two orientation radios; other sources
     * are ignored.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource()==sideLogoBox) onLogoToggled(e);
        else if (e.getSource()==horizontalRadio) onHorizontalSelected(e);
        else if (e.getSource()==verticalRadio) onVerticalSelected(e);
    }
    
    private void onLogoToggled(ItemEvent e) {
        refreshEnabledState();
    }
    
    /**
     * The swap runs only when this radio became selected, since a deselect event also arrives
     * here. For example, horizontal with width 279 and height 216 becomes width "216" and height
     * "279". The enabling is refreshed either way.
     */
    private void onVerticalSelected(ItemEvent e) {
        // Intercambiar ancho y alto del porte, dejando 216 mm en el lado corto
        if (verticalRadio.isSelected()) {
            String temp = porteWidthField.getText();
            porteWidthField.setText("216");
            porteHeightField.setText(temp);
        }
        refreshEnabledState();
    }
    
    /**
     * Mirror of onVerticalSelected: the old height text moves to the width and the height becomes
     * 216, e.g. width 216 and height 279 becomes width "279" and height "216".
     */
    private void onHorizontalSelected(ItemEvent e) {
        // Intercambiar ancho y alto del porte, dejando 216 mm en el lado corto
        if (horizontalRadio.isSelected()) {
            String temp = porteHeightField.getText();
            porteHeightField.setText("216");
            porteWidthField.setText(temp);
        }
        refreshEnabledState();
    }
    
    /**
     * Discards edits by re-fetching from the service; loadSettings returns to view mode only if
     * the fetch succeeds.
     */
    private void onCancelClicked(ActionEvent e) {
        loadSettings();
    }
    
    /**
     * Validates the text fields, copies every control into settings and saves. The state returns
     * to 2 only when the service call succeeds; any failed check or save leaves edit mode open.
     */
    private void saveSettings(ActionEvent e) {
        // Called before any control is read.
        UtilI.commitEdits(this);
        String topText = Util.formatear(topTextArea.getText());
        // These flags go into settings before validation, so an early return below leaves them
        // changed in memory, though nothing reaches the service until the save call.
        settings.topFirstLineTitle = 0;
        if (topTitleBox.isSelected()) settings.topFirstLineTitle = 1;
        settings.centerTopLines = 0;
        if (centerLinesBox.isSelected()) settings.centerTopLines = 1;
        settings.logoBeside = 0;
        if (sideLogoBox.isSelected()) settings.logoBeside = 1;
        settings.logoOnRight = 0;
        if (rightRadio.isSelected()) settings.logoOnRight = 1;
        
        String beforeDetails = Util.formatear(beforeDetailsArea.getText());
        String afterDetails = Util.formatear(afterDetailsArea.getText());
        String defaultText = Util.formatear(defaultTextArea.getText());
        
        // Line spacing is parsed below with Integer.parseInt and no empty check, so this test has
        // to pass first.
        if (!Validador.esInt(lineSpacingField.getText(),1)) {
            UtilI.showWarning(this,"Ingrese una cantidad correcta para interlineado.");
            return;
        }
        
        // checkPositivePair lets two empty fields through, so the separate emptiness test on X is
        // what rejects a missing first-line position.
        if (checkPositivePair(firstLinePosXField,firstLinePosYField,"Posición de 1a línea del Texto en Esquina")) return;
        if (firstLinePosXField.getText().length()==0) {
            UtilI.showWarning(this,"Debe indicar la posición de la primera línea del Texto en la Esquina.");
            return;
        }
        
        // Width and height may both be left empty, in which case readIntField stores 0 for each.
        if (checkPositivePair(porteWidthField,porteHeightField,"Porte")) return;
        
        // The adjustments are optional. An empty field skips the range check and is stored as 0.
        // Otherwise X is checked against -150 to 150 and Y against -200 to 200.
        if (adjustXField.getText().length()!=0
        && !Validador.esInt(adjustXField.getText(),-150,150)) {
            UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +X.");
            return;
        }
        
        if (adjustYField.getText().length()!=0
        && !Validador.esInt(adjustYField.getText(),-200,200)) {
            UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +Y.");
            return;
        }
        
        // All checks have passed here, so the parses below run on fields that were validated or
        // are empty.
        settings.horizontal = 0;
        if (horizontalRadio.isSelected()) settings.horizontal = 1;
        settings.porteWidth = readIntField(porteWidthField);
        settings.porteHeight = readIntField(porteHeightField);
        settings.adjustX = readIntField(adjustXField);
        settings.adjustY = readIntField(adjustYField);
        settings.fontName = ""+fontNameBox.getSelectedItem();
        // The combo holds zero-padded text, and parseInt reads "08" as 8.
        settings.fontSize = Integer.parseInt(""+fontSizeBox.getSelectedItem());
        settings.uppercaseDetails = 0;
        if (uppercaseBox.isSelected()) settings.uppercaseDetails = 1;
        
        settings.topText = topText;
        settings.firstLineX = readIntField(firstLinePosXField);
        settings.firstLineY = readIntField(firstLinePosYField);
        settings.lineSpacing = Integer.parseInt(lineSpacingField.getText());
        settings.textAfterDetails = afterDetails;
        settings.textBeforeDetails = beforeDetails;
        settings.textLeftOfTotals = defaultText;
        settings.totalsFirstLineTitle = 0;
        if (firstLineTitleBox.isSelected()) settings.totalsFirstLineTitle = 1;
        settings.showItemCodes = 0;
        if (showItemCodesBox.isSelected()) settings.showItemCodes = 1;
        
        // On failure the dialog stays in edit mode with the user's values still in the controls,
        // so Guardar can be retried or Cancelar pressed.
        try {
            AppContext.CatalogService.saveOrderPrintConfig(AppContext.Session, settings);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        
        state = 2;
        refreshEnabledState();
    }
    
    /**
     * Returns true when the pair is rejected, after showing a message built from desc; callers
     * return at once on true. The pair is accepted when both fields are empty or both pass
     * Validador.esInt with 1.
     */
    private boolean checkPositivePair(JTextField field1, JTextField field2, String desc) {
        if (field1.getText().length()==0
        && field2.getText().length()==0) return false;
        if (Validador.esInt(field1.getText(),1)
        && Validador.esInt(field2.getText(),1)) return false;
        UtilI.showMessage(this,"Deben haber enteros positivos en "+desc);
        return true;
    }
    
    /**
     * Inverse of writeIntField: an empty field reads as 0. Non-empty text is parsed without its
     * own check, so callers validate first.
     */
    private int readIntField(JTextField field) {
        if (field.getText().length()==0)
            return 0;
        return Integer.parseInt(field.getText());
    }
    
    /**
     * Displays 0 as an empty field so optional values look unset.
     */
    private void writeIntField(JTextField field, int value) {
        if (value==0) field.setText("");
        else field.setText(""+value);
    }
    
    /**
     * Only switches to edit mode; the controls keep the values already loaded.
     */
    private void onModifyClicked(ActionEvent e) {
        state = 4;
        refreshEnabledState();
    }
    
}
