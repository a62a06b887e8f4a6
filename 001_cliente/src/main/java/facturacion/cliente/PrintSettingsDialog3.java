/*
 * Dialog that fetches a PrintConfig5 through AppContext.CatalogService.getPaymentPrintConfig,
 * spreads its fields over four tabs of text fields, combos, radios and two read-only tables, and
 * writes the edited values back through savePaymentPrintConfig. Every handler shares the loaded
 * object in printConfig and edits it in place. The integer mode decides which controls are live: 1
 * before a successful load, 2 for viewing, 4 for editing. Modificar moves 2 to 4. Guardar
 * validates, copies the fields into printConfig and returns to 2. Cancelar reloads from the
 * service, discarding unsaved edits.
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
import javax.swing.JFrame;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.PrintConfig5;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PrintSettingsDialog3 extends javax.swing.JDialog implements ActionListener, ItemListener 
{
    /**
     * mode only ever holds 1, 2 or 4 here, and updateEnabledState compares only against 2 and 4,
     * so mode 1 leaves every editing control and all three action buttons disabled. printConfig
     * stays null until the first successful load. The handlers that read it (onEditFooter,
     * onEditSignatures, onSave) are reachable only through buttons enabled in mode 4. Mode 4 can
     * only follow mode 2, which is set only after a load or save succeeded.
     */
    private int mode = 1; private PrintConfig5 printConfig = null;
    
    private javax.swing.JButton cancelButton;
    /**
     * Sits on the footer tab and opens the editor for printConfig.footerItems; it is enabled only
     * while editing and while the series-of-items radio is chosen.
     */
    private javax.swing.JButton headerItemsButton;
    private javax.swing.JButton signaturesButton;
    private javax.swing.ButtonGroup posGroup;
    private javax.swing.ButtonGroup pieGroup;
    private javax.swing.ButtonGroup modalityGroup;
    private javax.swing.ButtonGroup copiesGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton modifyButton;
    /**
     * Its three indices map to printConfig.gridStyle: index 0 to 0, index 1 to
     * TablaDoc.ESTILORAYAS_SOLO1RAYA, index 2 to TablaDoc.ESTILORAYAS_NINGUNARAYA.
     */
    private javax.swing.JComboBox densityCombo;
    private javax.swing.JComboBox textSizeCombo;
    private javax.swing.JComboBox fontSizeCombo;
    private javax.swing.JComboBox fontFaceCombo;
    private javax.swing.JCheckBox uppercaseCheck;
    private javax.swing.JCheckBox centerCheck;
    private javax.swing.JCheckBox titleCheck;
    private javax.swing.JLabel orientationLabel;
    private javax.swing.JLabel singleLineHintLabel;
    private javax.swing.JLabel modalityLabel;
    private javax.swing.JLabel singleLineLabel;
    private javax.swing.JLabel copiesLabel;
    private javax.swing.JLabel fontTypeLabel;
    private javax.swing.JLabel fontSizeLabel;
    private javax.swing.JLabel printAreaLabel;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JLabel gridLabel;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JLabel textSizeLabel;
    private javax.swing.JLabel lineSpacingLabel;
    private javax.swing.JLabel firstLineLabel;
    private javax.swing.JLabel adjustLabel;
    private javax.swing.JLabel paperLabel;
    private javax.swing.JPanel footerPanel;
    private javax.swing.JPanel footerItemsPanel;
    private javax.swing.JPanel footerButtonPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JPanel signaturesPanel;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JPanel signaturesTablePanel;
    private javax.swing.JPanel signaturesButtonPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel headerTextPanel;
    private javax.swing.JPanel styleBorderPanel;
    private javax.swing.JPanel paperPanel;
    private javax.swing.JScrollPane footerScroll;
    private javax.swing.JScrollPane headerScroll;
    private javax.swing.JScrollPane signaturesScroll;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.ButtonGroup styleGroup;
    private javax.swing.ButtonGroup orientationGroup;
    private javax.swing.JRadioButton horizontalRadio;
    private javax.swing.JRadioButton singleLineRadio;
    private javax.swing.JRadioButton itemsRadio;
    private javax.swing.JRadioButton verticalRadio;
    private javax.swing.JTable footerTable;
    private javax.swing.JTable signaturesTable;
    private javax.swing.JTextField adjustXField;
    private javax.swing.JTextField adjustYField;
    private javax.swing.JTextField copiesField;
    private javax.swing.JTextField lineSpacingField;
    private javax.swing.JTextField paperLengthField;
    private javax.swing.JTextField paperWidthField;
    /**
     * Holds printConfig.footerText and is editable only when editing with the single-line radio
     * chosen, yet its text is saved whichever radio is selected.
     */
    private javax.swing.JTextField singleLineField;
    private javax.swing.JTextArea headerTextArea;
    private javax.swing.JTextField firstLineXField;
    private javax.swing.JTextField firstLineYField;
    /**
     * Left blank when the stored print-area size equals the paper width; a blank field is saved
     * back as the paper width.
     */
    private javax.swing.JTextField printAreaField;
    
    public PrintSettingsDialog3(JFrame parent, boolean modal)
    {
        super(parent, modal);
        // Must run first, because every later statement and loadSettings use the controls it
        // creates.
        initComponents();
        // The uppercase option is hidden, yet loadSettings still sets it and onSave still copies
        // its state into printConfig.upperCase, so a stored value passes through a save unchanged.
        uppercaseCheck.setVisible(false);
                
        // The font names are added before loadSettings so that
        // setSelectedItem(printConfig.fontName) can match one. A name outside these four is
        // ignored by the non-editable combo, leaving the first added entry selected, and that
        // entry is what onSave then stores.
        fontFaceCombo.addItem ("Helvetica");
        fontFaceCombo.addItem ("MS Sans Serif");
        fontFaceCombo.addItem ("Tahoma");
        fontFaceCombo.addItem ("Times New Roman");
        
        String s;
        
        // Builds the 17 sizes 8 through 24 as two-digit strings, e.g. k = 8 gives "08" and k = 12
        // gives "12". loadSettings applies the same zero padding when selecting
        // printConfig.headerFontSize.
        for (int k=8; k<=24; k++) 
        {
            s= k + ""; if (k < 10) s= "0" + s;
            textSizeCombo.addItem (s);
        }
            
        // On success this fills the controls and switches to mode 2; on failure the dialog still
        // opens, in mode 1 with all editing disabled.
        loadSettings();
        
        UtilI.showWindow(this);        
    }
    
    /**
     * Fetches a fresh PrintConfig5 and copies each field into its control; it serves both the
     * first display and Cancelar.
     */
    private void loadSettings  ()
    {        
        // On an exception the assignment never happens, so printConfig keeps its previous object
        // and mode stays as it was: null and 1 at startup, or the last loaded object and 4 when
        // called from Cancelar.
        try
        { printConfig = AppContext.CatalogService.getPaymentPrintConfig(AppContext.Session);                    }
        catch (Exception ex)
        { UtilI.showError(this, ex); updateEnabledState(); return; }
                        
        headerTextArea.setText (Util.toDisplayText(printConfig.headerText));
        
        // setIntField shows 0 as an empty field, so a stored position of 0 appears blank, and
        // parseFieldInt turns the blank back into 0 on save.
        setIntField (firstLineXField, printConfig.firstLineX);
        setIntField (firstLineYField, printConfig.firstLineY);
        
        // Unlike the positions, line spacing goes through plain concatenation, so 0 shows as "0".
        lineSpacingField.setText (""+ printConfig.lineSpacing);
        
        // The flags are stored as ints and only 1 checks the box. On save an unchecked box writes
        // 0, so a stored 2 would come back as 0.
        titleCheck.setSelected  (printConfig.firstLineTitle == 1);        
        centerCheck.setSelected (printConfig.centerLines == 1);
        
        // Pads to two digits to match the combo entries "08" to "11", e.g. 9 selects "09". A size
        // outside that list leaves the current selection unchanged, because the combo is not
        // editable.
        if (printConfig.fontSize < 10) fontSizeCombo.setSelectedItem ("0" + printConfig.fontSize);
                       else     fontSizeCombo.setSelectedItem ("" + printConfig.fontSize);
                
        singleLineField.setText (printConfig.footerText);
        
        // When this changes the selection, itemStateChanged calls updateEnabledState with the
        // current mode. The single-line field and the items button then follow the radio at once.
        if (printConfig.footerSingleLine == 1) singleLineRadio.setSelected (true);        
                       else    itemsRadio.setSelected (true);
        
        // When this changes the selection it fires onHorizontalChanged or onVerticalChanged, which
        // swap the paper length and width fields and insert 216. The paper fields are filled
        // further down, so the stored sizes overwrite that swap.
        if (printConfig.horizontal == 1) horizontalRadio.setSelected (true); 
                       else     verticalRadio.setSelected   (true);
        
        // Clearing first keeps a reload from showing an earlier value. The size is shown only when
        // it differs from the paper width: width 216 with area 140 shows "140", while area 216
        // stays blank.
        printAreaField.setText ("");        
        if (printConfig.paperWidth != printConfig.printAreaSize) printAreaField.setText (""+ printConfig.printAreaSize);
            
        // Any stored gridStyle other than 0 and TablaDoc.ESTILORAYAS_SOLO1RAYA lands on index 2,
        // which onSave writes back as TablaDoc.ESTILORAYAS_NINGUNARAYA.
        if      (printConfig.gridStyle == 0)
		         densityCombo.setSelectedIndex (0);
        else if (printConfig.gridStyle == TablaDoc.ESTILORAYAS_SOLO1RAYA)
		         densityCombo.setSelectedIndex (1);
        else
                 densityCombo.setSelectedIndex (2);
        
        // Must follow the orientation radio selection above, whose item handler rewrites these two
        // fields.
        paperLengthField.setText (""+ printConfig.paperLength);
        paperWidthField.setText  (""+ printConfig.paperWidth);
        
        setIntField (adjustXField, printConfig.adjustX);
        setIntField (adjustYField, printConfig.adjustY);
                        
        fontFaceCombo.setSelectedItem (printConfig.fontName);
        
        // Same two-digit padding as the list built in the constructor, e.g. 8 selects "08"; a size
        // outside 8 to 24 leaves the selection unchanged.
        if (printConfig.headerFontSize < 10) textSizeCombo.setSelectedItem ("0" + printConfig.headerFontSize);
                           else textSizeCombo.setSelectedItem ("" + printConfig.headerFontSize);
                        
        uppercaseCheck.setSelected  (printConfig.upperCase == 1);        
                        
        copiesField.setText (printConfig.copiesText);
                        
        // The two tables are rebuilt from printConfig's vectors here and again after each editor
        // dialog returns.
        fillFooterTable();        
        fillSignaturesTable();
                
        // Reached only when the fetch succeeded; this and onSave are the only places that enter
        // viewing mode.
        mode= 2;        
        updateEnabledState();        
    } 
    
    /**
     * Turns printConfig.footerItems into table rows, each EtiqCont giving a row of etiqueta then
     * contenido. The Informe with two headers goes to UtilI.fillTable with column widths 35 and
     * 65. An empty vector yields an Informe with no rows.
     */
    private void fillFooterTable()
    {
        Informe reportData= new Informe (new String[] {"Etiqueta", "Contenido"});
        EtiqCont item;
        Vector usuario,anotacion;
        
        // Each element is cast to EtiqCont, so the vector must hold only that type; anything else
        // throws ClassCastException.
        for (int k=0; k<printConfig.footerItems.size(); k++)
        { item= (EtiqCont) printConfig.footerItems.elementAt(k);
            
          usuario= new Vector();
          usuario.add (item.etiqueta);
          usuario.add (item.contenido);
          // anotacion is the same Vector object as usuario, not a copy. A new Vector is created on
          // every pass, so no two rows share storage.
          anotacion= usuario; 
          reportData.agregarFila(anotacion);
        } 
        
        int columnWidths[]= {35,65};
        UtilI.fillTable (footerTable, columnWidths, reportData);
    }
    
    /**
     * Same row building as fillFooterTable, but over printConfig.signatures, with headers Nombre
     * and Cargo and widths 50 and 50.
     */
    private void fillSignaturesTable()
    {
        Informe reportData= new Informe (new String[] {"Nombre", "Cargo"});
        EtiqCont item;
        Vector usuario,anotacion;
        
        for (int k=0; k<printConfig.signatures.size(); k++)
        { item= (EtiqCont) printConfig.signatures.elementAt(k);
            
          usuario= new Vector();
          usuario.add (item.etiqueta);
          usuario.add (item.contenido);
          anotacion= usuario; 
          reportData.agregarFila(anotacion);
        } 
        
        int columnWidths[]= {50,50};
        UtilI.fillTable (signaturesTable, columnWidths, reportData);
    }
    
    /**
     * The single place that maps mode and radio state to control state. Every editable control
     * follows mode == 4 and Modificar is the only control live in mode 2, so nothing is usable in
     * mode 1.
     */
    private void updateEnabledState()
    {
        fontFaceCombo.setEnabled (mode == 4);
        textSizeCombo.setEnabled (mode == 4);
        uppercaseCheck.setEnabled(mode == 4);
        
        headerTextArea.setEditable (mode == 4);
        firstLineXField.setEditable(mode == 4);
        firstLineYField.setEditable(mode == 4);
        lineSpacingField.setEditable(mode == 4);
        titleCheck.setEnabled    (mode == 4);
        centerCheck.setEnabled   (mode == 4);
        fontSizeCombo.setEnabled (mode == 4);
        
        itemsRadio.setEnabled     (mode == 4);
        singleLineRadio.setEnabled(mode == 4);
        
        // Needs both editing mode and the items radio, so choosing the single-line modality
        // disables the footer item editor even while editing.
        headerItemsButton.setEnabled (mode == 4 && itemsRadio.isSelected());
        signaturesButton.setEnabled  (mode == 4);
        
        // Mirrors the items button rule: the single footer line is editable only when its modality
        // is chosen.
        singleLineField.setEditable (mode == 4 && singleLineRadio.isSelected());
        
        horizontalRadio.setEnabled(mode == 4);
        verticalRadio.setEnabled  (mode == 4);
        
        printAreaField.setEditable (mode == 4);
                
        densityCombo.setEnabled(mode == 4);
        
        paperLengthField.setEditable(mode == 4);
        paperWidthField.setEditable(mode == 4);
        
        adjustXField.setEditable (mode == 4);
        adjustYField.setEditable(mode == 4);
        copiesField.setEditable (mode == 4);
        
        // Modificar and the Guardar/Cancelar pair are never enabled together, since one needs mode
        // 2 and the others mode 4.
        modifyButton.setEnabled  (mode == 2);
        saveButton.setEnabled    (mode == 4);
        cancelButton.setEnabled  (mode == 4);
    }
                    
    /**
     * Builds the control tree with absolute positions: four tabs inside mainPanel, with the action
     * button row below them. It registers this dialog as listener on the five buttons and four
     * radios that the dispatch methods handle. textSizeCombo and fontFaceCombo are left empty here
     * and filled in the constructor.
     */
    private void initComponents()
    {
        posGroup = new javax.swing.ButtonGroup();
        copiesGroup = new javax.swing.ButtonGroup();
        styleGroup = new javax.swing.ButtonGroup();
        modalityGroup = new javax.swing.ButtonGroup();
        pieGroup = new javax.swing.ButtonGroup();
        orientationGroup = new javax.swing.ButtonGroup();
        
        mainPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        headerPanel = new javax.swing.JPanel();
        headerTextPanel = new javax.swing.JPanel();
        headerScroll = new javax.swing.JScrollPane();
        headerTextArea = new javax.swing.JTextArea();
        lineSpacingField = new javax.swing.JTextField();
        firstLineYField = new javax.swing.JTextField();
        firstLineLabel = new javax.swing.JLabel();
        lineSpacingLabel = new javax.swing.JLabel();
        firstLineXField = new javax.swing.JTextField();
        textSizeLabel = new javax.swing.JLabel();
        textSizeCombo = new javax.swing.JComboBox();
        titleCheck = new javax.swing.JCheckBox();
        centerCheck = new javax.swing.JCheckBox();
        footerPanel = new javax.swing.JPanel();
        footerItemsPanel = new javax.swing.JPanel();
        footerScroll = new javax.swing.JScrollPane();
        footerTable = new javax.swing.JTable();
        footerButtonPanel = new javax.swing.JPanel();
        headerItemsButton = new javax.swing.JButton();
        infoLabel = new javax.swing.JLabel();
        singleLineHintLabel = new javax.swing.JLabel();
        singleLineField = new javax.swing.JTextField();
        itemsRadio = new javax.swing.JRadioButton();
        singleLineRadio = new javax.swing.JRadioButton();
        modalityLabel = new javax.swing.JLabel();
        singleLineLabel = new javax.swing.JLabel();
        signaturesPanel = new javax.swing.JPanel();
        copiesLabel = new javax.swing.JLabel();
        copiesField = new javax.swing.JTextField();
        signaturesTablePanel = new javax.swing.JPanel();
        signaturesScroll = new javax.swing.JScrollPane();
        signaturesTable = new javax.swing.JTable();
        signaturesButtonPanel = new javax.swing.JPanel();
        signaturesButton = new javax.swing.JButton();
        generalPanel = new javax.swing.JPanel();
        styleBorderPanel = new javax.swing.JPanel();
        fontTypeLabel = new javax.swing.JLabel();
        fontFaceCombo = new javax.swing.JComboBox();
        gridLabel = new javax.swing.JLabel();
        fontSizeLabel = new javax.swing.JLabel();
        fontSizeCombo = new javax.swing.JComboBox();
        densityCombo = new javax.swing.JComboBox();
        paperPanel = new javax.swing.JPanel();
        paperLabel = new javax.swing.JLabel();
        paperLengthField = new javax.swing.JTextField();
        paperWidthField = new javax.swing.JTextField();
        adjustLabel = new javax.swing.JLabel();
        adjustXField = new javax.swing.JTextField();
        adjustYField = new javax.swing.JTextField();
        horizontalRadio = new javax.swing.JRadioButton();
        verticalRadio = new javax.swing.JRadioButton();
        orientationLabel = new javax.swing.JLabel();
        printAreaLabel = new javax.swing.JLabel();
        printAreaField = new javax.swing.JTextField();
        noteLabel = new javax.swing.JLabel();
        uppercaseCheck = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes the dialog without saving; unsaved edits exist only in the
        // controls and in the in-memory printConfig.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Comprobantes de Pagos emitidos");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        headerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        headerTextPanel.setBorder(BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
        headerTextPanel.setLayout(new BorderLayout());

        headerTextArea.setFont(new Font("Courier", 0, 12));
        headerTextArea.setLineWrap(true);
        headerScroll.setViewportView(headerTextArea);

        headerTextPanel.add(headerScroll, BorderLayout.CENTER);

        headerPanel.add(headerTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 549, 180));

        lineSpacingField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        headerPanel.add(lineSpacingField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 288, 54, -1));

        firstLineYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        headerPanel.add(firstLineYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 261, 54, -1));

        firstLineLabel.setText("Posición inicio 1a línea(en mm)");
        headerPanel.add(firstLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

        lineSpacingLabel.setText("Distancia vertical entre línea y línea");
        headerPanel.add(lineSpacingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 288, -1, -1));

        firstLineXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        headerPanel.add(firstLineXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 261, 54, -1));

        textSizeLabel.setText("Tamaño de la letra");
        headerPanel.add(textSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

        headerPanel.add(textSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 234, 54, -1));

        titleCheck.setText("Primera línea es título (irá más grande y en negritas)");
        titleCheck.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        titleCheck.setMargin(new Insets(0,0,0,0));
        headerPanel.add(titleCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 315, -1, -1));

        centerCheck.setText("Centrar las líneas del texto entre sí");
        centerCheck.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        centerCheck.setMargin(new Insets(0,0,0,0));
        headerPanel.add(centerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, -1, -1));

        tabs.addTab("Texto Parte Superior", headerPanel);

        footerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        footerItemsPanel.setBorder(BorderFactory.createTitledBorder("Ítems al pié de página"));
        footerItemsPanel.setLayout(new BorderLayout());

        // Empty models at first; fillFooterTable and fillSignaturesTable supply the rows once
        // settings load.
        footerTable.setModel(new javax.swing.table.DefaultTableModel(
                                new Object[][] {},
                                new String[] {"Etiqueta", "Contenido"}));
        footerScroll.setViewportView(footerTable);

        footerItemsPanel.add(footerScroll, BorderLayout.CENTER);

        footerButtonPanel.setLayout(new FlowLayout(1,5,1));

        headerItemsButton.setText("Definir...");
        headerItemsButton.addActionListener(this);
        footerButtonPanel.add(headerItemsButton);

        footerItemsPanel.add(footerButtonPanel, BorderLayout.SOUTH);

        footerPanel.add(footerItemsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 369, 207));

        infoLabel.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
        footerPanel.add(infoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        singleLineHintLabel.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
        footerPanel.add(singleLineHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        footerPanel.add(singleLineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 360, 504, -1));

        modalityGroup.add(itemsRadio);
        // Selected before the listener is attached, so no event fires, and the modality group
        // already has a choice when loadSettings runs.
        itemsRadio.setSelected(true);
        itemsRadio.setText("Usar una serie de ítems");
        // itemsRadio and singleLineRadio share modalityGroup, so choosing one also fires a
        // deselect event on the other. Each handler acts only if its own radio is the selected
        // one.
        itemsRadio.addItemListener(this);
        footerPanel.add(itemsRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 72, -1, -1));

        modalityGroup.add(singleLineRadio);
        singleLineRadio.setText("Usar una sola línea de texto");
        singleLineRadio.addItemListener(this);
        footerPanel.add(singleLineRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 72, -1, -1));

        modalityLabel.setText("Modalidad :");
        footerPanel.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        singleLineLabel.setForeground(new Color(0, 0, 255));
        singleLineLabel.setText("Una sola línea de texto");
        footerPanel.add(singleLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 342, -1, -1));

        tabs.addTab("Pié de Página", footerPanel);

        signaturesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        copiesLabel.setText("Texto abajo para copias (por ej.: \"Copia 1: ..., Copia 2: ...\")");
        signaturesPanel.add(copiesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 333, -1, -1));

        signaturesPanel.add(copiesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 351, 504, -1));

        signaturesTablePanel.setBorder(BorderFactory.createTitledBorder("Firmas"));
        signaturesTablePanel.setLayout(new BorderLayout());

        signaturesTable.setModel(new javax.swing.table.DefaultTableModel(
                                new Object[][] {},
                                new String[] {"Etiqueta", "Contenido"}));
        signaturesScroll.setViewportView(signaturesTable);

        signaturesTablePanel.add(signaturesScroll, BorderLayout.CENTER);

        signaturesButtonPanel.setLayout(new FlowLayout(1,5,1));

        signaturesButton.setText("Definir...");
        signaturesButton.addActionListener(this);
        signaturesButtonPanel.add(signaturesButton);

        signaturesTablePanel.add(signaturesButtonPanel, BorderLayout.SOUTH);

        signaturesPanel.add(signaturesTablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 360, 216));

        tabs.addTab("Firmas y copias", signaturesPanel);

        generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        styleBorderPanel.setBorder(BorderFactory.createTitledBorder(null, "Estilo", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        styleBorderPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fontTypeLabel.setText("Tipo de Letra");
        styleBorderPanel.add(fontTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));
        styleBorderPanel.add(fontFaceCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 162, -1));

        gridLabel.setText("Cuadriculado");
        styleBorderPanel.add(gridLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        fontSizeLabel.setText("Porte letra:");
        styleBorderPanel.add(fontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        // These must stay two-digit strings: loadSettings selects by zero-padded text and onSave
        // parses the selection with Integer.parseInt, e.g. "08" gives 8.
        fontSizeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {"08", "09", "10", "11"}));
        styleBorderPanel.add(fontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, -1, -1));

        // The order of these three entries is the index mapping used for gridStyle in loadSettings
        // and onSave.
        densityCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {"mucho", "poco", "muy poco"}));
        styleBorderPanel.add(densityCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 81, 99, -1));

        generalPanel.add(styleBorderPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 261, 324, 117));

        paperPanel.setBorder(BorderFactory.createTitledBorder(null, "Hoja", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        paperPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        paperLabel.setText("Porte (mm)");
        paperPanel.add(paperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        paperLengthField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        paperPanel.add(paperLengthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));

        paperWidthField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        paperPanel.add(paperWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));

        adjustLabel.setText("Ajuste X, Y");
        paperPanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

        adjustXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        paperPanel.add(adjustXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 144, 45, -1));

        adjustYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        paperPanel.add(adjustYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 144, 45, -1));

        // Neither orientation radio starts selected. The first setSelected in loadSettings
        // therefore always fires a selection event and its field swap, e.g. choosing vertical
        // turns empty fields into length "216" and width "".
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

        noteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
        generalPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225, -1, -1));

        uppercaseCheck.setText("Imprimir todo en MAYÚSCULAS");
        generalPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 387, -1, -1));

        tabs.addTab("General", generalPanel);

        mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 441));

        buttonPanel.setLayout(new FlowLayout(2,5,1));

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

        pack();
    }
    
    /**
     * Dispatches by event source to one handler per button; an event from any other source is
     * ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        if      (ev.getSource() == headerItemsButton) onEditFooter        (ev);
        else if (ev.getSource() == signaturesButton)  onEditSignatures    (ev);
        else if (ev.getSource() == modifyButton)    onModify(ev);
        else if (ev.getSource() == saveButton)      onSave  (ev);
        else if (ev.getSource() == cancelButton)    onCancel(ev);
    }
    
    /**
     * Item events arrive for both selection and deselection, so each handler below checks its own
     * radio before acting on it.
     */
    @Override
    public void itemStateChanged (ItemEvent ev)
    {
        if      (ev.getSource() == itemsRadio)      onItemsRadioChanged      (ev);
        else if (ev.getSource() == singleLineRadio) onSingleLineRadioChanged (ev);
        else if (ev.getSource() == horizontalRadio) onHorizontalChanged      (ev);
        else if (ev.getSource() == verticalRadio)   onVerticalChanged        (ev); 
    }
    
    private void onItemsRadioChanged (ItemEvent ev)
    {
        if (itemsRadio.isSelected())
            updateEnabledState();
    }
    
    private void onSingleLineRadioChanged (ItemEvent ev)
    {
        if (singleLineRadio.isSelected())
            updateEnabledState();
    }
    
    /**
     * When vertical becomes selected, the old length text moves to width and length becomes the
     * fixed 216, e.g. length "279", width "216" turns into length "216", width "279".
     * updateEnabledState runs on both the select and the deselect event.
     */
    private void onVerticalChanged (ItemEvent ev)
    {
        if (verticalRadio.isSelected())
        {
            String paperLength= paperLengthField.getText();
            paperLengthField.setText (   "216");
            paperWidthField.setText  (paperLength);
        }
        updateEnabledState();
    }
    
    /**
     * The reverse swap: the old width text moves to length and width becomes "216". Length "216",
     * width "279" turns back into length "279", width "216", so toggling twice restores the
     * original pair.
     */
    private void onHorizontalChanged (ItemEvent ev)
    {
        if (horizontalRadio.isSelected())
        {
            String paperWidth = paperWidthField.getText();
            paperWidthField.setText  (   "216");
            paperLengthField.setText (paperWidth);
        }
        updateEnabledState();
    }
    
    /**
     * Opens VObtEtiqConts over the current footer items. A null result keeps the old vector.
     * Otherwise the returned vector replaces printConfig.footerItems in memory only, until Guardar
     * sends it or Cancelar reloads the stored one.
     */
    private void onEditFooter(ActionEvent ev)
    {
        VObtEtiqConts editor = new VObtEtiqConts (this, true, printConfig.footerItems);
        if (editor.get() == null) return;
        printConfig.footerItems= editor.get(); 
        fillFooterTable();
    }
    
    /**
     * Discards every unsaved change, including edited footer items and signatures, by fetching the
     * stored settings again; on success mode returns to 2.
     */
    private void onCancel(ActionEvent ev)
    { loadSettings(); }
    
    /**
     * Commits pending edits, copies checkbox and combo values, checks the numeric fields in order,
     * copies the rest into printConfig, then saves through the service. A failed check shows a
     * message and returns while still in mode 4, so the user can correct and retry.
     */
    private void onSave(ActionEvent ev)
    {        
        {           UtilI.commitEdits (this);
            
            String headerText = Util.formatear(headerTextArea.getText());
                        
            // These flags and fontSize are written into printConfig before any check runs, so a
            // rejected save leaves them changed in memory until a later save or Cancelar.
            printConfig.firstLineTitle = 0;
            if (titleCheck.isSelected()) 
                printConfig.firstLineTitle= 1;
            
            printConfig.centerLines= 0;
            if (centerCheck.isSelected())
                printConfig.centerLines = 1;
            
            // The selection is a two-digit string from the fixed list, e.g. "10" parses to 10.
            printConfig.fontSize = Integer.parseInt (fontSizeCombo.getSelectedItem()+"");
            
            // Line spacing is required: it is later read with plain Integer.parseInt, with no
            // blank-to-zero handling, so it must first pass Validador.esInt with 1.
            if (!(Validador.esInt(lineSpacingField.getText(), 1)))
            { UtilI.showWarning (this, "Ingrese una cantidad correcta para interlineado.");
                  return;
            }          
            
            // validatePositivePair returns true only after it has shown its own message, so each
            // caller just returns. A pair left entirely blank passes.
            if (validatePositivePair(firstLineXField, firstLineYField, "Posición de 1a línea del Texto en Esquina")) return;
            
            // The pair check lets two blank position fields through, so this check is what makes
            // the X position required.
            if (firstLineXField.getText().length() == 0)
            { UtilI.showWarning (this, "Debe indicar la posición de la primera línea del Texto en la Esquina.");
              return;
            }
            
            // Paper length and width may both be left blank, in which case parseFieldInt stores 0
            // for each.
            if (validatePositivePair(paperLengthField, paperWidthField,   "Porte")) return;
            // Passing the same field twice makes the pair check a single-field check: blank
            // passes, otherwise the text must pass Validador.esInt with 1.
            if (validatePositivePair(printAreaField,  printAreaField, "Porte área impresión")) return;
            
            // A blank adjustment skips its check and is saved as 0. A filled X adjustment must
            // pass Validador.esInt with -150 and 150, and Y below uses -200 and 200.
            if (adjustXField.getText().length()!=0)
                if (!(Validador.esInt(adjustXField.getText(), -150, 150)))
                {  UtilI.showWarning (this, "Ingrese una cantidad correcta en el Ajuste +X."); return; }
            
            if (adjustYField.getText().length()!=0)
                if (!(Validador.esInt(adjustYField.getText(), -200, 200)))
                {  UtilI.showWarning (this, "Ingrese una cantidad correcta en el Ajuste +Y."); return; }
            
            printConfig.horizontal = 0;
            if (horizontalRadio.isSelected()) printConfig.horizontal= 1;
            
            // parseFieldInt maps a blank field to 0 and otherwise uses Integer.parseInt, which
            // throws NumberFormatException on text it cannot parse.
            printConfig.paperLength = parseFieldInt (  paperLengthField);
            printConfig.paperWidth = parseFieldInt (   paperWidthField);
            
            printConfig.adjustX = parseFieldInt (   adjustXField);
            printConfig.adjustY = parseFieldInt (   adjustYField);
            // Uses the paperWidth just assigned, so a blank print area is stored as the new width,
            // e.g. width 216 with a blank field gives 216, and loadSettings then shows the field
            // blank again.
            printConfig.printAreaSize = printAreaField.getText().length()!=0? 
                                   parseFieldInt (printAreaField): printConfig.paperWidth;
                         
            // Index 2 is saved as TablaDoc.ESTILORAYAS_NINGUNARAYA. That includes any stored style
            // that loadSettings could not match to 0 or SOLO1RAYA.
            if (densityCombo.getSelectedIndex()==0)
                printConfig.gridStyle=    0;
            else if (densityCombo.getSelectedIndex()==1)
                printConfig.gridStyle = TablaDoc.ESTILORAYAS_SOLO1RAYA;
            else
                printConfig.gridStyle = TablaDoc.ESTILORAYAS_NINGUNARAYA; 
            
            printConfig.fontName = ""+ fontFaceCombo.getSelectedItem();
            printConfig.headerFontSize = Integer.parseInt (""+ textSizeCombo.getSelectedItem());
                        
            { printConfig.upperCase = 0;
              if (uppercaseCheck.isSelected()) printConfig.upperCase = 1; }
            
            // The header text was taken through Util.formatear at the start of the save, after
            // commitEdits.
            printConfig.headerText = headerText;
            printConfig.firstLineX    = parseFieldInt (firstLineXField);
            printConfig.firstLineY    = parseFieldInt (firstLineYField);
            printConfig.lineSpacing    = Integer.parseInt (lineSpacingField.getText());
            // The single footer line is saved whichever modality is chosen; footerSingleLine below
            // records which one applies.
            printConfig.footerText = singleLineField.getText();
            
            printConfig.footerSingleLine = 0;
            if (singleLineRadio.isSelected())
                printConfig.footerSingleLine = 1;
            
            // Stored exactly as typed, with no check.
            printConfig.copiesText = copiesField.getText(); 
            
            // On failure printConfig already holds the new values but mode stays 4, so Guardar can
            // be retried or Cancelar can reload the stored copy.
            try   
            { AppContext.CatalogService.savePaymentPrintConfig (AppContext.Session, printConfig);  }
            catch (Exception ex)
            { UtilI.showError(this, ex); return; }
            
            // Back to viewing; printConfig stays as the object just sent and is not fetched again.
            mode= 2; updateEnabledState();
        }      
    } 
    
    /**
     * Returns true, after showing a message, when the pair is rejected. It returns false when both
     * fields are blank or both pass Validador.esInt with 1, and callers treat true as "stop". The
     * message argument is appended to a fixed prefix asking for positive integers.
     */
    private boolean validatePositivePair (JTextField firstField, JTextField secondField,
                                String message)
    {
        if (firstField.getText().length() == 0 &&
           secondField.getText().length() == 0) return false;
        
        if (Validador.esInt(  firstField.getText(),  1) &&
            Validador.esInt( secondField.getText(), 1)) return false;
        
        UtilI.showMessage(this, "Deben haber enteros positivos en "+ message );
        return true;
    }
    
    /**
     * Counterpart of setIntField: blank gives 0, and other text goes through Integer.parseInt,
     * which throws NumberFormatException for text such as "12a".
     */
    private int parseFieldInt (JTextField textField)
    {
        if (textField.getText().length() == 0) 
            return 0;        
        else return Integer.parseInt (textField.getText());
    }
    
    /**
     * Shows 0 as an empty field, e.g. 0 gives "" and 15 gives "15", so zero and unset look the
     * same on screen.
     */
    private void setIntField (JTextField textField, int value)
    {
        if   (value == 0) textField.setText ("");
        else textField.setText (value+"");
    }
    
    /**
     * Reachable only from mode 2, because Modificar is enabled only there.
     */
    private void onModify(ActionEvent ev)
    { mode = 4; updateEnabledState(); }
    
    /**
     * Same flow as onEditFooter, applied to printConfig.signatures. It passes column names Nombre
     * and Cargo and a two-element flag array to VObtEtiqConts. A null result leaves the signatures
     * as they were.
     */
    private void onEditSignatures(ActionEvent ev)
    {
        VObtEtiqConts editor = new VObtEtiqConts (this, true, printConfig.signatures, 
                                                 new String[] {"Nombre", "Cargo"}, new boolean[] {false,true});
        if (editor.get() == null) return;
        printConfig.signatures = editor.get(); 
        fillSignaturesTable();
    }
}
