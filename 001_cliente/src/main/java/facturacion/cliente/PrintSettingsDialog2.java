/*
 * Shows the work-order print configuration fetched from `AppContext.CatalogService` and lets the
 * user edit it and save it back. The constructor fills the font combos, then `loadSettings` copies
 * the `config` object into the controls and sets `modo` to 2, which is read-only. `updateControls`
 * turns editing on or off from `modo` and a few radio and check selections. `Modificar` switches
 * to mode 4, `Guardar` validates the fields, writes them into `config`, saves it and returns to
 * mode 2, and `Cancelar` reloads from the service. The shared state is `config` plus `modo`, and
 * every listener event comes in through `actionPerformed` or `itemStateChanged`, which dispatch on
 * the event source.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTextField;

import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Cuadro de diálogo para configurar la impresión de las órdenes de trabajo.
 */
public class PrintSettingsDialog2 extends javax.swing.JDialog implements ActionListener,ItemListener{

    /**
     * Holds 1 until the first successful load, then 2 or 4. `updateControls` only compares against
     * 2 and 4, so any other value leaves every control it manages disabled or read-only, including
     * `Modificar`.
     */
    private int modo=1;// 1 inicial, 2 mostrar, 4 modificar.
    /**
     * Null until `loadSettings` succeeds. `loadSettings` replaces the whole object,
     * `saveButtonActionPerformed` overwrites its fields in place before sending it, and
     * `defineButtonActionPerformed` swaps its `footerItems`. Yes/no settings are stored as ints, 1
     * for yes and 0 for no.
     */
    private facturacion.ent.PrintConfig4 config=null;


    /** Creates new form PrintSettingsDialog2 */
    public PrintSettingsDialog2(JFrame frame, boolean modal) {
        super(frame,modal);
        initComponents();
        // These four names are the only fonts offered. A stored `fontName` that is not one of them
        // is not added, so the combo's selection stays where it was.
        fontCombo.addItem("Helvetica");
        fontCombo.addItem("MS Sans Serif");
        fontCombo.addItem("Tahoma");
        fontCombo.addItem("Times New Roman");
        String s;
        // Sizes 8 to 24 are added as two-digit strings, for example 8 becomes "08" and 12 stays
        // "12". `loadSettings` pads the stored size the same way so `setSelectedItem` finds a
        // match, and save turns "08" back into 8 with `parseInt`.
        for (int n=8;n<=24;n++){
            s=""+n;
            if (n<10) s="0"+s;
            fontSizeCombo.addItem(s);
        }
      // Must run after both combos are filled, otherwise `setSelectedItem` for the font and size
      // has nothing to match.
      loadSettings();
      UtilI.showWindow(this);
    }

/**
 * Copies every stored setting into its control, then fills the footer-item table and drops to
 * read-only mode. Cancel also calls this to throw away unsaved edits by fetching a fresh copy. If
 * the service call throws, the error is shown and the method returns before touching any control
 * or `modo`.
 */
private void loadSettings(){
    try{
        config=facturacion.app.AppContext.CatalogService.getWorkOrderPrintConfig(facturacion.app.AppContext.Session);
    }catch(Exception exc){
        UtilI.showError(this, exc);
        return;
    }
    // Stored multi-line texts go through `Util.toDisplayText` here. On save the edited text goes
    // through `Util.formatear`, so the two calls are meant to be used as a pair.
    topText.setText(Util.toDisplayText(config.topText));//topPanel
    // `setIntField` shows 0 as a blank field and `readInt` turns a blank back into 0, so "not set"
    // and 0 are the same stored value for the first-line position and the adjustments.
    setIntField(firstLineXField, config.firstLineX);//topPanel
    setIntField(firstLineYField, config.firstLineY);//topPanel
    // Line spacing is always written as a number, even 0, because save requires this field to pass
    // `Validador.esInt` with bound 1 rather than allowing a blank.
    lineSpacingField.setText(""+config.lineSpacing);//topPanel
    boldTitleCheck.setSelected(config.firstLineTitle==1);//topPanel
    centerLinesCheck.setSelected(config.centerLines==1);//topPanel
    logoCheck.setSelected(config.printLogo==1);//topPanel
    // Left is selected first so that a reload after a "right" setting falls back to left when
    // `logoRight` is 0. Both radios share `alignGroup`, so selecting right in the next line clears
    // left.
    leftRadio.setSelected(true);//topPanel
    rightRadio.setSelected(config.logoRight==1);//topPanel
    beforeText.setText(Util.toDisplayText(config.textBeforeDetails));//detailsPanel
    afterText.setText(Util.toDisplayText(config.textAfterDetails));//detailsPanel
    defaultText.setText(Util.toDisplayText(config.textLeftOfTotals));//detailsPanel (texto izquierda)
    // The single footer line is shown and saved raw, without the text conversions the text areas
    // use.
    singleLineField.setText(config.footerLine);//footerPanel
    // Selecting a radio fires item events whose handlers call `updateControls` while `modo` still
    // holds its old value. The call at the end of this method, after `modo` is set to 2, decides
    // the final enabled state.
    if (config.footerSingleLine==1) singleLineRadio.setSelected(true); else seriesRadio.setSelected(true);//footerPanel
    addressCheck.setSelected(config.showAddress==1);//clientPanel
    communeCheck.setSelected(config.showCommune==1);//clientPanel
    cityCheck.setSelected(config.showCity==1);//clientPanel
    phoneCheck.setSelected(config.showPhone==1);//clientPanel
    faxCheck.setSelected(config.showFax==1);//clientPanel
    itemNumberCheck.setSelected(config.printItemNumber==1);//detailsPanel
    itemCodeCheck.setSelected(config.printItemCode==1);//detailsPanel
    titleLineCheck.setSelected(config.leftTextTitle==1);//detailsPanel
    // Selecting an orientation radio fires its handler, which swaps the width and height texts.
    // The paper size fields are therefore written after this line, so the stored size overwrites
    // whatever the swap left behind.
    if (config.landscape==1) horizontalRadio.setSelected(true); else verticalRadio.setSelected(true);//sheetPanel
    paperWidthField.setText(""+config.paperWidth);//sheetPanel
    paperHeightField.setText(""+config.paperHeight);//sheetPanel
    setIntField(adjustXField, config.adjustX);//sheetPanel
    setIntField(adjustYField, config.adjustY);//sheetPanel
    fontCombo.setSelectedItem(config.fontName);//fontPanel
    // Uses the same zero-padding as the constructor, so a stored 9 selects "09". A size outside 8
    // to 24 has no matching item and leaves the selection as it was.
    if (config.fontSize<10) fontSizeCombo.setSelectedItem("0"+config.fontSize);  else fontSizeCombo.setSelectedItem(""+config.fontSize);
    uppercaseCheck.setSelected(config.uppercaseDetails==1);//detailsPanel
    yearCheck.setSelected(config.printYear==1);//generalPanel
    fillItemsTable();// tabla de "itemsTable"
    modo=2;// mostrar sólo.
    updateControls();
    }

    /**
     * Builds a two-column report from `config.footerItems`, one row per label/content pair in list
     * order, and replaces the contents of `itemsTable` through `UtilI.fillTable`. The widths 35
     * and 65 are passed as given. It runs on every load and after the `Definir...` dialog returns
     * a new list, and an empty list produces an empty table.
     */
    private void fillItemsTable(){
        String[] columnTitles={"Etiqueta","Contenido"};
        Informe data=new Informe(columnTitles);
        Vector row;
        // The unchecked cast requires every element of `footerItems` to be an `EtiqCont`,
        // otherwise the loop throws `ClassCastException`.
        for (EtiqCont annotation:(Vector<EtiqCont>)config.footerItems){
            row=new Vector();
            row.add(annotation.etiqueta);
            row.add(annotation.contenido);
            data.agregarFila(row);
        }
        int[] columnWidths={35,65};
        UtilI.fillTable(itemsTable, columnWidths, data);
    }

    /**
     * Every input is editable only in mode 4. Three controls also depend on other selections. The
     * logo side radios need `logoCheck` ticked. `Definir...` needs the series footer mode. The
     * single-line field needs the single-line mode. For example, in mode 4 with the logo unticked
     * and the series mode chosen, left/right and the single-line field are off while `Definir...`
     * is on. This method is re-run by the item listeners so these dependencies follow the user's
     * clicks.
     */
    private void updateControls(){
    fontCombo.setEnabled(modo == 4);
    fontSizeCombo.setEnabled(modo == 4);
    uppercaseCheck.setEnabled(modo == 4);
    topText.setEditable(modo == 4);//topPanel
    firstLineXField.setEditable(modo == 4);
    firstLineYField.setEditable(modo == 4);
    lineSpacingField.setEditable(modo == 4);
    boldTitleCheck.setEnabled(modo == 4);
    centerLinesCheck.setEnabled(modo == 4);
    logoCheck.setEnabled(modo == 4);
    // Both side radios are disabled together when no logo is printed. The stored `logoRight` is
    // still saved from whichever radio is selected.
    leftRadio.setEnabled(logoCheck.isSelected() && modo == 4);
    rightRadio.setEnabled(logoCheck.isSelected() && modo == 4);
    addressCheck.setEnabled(modo == 4); //clientPanel
    communeCheck.setEnabled(modo == 4);
    cityCheck.setEnabled(modo == 4);
    phoneCheck.setEnabled(modo == 4);
    faxCheck.setEnabled(modo == 4);
    beforeText.setEditable(modo == 4);//detailsPanel
    afterText.setEditable(modo == 4);
    defaultText.setEditable(modo == 4);
    titleLineCheck.setEnabled(modo == 4);//detailsPanel
    itemNumberCheck.setEnabled(modo == 4);
    itemCodeCheck.setEnabled(modo == 4);
    seriesRadio.setEnabled(modo == 4);//footerPanel
    singleLineRadio.setEnabled(modo == 4);//footerPanel
    // The two footer modes each unlock only their own input: the item list button for series mode,
    // the text field for single-line mode.
    defineButton.setEnabled(modo == 4 && seriesRadio.isSelected());//footerPanel
    singleLineField.setEditable(modo == 4 && singleLineRadio.isSelected());//footerPanel
    horizontalRadio.setEnabled(modo == 4);//sheetPanel
    verticalRadio.setEnabled(modo == 4);//sheetPanel
    paperWidthField.setEditable(modo == 4);//sheetPanel
    paperHeightField.setEditable(modo == 4);//sheetPanel
    adjustXField.setEditable(modo == 4);//sheetPanel
    adjustYField.setEditable(modo == 4);//sheetPanel
    yearCheck.setEnabled(modo == 4);//generalPanel
    // `Modificar` and `Guardar`/`Cancelar` are mutually exclusive: the first only in read-only
    // mode, the other two only while editing.
    modifyButton.setEnabled(modo == 2);
    saveButton.setEnabled(modo == 4);
    cancelButton.setEnabled(modo == 4);
    }

    /**
     * Builds the five tabs (top, details and totals, client data, footer, general) with absolute
     * pixel positions. It also registers this dialog as the listener that `actionPerformed` and
     * `itemStateChanged` dispatch from. Radios are grouped so that exactly one alignment, one
     * footer mode and one orientation can be selected at a time.
     */
    private void initComponents() {
        orientationGroup = new javax.swing.ButtonGroup();
        modeGroup = new javax.swing.ButtonGroup();
        alignGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        topPanel = new javax.swing.JPanel();
        topTextPanel = new javax.swing.JPanel();
        topScroll = new javax.swing.JScrollPane();
        topText = new javax.swing.JTextArea();
        lineSpacingField = new javax.swing.JTextField();
        firstLineYField = new javax.swing.JTextField();
        firstLinePosLabel = new javax.swing.JLabel();
        lineSpacingLabel = new javax.swing.JLabel();
        firstLineXField = new javax.swing.JTextField();
        fontSizeLabel = new javax.swing.JLabel();
        fontSizeCombo = new javax.swing.JComboBox<String>();
        boldTitleCheck = new javax.swing.JCheckBox();
        centerLinesCheck = new javax.swing.JCheckBox();
        leftRadio = new javax.swing.JRadioButton();
        rightRadio = new javax.swing.JRadioButton();
        logoCheck = new javax.swing.JCheckBox();
        detailsPanel = new javax.swing.JPanel();
        detailsTabs = new javax.swing.JTabbedPane();
        beforeDetailsPanel = new javax.swing.JPanel();
        beforeScroll = new javax.swing.JScrollPane();
        beforeText = new javax.swing.JTextArea();
        afterDetailsPanel = new javax.swing.JPanel();
        afterScroll = new javax.swing.JScrollPane();
        afterText = new javax.swing.JTextArea();
        leftTotalsPanel = new javax.swing.JPanel();
        defaultTextPanel = new javax.swing.JPanel();
        defaultScroll = new javax.swing.JScrollPane();
        defaultText = new javax.swing.JTextArea();
        titleLineCheck = new javax.swing.JCheckBox();
        uppercaseCheck = new javax.swing.JCheckBox();
        itemCodeCheck = new javax.swing.JCheckBox();
        itemNumberCheck = new javax.swing.JCheckBox();
        clientPanel = new javax.swing.JPanel();
        clientNoticeLabel = new javax.swing.JLabel();
        addressCheck = new javax.swing.JCheckBox();
        communeCheck = new javax.swing.JCheckBox();
        cityCheck = new javax.swing.JCheckBox();
        phoneCheck = new javax.swing.JCheckBox();
        contactNoticeLabel = new javax.swing.JLabel();
        faxCheck = new javax.swing.JCheckBox();
        footerPanel = new javax.swing.JPanel();
        itemsPanel = new javax.swing.JPanel();
        itemsScroll = new javax.swing.JScrollPane();
        itemsTable = new javax.swing.JTable();
        itemsButtonPanel = new javax.swing.JPanel();
        defineButton = new javax.swing.JButton();
        footerLine1Label = new javax.swing.JLabel();
        footerLine2Label = new javax.swing.JLabel();
        singleLineField = new javax.swing.JTextField();
        seriesRadio = new javax.swing.JRadioButton();
        singleLineRadio = new javax.swing.JRadioButton();
        modalityLabel = new javax.swing.JLabel();
        singleLineHintLabel = new javax.swing.JLabel();
        generalPanel = new javax.swing.JPanel();
        fontPanel = new javax.swing.JPanel();
        styleLabel = new javax.swing.JLabel();
        fontCombo = new javax.swing.JComboBox<String>();
        sheetPanel = new javax.swing.JPanel();
        paperLabel = new javax.swing.JLabel();
        paperWidthField = new javax.swing.JTextField();
        paperHeightField = new javax.swing.JTextField();
        adjustLabel = new javax.swing.JLabel();
        adjustXField = new javax.swing.JTextField();
        adjustYField = new javax.swing.JTextField();
        horizontalRadio = new javax.swing.JRadioButton();
        verticalRadio = new javax.swing.JRadioButton();
        orientationLabel = new javax.swing.JLabel();
        yearCheck = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Órdenes de Trabajo");
        // `AbsoluteLayout` places each component at fixed x, y, width and height. A -1 width or
        // height in the constraints lets the component use its preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        topPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        topTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
        topTextPanel.setLayout(new java.awt.BorderLayout());

        topText.setFont(new java.awt.Font("Courier", 0, 12));
        topText.setLineWrap(true);
        topScroll.setViewportView(topText);

        topTextPanel.add(topScroll, java.awt.BorderLayout.CENTER);

        topPanel.add(topTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 549, 180));

        lineSpacingField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        topPanel.add(lineSpacingField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 288, 54, -1));

        firstLineYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        topPanel.add(firstLineYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 261, 54, -1));

        firstLinePosLabel.setText("Posición inicio 1a línea(en mm)");
        topPanel.add(firstLinePosLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

        lineSpacingLabel.setText("Distancia vertical entre línea y línea");
        topPanel.add(lineSpacingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 288, -1, -1));

        firstLineXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        topPanel.add(firstLineXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 261, 54, -1));

        fontSizeLabel.setText("Tamaño de la letra");
        topPanel.add(fontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

        topPanel.add(fontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 234, 54, -1));

        boldTitleCheck.setText("Primera línea es título (irá más grande y en negritas)");
        boldTitleCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        boldTitleCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topPanel.add(boldTitleCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 315, -1, -1));

        centerLinesCheck.setText("Centrar las líneas del texto entre sí");
        centerLinesCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        centerLinesCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topPanel.add(centerLinesCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, -1, -1));

        alignGroup.add(leftRadio);
        leftRadio.setText("izquierdo");
        leftRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        leftRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topPanel.add(leftRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 369, -1, -1));

        alignGroup.add(rightRadio);
        rightRadio.setText("derecho");
        rightRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rightRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topPanel.add(rightRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 369, -1, -1));

        logoCheck.setText("Si hay logo, imprimirlo al costado:");
        logoCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        logoCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Ticking or unticking the logo re-runs `updateControls` so the side radios follow the
        // check box immediately.
        logoCheck.addItemListener(this);
        topPanel.add(logoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 369, -1, -1));

        mainTabs.addTab("Parte Superior", topPanel);

        detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        beforeDetailsPanel.setLayout(new java.awt.BorderLayout());

        beforeText.setFont(new java.awt.Font("Courier", 0, 12));
        beforeText.setLineWrap(true);
        beforeScroll.setViewportView(beforeText);

        beforeDetailsPanel.add(beforeScroll, java.awt.BorderLayout.CENTER);

        detailsTabs.addTab("ANTES de Detalles", beforeDetailsPanel);

        afterDetailsPanel.setLayout(new java.awt.BorderLayout());

        afterText.setFont(new java.awt.Font("Courier", 0, 12));
        afterText.setLineWrap(true);
        afterScroll.setViewportView(afterText);

        afterDetailsPanel.add(afterScroll, java.awt.BorderLayout.CENTER);

        detailsTabs.addTab("DESPUÉS de Detalles y Totales", afterDetailsPanel);

        leftTotalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        defaultTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto por defecto"));
        defaultTextPanel.setLayout(new java.awt.BorderLayout());

        defaultText.setFont(new java.awt.Font("Courier", 0, 12));
        defaultText.setLineWrap(true);
        defaultScroll.setViewportView(defaultText);

        defaultTextPanel.add(defaultScroll, java.awt.BorderLayout.CENTER);

        leftTotalsPanel.add(defaultTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 9, 495, 135));

        titleLineCheck.setText("Primera línea del texto es Título");
        leftTotalsPanel.add(titleLineCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 162, -1, -1));

        detailsTabs.addTab("A la IZQUIERDA de Totales", leftTotalsPanel);

        detailsPanel.add(detailsTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 504, 225));

        uppercaseCheck.setText("Imprimir los detalles en MAYÚSCULAS");
        detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 279, -1, -1));

        itemCodeCheck.setText("Mostrar columna con los CÓDIGOS de ÍTEMS");
        detailsPanel.add(itemCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 306, -1, -1));

        itemNumberCheck.setText("Mostrar columna con los NÚMEROS de ÍTEM");
        detailsPanel.add(itemNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 333, -1, -1));

        mainTabs.addTab("Detalles y Totales", detailsPanel);

        clientPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        clientNoticeLabel.setText("Indique si los siguientes datos del cliente se deben desplegar o no :");
        clientPanel.add(clientNoticeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 81, -1, -1));

        addressCheck.setText("Dirección");
        clientPanel.add(addressCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 135, -1, -1));

        communeCheck.setText("Comuna");
        clientPanel.add(communeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 162, -1, -1));

        cityCheck.setText("Ciudad");
        clientPanel.add(cityCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 189, -1, -1));

        phoneCheck.setText("Fono");
        clientPanel.add(phoneCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 216, -1, -1));

        contactNoticeLabel.setText("Los datos del contacto se imprimirán si son indicados.");
        clientPanel.add(contactNoticeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 315, -1, -1));

        faxCheck.setText("Fax");
        clientPanel.add(faxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 243, -1, -1));

        mainTabs.addTab("Datos Cliente", clientPanel);

        footerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        itemsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Ítems al pié de página"));
        itemsPanel.setLayout(new java.awt.BorderLayout());

        // Starts with an empty model carrying the same column titles. `fillItemsTable` replaces it
        // with the stored items.
        itemsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Etiqueta", "Contenido"
            }
        ));
        itemsScroll.setViewportView(itemsTable);

        itemsPanel.add(itemsScroll, java.awt.BorderLayout.CENTER);

        itemsButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        defineButton.setText("Definir...");
        defineButton.addActionListener(this);
        itemsButtonPanel.add(defineButton);

        itemsPanel.add(itemsButtonPanel, java.awt.BorderLayout.SOUTH);

        footerPanel.add(itemsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 369, 225));

        footerLine1Label.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
        footerPanel.add(footerLine1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        footerLine2Label.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
        footerPanel.add(footerLine2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        footerPanel.add(singleLineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 378, 504, -1));

        modeGroup.add(seriesRadio);
        // Default footer mode before any load. `loadSettings` then selects whichever mode is
        // stored.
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

        fontPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tipo de Letra en el documento", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        fontPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        styleLabel.setText("Estilo");
        fontPanel.add(styleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, -1, -1));

        fontPanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 171, -1));

        generalPanel.add(fontPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 252, 324, 63));

        sheetPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Hoja"));
        sheetPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        paperLabel.setText("Porte (mm)");
        sheetPanel.add(paperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        paperWidthField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sheetPanel.add(paperWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));

        paperHeightField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sheetPanel.add(paperHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));

        adjustLabel.setText("Ajuste X, Y");
        sheetPanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

        adjustXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sheetPanel.add(adjustXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 45, -1));

        adjustYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sheetPanel.add(adjustYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 45, -1));

        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        // Both orientation radios get item listeners, which swap width and height. `verticalRadio`
        // also has an action listener whose handler does nothing.
        horizontalRadio.addItemListener(this);
        sheetPanel.add(horizontalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, -1, -1));

        orientationGroup.add(verticalRadio);
        verticalRadio.setText("Vertical");
        verticalRadio.addItemListener(this);
        verticalRadio.addActionListener(this);
        sheetPanel.add(verticalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 54, -1, -1));

        orientationLabel.setText("Imprimir en Orientación :");
        sheetPanel.add(orientationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        generalPanel.add(sheetPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 54, 243, 153));

        yearCheck.setText("Mostrar el Año junto al número de documento.");
        generalPanel.add(yearCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 351, -1, -1));

        mainTabs.addTab("General", generalPanel);

        mainPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 441));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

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

        // Sizes the dialog to the preferred sizes from the absolute constraints, so the main panel
        // sets the window size at 585 by 495.
        pack();
    }

    /**
     * Dispatches purely on which component fired the event. Components not listed here are
     * ignored, and a new button needs both an `addActionListener(this)` call and a branch here.
     */
    @Override
    public void actionPerformed(ActionEvent e){
        if (e.getSource()==defineButton) defineButtonActionPerformed(e);
        else if (e.getSource()==verticalRadio) verticalRadioActionPerformed(e);
        else if (e.getSource()==modifyButton) modifyButtonActionPerformed(e);
        else if (e.getSource()==saveButton) saveButtonActionPerformed(e);
        else if (e.getSource()==cancelButton) cancelButtonActionPerformed(e);
    }
    /**
     * Item events arrive both for the radio being deselected and for the one being selected.
     * Switching vertical to horizontal fires vertical's handler (not selected, so no swap) and
     * horizontal's (selected, so one swap). The handlers' `isSelected` checks therefore give
     * exactly one swap per switch.
     */
    @Override
    public void itemStateChanged(ItemEvent e){
        if (e.getSource()==logoCheck) logoCheckItemStateChanged(e);
        else if (e.getSource()==seriesRadio) seriesRadioItemStateChanged(e);
        else if (e.getSource()==singleLineRadio) singleLineRadioItemStateChanged(e);
        else if (e.getSource()==horizontalRadio) horizontalRadioItemStateChanged(e);
        else if (e.getSource()==verticalRadio) verticalRadioItemStateChanged(e);
    }

    /**
     * Reached from `verticalRadio`'s action listener. It does nothing, and the size swap happens
     * in the item handler instead.
     */
    private void verticalRadioActionPerformed(ActionEvent e){
    }

    private void logoCheckItemStateChanged(ItemEvent e) {
        updateControls();
    }

    /**
     * Only the event for the newly selected footer mode refreshes the controls. The deselection
     * event of the other radio is ignored.
     */
    private void seriesRadioItemStateChanged(ItemEvent e) {
        if (seriesRadio.isSelected()) updateControls();
    }
    private void singleLineRadioItemStateChanged(ItemEvent e) {
            if (singleLineRadio.isSelected()) updateControls();
    }
    /**
     * Switching to portrait swaps the texts of the two paper fields. For example, width "297" and
     * height "210" become width "210" and height "297". The swap works on the text, so blank
     * fields stay blank.
     */
    private void verticalRadioItemStateChanged(ItemEvent e) {
        if (verticalRadio.isSelected()){
            String s=paperWidthField.getText();
            paperWidthField.setText(paperHeightField.getText());
            paperHeightField.setText(s);
        }
        updateControls();
    }
    /**
     * Mirror of the vertical handler. Switching to landscape swaps the two paper texts back.
     */
    private void horizontalRadioItemStateChanged(ItemEvent e) {
    if (horizontalRadio.isSelected()){
        String s=paperHeightField.getText();
        paperHeightField.setText(paperWidthField.getText());
        paperWidthField.setText(s);
        }
    updateControls();
    }

    /**
     * Opens the modal item editor on the current `footerItems` list. A null result leaves the list
     * and table unchanged. Otherwise the new list goes into `config` at once, but it only reaches
     * the service when `Guardar` succeeds, and `Cancelar` discards it by reloading.
     */
    private void defineButtonActionPerformed(ActionEvent e) {
        VObtEtiqConts dlg=new VObtEtiqConts(this, true, config.footerItems);
        if (dlg.get()==null) return;
        config.footerItems=dlg.get();
        fillItemsTable();
    }

    /**
     * Discards edits by refetching from the service rather than by restoring a kept copy. A
     * successful reload also ends edit mode.
     */
    private void cancelButtonActionPerformed(ActionEvent e) {
        loadSettings();
    }

    /**
     * Reads and converts the texts, records the top-section flags, and runs every validation
     * before changing any numeric setting. It then copies all settings into `config`, sends it to
     * the service, and returns to read-only mode. Any validation failure shows a warning and
     * returns, leaving the dialog in edit mode with nothing sent.
     */
    private void saveButtonActionPerformed(ActionEvent e) {
        // Runs before any control is read in this method.
        UtilI.commitEdits(this);

        // The four text areas are read here but only stored into `config` after all checks pass.
        String s1=Util.formatear(topText.getText());

            // 1.- Parte Superior:
            config.firstLineTitle=0;
            if (boldTitleCheck.isSelected()) config.firstLineTitle=1;
            config.centerLines=0;
            if (centerLinesCheck.isSelected()) config.centerLines=1;
            config.printLogo=0;
            if (logoCheck.isSelected()) config.printLogo=1;
            config.logoRight=0;
            if (rightRadio.isSelected()) config.logoRight=1;

            String s2=Util.formatear(beforeText.getText());
            String s3=Util.formatear(afterText.getText());
            String s4=Util.formatear(defaultText.getText());

            // `lineSpacingField` is the one numeric field checked on its own rather than as a
            // pair. The `parseInt` further down relies on this check having passed.
            if (!Validador.esInt(lineSpacingField.getText(), 1)){
                    UtilI.showWarning(this, "Ingrese una cantidad correcta para interlineado.");
                    return;
                }

    // `validatePair` returns true when it has already shown an error, so the caller just returns.
    // Because the pair is either both blank or both filled, checking only X for blank is enough to
    // require the first-line position.
    if(validatePair(firstLineXField, firstLineYField,"Posición de 1a línea del Texto en Esquina")) return;
    if (firstLineXField.getText().length()==0){
        UtilI.showWarning(this, "Debe indicar la posición de la primera línea del Texto en la Esquina.");
        return;
    }

    // The paper size may be left entirely blank, and `readInt` then stores 0 for both width and
    // height.
    if(validatePair(paperWidthField, paperHeightField,"Porte")) return;

        // The adjustments are optional and independent. A blank is allowed and stored as 0, while
        // filled values are checked against -150 to 150 for X and -200 to 200 for Y.
        if (adjustXField.getText().length()!=0 && !Validador.esInt(adjustXField.getText(), -150,150)){
                UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
                return;
            }
        if (adjustYField.getText().length()!=0 && !Validador.esInt(adjustYField.getText(), -200,200)){
                UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
                return;
            }
                    
    // Landscape is 1 only when the horizontal radio is selected, and 0 for vertical.
    config.landscape=0; //Vertical
    if(horizontalRadio.isSelected()) config.landscape=1;
    // `readInt` can parse these safely because the checks above allow only blanks or text accepted
    // by `Validador.esInt`.
    config.paperWidth=readInt(paperWidthField);
    config.paperHeight=readInt(paperHeightField);
    config.adjustX=readInt(adjustXField);
    config.adjustY=readInt(adjustYField);
    config.fontName= fontCombo.getSelectedItem()+"";
    // The combo items are zero-padded strings, so "08" parses to 8.
    config.fontSize= Integer.parseInt(fontSizeCombo.getSelectedItem()+"");
    config.uppercaseDetails=0;
    if(uppercaseCheck.isSelected()) config.uppercaseDetails=1;
    // All five client flags are cleared in one statement and then set back to 1 for each ticked
    // box, so no stale 1 survives an untick.
    config.showAddress=config.showCommune=config.showCity=config.showPhone=config.showFax=0;
    if(addressCheck.isSelected()) config.showAddress=1;
    if(communeCheck.isSelected()) config.showCommune=1;
    if(cityCheck.isSelected()) config.showCity=1;
    if(phoneCheck.isSelected()) config.showPhone=1;
    if(faxCheck.isSelected()) config.showFax=1;
    config.topText=s1;
    config.firstLineX=readInt(firstLineXField);
    config.firstLineY=readInt(firstLineYField);
    // Parsed directly rather than through `readInt`, since the earlier check required this field
    // to hold an integer.
    config.lineSpacing=Integer.parseInt(lineSpacingField.getText());
    config.textAfterDetails=s3;
    config.textBeforeDetails=s2;
    config.textLeftOfTotals=s4;
    config.leftTextTitle=0;// ¿primera línea de defaultText es título? (1 sí, 0 no)
    if (titleLineCheck.isSelected()) config.leftTextTitle=1;
    config.printItemNumber=0;
    if (itemNumberCheck.isSelected()) config.printItemNumber=1;
    config.printItemCode=0;
    if (itemCodeCheck.isSelected()) config.printItemCode=1;
    // The single footer line is kept even when series mode is chosen. `footerSingleLine` alone
    // decides which footer form is used.
    config.footerLine=singleLineField.getText();
    config.footerSingleLine=0;
    if (singleLineRadio.isSelected()) config.footerSingleLine=1;
    config.printYear=0;
    if (yearCheck.isSelected()) config.printYear=1;
    
    // If the save throws, the error is shown and the method returns while still in edit mode.
    // `config` already holds the edited values in memory until Cancel reloads it.
    try{
        facturacion.app.AppContext.CatalogService.saveWorkOrderPrintConfig(facturacion.app.AppContext.Session, config);
    }catch(Exception exc){
        UtilI.showError(this, exc);
        return;
        }
    modo=2;// mostrar sólo.
    updateControls();
    }
    // Valida un par de campos que bien pueden estar en blanco, o bien haber enteros
    // positivos en ambos:
    private boolean validatePair(JTextField f1, JTextField f2, String pairName){
        // Returns true when the pair is invalid, after showing a message, and false when it is
        // acceptable. Both blank gives false, "10" and "20" gives false, and "10" with "" gives
        // true. The same happens when either value fails `Validador.esInt` with bound 1.
        if (f1.getText().length()==0 && f2.getText().length()==0)
            return false;
        else if (Validador.esInt(f1.getText(), 1) && Validador.esInt(f2.getText(), 1)) return false;
        else{//uno está en blanco y el otro no!, o uno tiene mal.
            // Uses `showMessage` rather than `showWarning`, unlike the other checks in
            // `saveButtonActionPerformed`.
            UtilI.showMessage(this, "Deben haber enteros positivos en "+pairName);
            return true;
        }
        
    }

    /**
     * Maps a blank field to 0 and otherwise parses the text. Non-integer text makes `parseInt`
     * throw `NumberFormatException`, so callers validate the field first.
     */
    private int readInt(JTextField f){
        if (f.getText().length()==0)
            return 0;
        else
            return Integer.parseInt(f.getText());
    }

    /**
     * Inverse of `readInt`: 0 is shown as a blank field, so a stored 0 and an empty field
     * round-trip to each other.
     */
    private void setIntField(JTextField f, int n){
        if (n==0)
            f.setText("");
        else
            f.setText(""+n);
    }

    /**
     * Only switches to edit mode. No values change, so Cancel after Modify reloads the same data.
     */
    private void modifyButtonActionPerformed(ActionEvent e) {
        modo=4;
        updateControls();
    }

    /**
     * Controls created by `initComponents`. `loadSettings` writes them, `updateControls` enables
     * them and `saveButtonActionPerformed` reads them back into `config`.
     */
    private javax.swing.JRadioButton horizontalRadio;
    private javax.swing.ButtonGroup alignGroup;
    private javax.swing.ButtonGroup modeGroup;
    private javax.swing.JRadioButton rightRadio;
    private javax.swing.JCheckBox logoCheck;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel footerPanel;
    private javax.swing.JPanel itemsPanel;
    private javax.swing.JPanel itemsButtonPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel topPanel;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JPanel leftTotalsPanel;
    private javax.swing.JPanel defaultTextPanel;
    private javax.swing.JPanel beforeDetailsPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel afterDetailsPanel;
    private javax.swing.JPanel topTextPanel;
    private javax.swing.JPanel clientPanel;
    private javax.swing.JPanel fontPanel;
    private javax.swing.JPanel sheetPanel;
    private javax.swing.JScrollPane itemsScroll;
    private javax.swing.JScrollPane beforeScroll;
    private javax.swing.JScrollPane afterScroll;
    private javax.swing.JScrollPane topScroll;
    private javax.swing.JScrollPane defaultScroll;
    private javax.swing.JTabbedPane mainTabs;
    private javax.swing.JTabbedPane detailsTabs;
    private javax.swing.ButtonGroup orientationGroup;
    private javax.swing.JRadioButton leftRadio;
    private javax.swing.JTable itemsTable;
    private javax.swing.JTextField adjustYField;
    private javax.swing.JTextField lineSpacingField;
    private javax.swing.JRadioButton verticalRadio;
    private javax.swing.JTextArea afterText;
    private javax.swing.JTextField singleLineField;
    private javax.swing.JTextArea defaultText;
    private javax.swing.JTextArea topText;
    private javax.swing.JTextField firstLineXField;
    private javax.swing.JTextField firstLineYField;
    private javax.swing.JLabel adjustLabel;
    private javax.swing.JTextField adjustXField;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel clientNoticeLabel;
    private javax.swing.JCheckBox addressCheck;
    private javax.swing.JCheckBox communeCheck;
    private javax.swing.JCheckBox cityCheck;
    private javax.swing.JCheckBox phoneCheck;
    private javax.swing.JCheckBox centerLinesCheck;
    private javax.swing.JLabel contactNoticeLabel;
    private javax.swing.JCheckBox faxCheck;
    private javax.swing.JCheckBox boldTitleCheck;
    private javax.swing.JLabel orientationLabel;
    private javax.swing.JLabel firstLinePosLabel;
    /**
     * Raw type, but it holds only the four font name strings added in the constructor. Save reads
     * the selection back through string concatenation.
     */
    private javax.swing.JComboBox fontCombo;
    private javax.swing.JLabel footerLine2Label;
    private javax.swing.JLabel modalityLabel;
    private javax.swing.JTextArea beforeText;
    private javax.swing.JRadioButton singleLineRadio;
    private javax.swing.JLabel singleLineHintLabel;
    private javax.swing.JLabel styleLabel;
    private javax.swing.JTextField paperWidthField;
    private javax.swing.JComboBox fontSizeCombo;
    private javax.swing.JLabel paperLabel;
    private javax.swing.JCheckBox itemNumberCheck;
    private javax.swing.JLabel lineSpacingLabel;
    private javax.swing.JButton modifyButton;
    private javax.swing.JLabel footerLine1Label;
    private javax.swing.JLabel fontSizeLabel;
    private javax.swing.JTextField paperHeightField;
    private javax.swing.JCheckBox titleLineCheck;
    private javax.swing.JRadioButton seriesRadio;
    private javax.swing.JButton defineButton;
    private javax.swing.JCheckBox uppercaseCheck;
    private javax.swing.JButton saveButton;
    private javax.swing.JCheckBox itemCodeCheck;
    private javax.swing.JCheckBox yearCheck;
}
