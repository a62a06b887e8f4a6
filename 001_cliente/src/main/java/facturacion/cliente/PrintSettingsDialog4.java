/*
 * Swing dialog that loads the print settings for quotation requests from AppContext.CatalogService
 * into one PrintConfig7, shows them across five tabs, and writes them back after validation. The
 * constructor builds the controls, fills the font combos and calls loadConfig, which copies each
 * pc field into its control and leaves the dialog in view mode. "Modificar" switches to edit mode;
 * "Guardar" runs saveConfig, which validates, copies the controls back into the same pc object and
 * sends it to the service; "Cancelar" fetches the configuration again. The pc and mode fields are
 * shared by all handlers, and updateEnabledState must run after any change to mode or to a toggle
 * that other controls depend on.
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
import facturacion.ent.PrintConfig7;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener for the four buttons and its own ItemListener for the logo
 * check and the four radios, so each callback dispatches on the event source.
 */
public class PrintSettingsDialog4 extends javax.swing.JDialog implements ActionListener,ItemListener
{
    // 2 = viewing, 4 = editing
    private int mode = 1;
    /**
     * Configuration being shown or edited. It is replaced on every loadConfig; between loads,
     * saveConfig and editItemsTable change it in place.
     */
    private PrintConfig7 pc = null;
    
    /**
     * Setup order matters: initComponents creates the combos, they are filled here, and only then
     * does loadConfig select the stored values, because selecting a value that is not yet in a
     * non-editable JComboBox leaves the selection unchanged.
     */
    public PrintSettingsDialog4(JFrame parent, boolean modal)
    {
            super(parent, modal);
            initComponents();

            // Font choices are fixed; a stored fontName not in this list leaves the combo on its
            // first entry.
            fontCombo.addItem("Helvetica");
            fontCombo.addItem("MS Sans Serif");
            fontCombo.addItem("Tahoma");
            fontCombo.addItem("Times New Roman");

            // Sizes 8 to 24 are stored as two-digit strings ("08", "09", "10" ... "24"), so every
            // lookup for sizes below 10 must add the same leading zero, as loadConfig does.
            for( int i=8; i<=24; i++ ) {
                    String r = ""+i;
                    if( i<10 ) r = "0"+i;
                    fontSizeCombo.addItem(r);
            }

            loadConfig();
            UtilI.showWindow(this);
    }

    /**
     * Fetches a fresh PrintConfig7 and copies every field into its control, then returns to view
     * mode; the Cancel button uses it too, so it also discards unsaved edits.
     */
    private void loadConfig()
    {
            try {
                    // On failure the error is shown and the method returns at once, so the
                    // controls, mode and the old pc keep what they had.
                    pc = AppContext.CatalogService.getQuotationRequestPrintConfig(AppContext.Session);
            } catch( Exception e ) {
                    UtilI.showError(this, e); 
                    return;
            }

            // ==== Top ====
            topTextArea.setText(Util.toDisplayText(pc.topText));
            // firstLineX and firstLineY go into the two fields placed side by side on the
            // first-line position row; writeIntField shows 0 as an empty field.
            writeIntField(this.firstLinePosField, pc.firstLineX);
            writeIntField(this.lineDistanceField, pc.firstLineY);
            // Spacing is always shown as a number, including 0, unlike the fields filled through
            // writeIntField.
            lineSpacingField.setText("" + pc.lineSpacing);
            // The integer flags use 1 for on; any other value shows the box unchecked.
            firstLineTitleCheck.setSelected( pc.firstLineIsTitle == 1 ? true : false );
            centerLinesCheck.setSelected( pc.centerLines == 1 ? true : false );
            logoCheck.setSelected( pc.printLogo == 1 ? true : false );
            // Left is selected first as the default; if logoOnRight is 1, selecting right
            // deselects left through logoPositionGroup.
            leftRadio.setSelected(true);
            rightRadio.setSelected( pc.logoOnRight == 1 ? true : false );
            // Setting logoCheck above fires onLogoToggled, but the final enabled state is set by
            // the updateEnabledState call at the end of this method.
            writeIntField(this.logoMaxHeightField, pc.logoMaxHeight);
            writeIntField(this.logoMaxWidthField, pc.logoMaxWidth);

            // ==== Detail Text ====
            beforeTextArea.setText(Util.toDisplayText(pc.textBeforeDetails));
            afterTextArea.setText(Util.toDisplayText(pc.textAfterDetails));
            defaultTextArea.setText(Util.toDisplayText(pc.textLeftOfTotals));
            // Pads to match the "08", "09", "10" items of the detail size combo; for example 9
            // becomes "09", while a size of 11 or more has no match and leaves the selection
            // unchanged.
            if( pc.detailFontSize<10 ) {
                    detailFontSizeCombo.setSelectedItem("0"+pc.detailFontSize);
            } else {
                    detailFontSizeCombo.setSelectedItem(""+pc.detailFontSize);
            }
            // ==== Detail Columns ====
            itemNumberCheck.setSelected( pc.showItemNumbers == 1 ? true : false );
            internalCodeCheck.setSelected( pc.showInternalCodes == 1 ? true : false );
            supplierCodeCheck.setSelected( pc.showSupplierCodes == 1 ? true : false );
            // ==== Title Line ====
            titleLineCheck.setSelected( pc.leftTextTitle == 1 ? true : false );

            // ==== Footnote ====
            singleLineField.setText(pc.footerLine);
            // Selecting one footer radio deselects the other through modeGroup and fires its item
            // handler.
            if( pc.useFooterLine == 1 ) {
                    singleLineRadio.setSelected(true);
            } else {
                    seriesItemsRadio.setSelected(true);
            }

            // ==== Page ====
            printAreaField.setText("");
            if( pc.pageHeight != pc.printAreaSize ) {
                    printAreaField.setText("" + pc.printAreaSize);
            }
            // Grid style maps to combo index 0 when 0, index 1 when ESTILORAYAS_SOLO1RAYA, and
            // index 2 for any other value.
            if( pc.gridStyle==0 ) {
                    densityCombo.setSelectedIndex(0);
            } else if( pc.gridStyle==TablaDoc.ESTILORAYAS_SOLO1RAYA ) {
                    densityCombo.setSelectedIndex(1);
            } else {
                    densityCombo.setSelectedIndex(2);
            }
            // ==== Receiver data ====
            addressCheck.setSelected(pc.showAddress==1);
            communeCheck.setSelected(pc.showCommune==1);
            cityCheck.setSelected(pc.showCity==1);
            phoneCheck.setSelected(pc.showPhone==1);
            faxCheck.setSelected(pc.showFax==1);
            // ==== Page ====
            if( pc.landscape==1 ) {
                horizontalRadio.setSelected(true);
            } else {
                verticalRadio.setSelected(true);
            }
            paperWidthField.setText("" + pc.pageWidth);
            paperHeightField.setText("" + pc.pageHeight);
            writeIntField(this.adjustXField, pc.offsetX);
            writeIntField(this.adjustYField, pc.offsetY);
            // ==== Style ====
            fontCombo.setSelectedItem(pc.fontName);
            if( pc.fontSize<10 ) {
                fontSizeCombo.setSelectedItem("0"+pc.fontSize);
            } else {
                fontSizeCombo.setSelectedItem(""+pc.fontSize);
            }
            uppercaseCheck.setSelected(pc.uppercaseDetails==1);
            // ==== Others =====
            costCenterCheck.setSelected(pc.showCostCenter==1);
            yearCheck.setSelected(pc.showYear==1);

            // Table refresh, mode change and enabled state come last, after every control holds
            // the new values that updateEnabledState reads.
            loadItemsTable();
            mode = 2;
            updateEnabledState();
    } // loadConfig

    /**
     * Rebuilds the footer-items table from pc.footerItems, one row per EtiqCont with its etiqueta
     * and contenido; an empty list gives an empty table.
     */
    private void loadItemsTable()
    {
            Informe rd = new Informe(new String[] { "Etiqueta", "Contenido" });

            EtiqCont item = null;
            for( Object o : pc.footerItems ) {
                    // Each element is cast to EtiqCont, so the list must hold only that type or
                    // the cast throws ClassCastException.
                    item = (EtiqCont)o;
                    Vector row = new Vector();
                    row.add(item.etiqueta);
                    row.add(item.contenido);
                    rd.agregarFila(row);
            }
            // Column widths 35 and 65 are passed to UtilI.fillTable together with the report rows.
            int[] colWidths = new int[] { 35, 65 };
            UtilI.fillTable( itemsTable, colWidths, rd );
    } // loadItemsTable
    
    /**
     * Derives every control's enabled or editable state from mode (4 edits, 2 views) and from the
     * toggles that gate other controls. Handlers call it after each mode change or toggle, so no
     * control keeps a stale state.
     */
    private void updateEnabledState()
    {
            fontCombo.setEnabled(mode==4);
            fontSizeCombo.setEnabled(mode==4);
            uppercaseCheck.setEnabled(mode==4);
            topTextArea.setEditable(mode==4);
            firstLinePosField.setEditable(mode==4);
            lineDistanceField.setEditable(mode==4);
            lineSpacingField.setEditable(mode==4);
            firstLineTitleCheck.setEnabled(mode==4);
            centerLinesCheck.setEnabled(mode==4);
            logoCheck.setEnabled(mode==4);
            // Logo side and size controls need both edit mode and a checked logo box; unchecking
            // the logo locks them even while editing.
            leftRadio.setEnabled(logoCheck.isSelected() && mode==4);
            rightRadio.setEnabled(logoCheck.isSelected() && mode==4);
            logoMaxHeightField.setEditable(logoCheck.isSelected() && mode==4);
            logoMaxWidthField.setEditable(logoCheck.isSelected() && mode==4);
            addressCheck.setEnabled(mode==4);
            communeCheck.setEnabled(mode==4);
            cityCheck.setEnabled(mode==4);
            phoneCheck.setEnabled(mode==4);
            faxCheck.setEnabled(mode==4);
            beforeTextArea.setEditable(mode==4);
            afterTextArea.setEditable(mode==4);
            defaultTextArea.setEditable(mode==4);
            detailFontSizeCombo.setEnabled(mode==4);
            titleLineCheck.setEnabled(mode==4);
            itemNumberCheck.setEnabled(mode==4);
            internalCodeCheck.setEnabled(mode==4);
            supplierCodeCheck.setEnabled(mode==4);
            seriesItemsRadio.setEnabled(mode==4);
            singleLineRadio.setEnabled(mode==4);
            // Only the control for the chosen footer mode is usable: the define button for a
            // series of items, the text field for a single line.
            defineButton.setEnabled(mode==4 && seriesItemsRadio.isSelected());
            singleLineField.setEditable(mode==4 && singleLineRadio.isSelected());
            horizontalRadio.setEnabled(mode==4);
            verticalRadio.setEnabled(mode==4);
            printAreaField.setEditable(mode==4);
            densityCombo.setEnabled(mode==4);
            paperWidthField.setEditable(mode==4);
            paperHeightField.setEditable(mode==4);
            adjustXField.setEditable(mode==4);
            adjustYField.setEditable(mode==4);
            costCenterCheck.setEnabled(mode==4);
            yearCheck.setEnabled(mode==4);
            // Exactly one of view or edit actions is available: Modificar only in view mode,
            // Guardar and Cancelar only in edit mode.
            editButton.setEnabled(mode==2);
            saveButton.setEnabled(mode==4);
            cancelButton.setEnabled(mode==4);
    } // updateEnabledState
    
    /** Creates the components and lays out the tabs of the dialog.
     */
    private void initComponents()
    {
        // modeGroup joins the two footer-mode radios; orientationGroup and logoPositionGroup each
        // join one pair of radios.
        modeGroup = new javax.swing.ButtonGroup();
        orientationGroup = new javax.swing.ButtonGroup();
        unusedGroup = new javax.swing.ButtonGroup();
        logoPositionGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        topPanel = new javax.swing.JPanel();
        topTextPanel = new javax.swing.JPanel();
        topScroll = new javax.swing.JScrollPane();
        topTextArea = new javax.swing.JTextArea();
        lineSpacingField = new javax.swing.JTextField();
        lineDistanceField = new javax.swing.JTextField();
        firstLinePosLabel = new javax.swing.JLabel();
        lineDistanceLabel = new javax.swing.JLabel();
        firstLinePosField = new javax.swing.JTextField();
        fontSizeLabel = new javax.swing.JLabel();
        fontSizeCombo = new javax.swing.JComboBox();
        firstLineTitleCheck = new javax.swing.JCheckBox();
        centerLinesCheck = new javax.swing.JCheckBox();
        leftRadio = new javax.swing.JRadioButton();
        rightRadio = new javax.swing.JRadioButton();
        logoCheck = new javax.swing.JCheckBox();
        logoMaxWidthField = new javax.swing.JTextField();
        logoMaxHeightField = new javax.swing.JTextField();
        logoMaxLabel = new javax.swing.JLabel();
        receiverPanel = new javax.swing.JPanel();
        receiverHintLabel = new javax.swing.JLabel();
        addressCheck = new javax.swing.JCheckBox();
        communeCheck = new javax.swing.JCheckBox();
        cityCheck = new javax.swing.JCheckBox();
        phoneCheck = new javax.swing.JCheckBox();
        faxCheck = new javax.swing.JCheckBox();
        detailsPanel = new javax.swing.JPanel();
        detailTabs = new javax.swing.JTabbedPane();
        beforeTextPanel = new javax.swing.JPanel();
        beforeScroll = new javax.swing.JScrollPane();
        beforeTextArea = new javax.swing.JTextArea();
        afterDetailsPanel = new javax.swing.JPanel();
        afterScroll = new javax.swing.JScrollPane();
        afterTextArea = new javax.swing.JTextArea();
        leftPanel = new javax.swing.JPanel();
        defaultTextPanel = new javax.swing.JPanel();
        leftScroll = new javax.swing.JScrollPane();
        defaultTextArea = new javax.swing.JTextArea();
        titleLineCheck = new javax.swing.JCheckBox();
        uppercaseCheck = new javax.swing.JCheckBox();
        internalCodeCheck = new javax.swing.JCheckBox();
        itemNumberCheck = new javax.swing.JCheckBox();
        supplierCodeCheck = new javax.swing.JCheckBox();
        detailFontLabel = new javax.swing.JLabel();
        detailFontSizeCombo = new javax.swing.JComboBox();
        footnotePanel = new javax.swing.JPanel();
        itemsPanel = new javax.swing.JPanel();
        itemsScroll = new javax.swing.JScrollPane();
        itemsTable = new javax.swing.JTable();
        itemsButtonPanel = new javax.swing.JPanel();
        defineButton = new javax.swing.JButton();
        companyLine1Label = new javax.swing.JLabel();
        companyLine2Label = new javax.swing.JLabel();
        modalityLabel = new javax.swing.JLabel();
        seriesItemsRadio = new javax.swing.JRadioButton();
        singleLineRadio = new javax.swing.JRadioButton();
        singleLineLabel = new javax.swing.JLabel();
        singleLineField = new javax.swing.JTextField();
        otherPanel = new javax.swing.JPanel();
        styleGroupPanel = new javax.swing.JPanel();
        fontCombo = new javax.swing.JComboBox();
        fontTypeLabel = new javax.swing.JLabel();
        gridLabel = new javax.swing.JLabel();
        densityCombo = new javax.swing.JComboBox();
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
        yearCheck = new javax.swing.JCheckBox();
        costCenterCheck = new javax.swing.JCheckBox();
        footnoteLabel = new javax.swing.JLabel();
        bottomButtonsPanel = new javax.swing.JPanel();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes the dialog without saving anything.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Solicitudes de Cotización");
        // AbsoluteLayout places each component at the x, y, width and height in its
        // AbsoluteConstraints, where -1 means preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        topPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        topTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
        topTextPanel.setLayout(new java.awt.BorderLayout());

        // Text areas use a fixed-width Courier font and wrap long lines.
        topTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        topTextArea.setLineWrap(true);
        topScroll.setViewportView(topTextArea);

        topTextPanel.add(topScroll, java.awt.BorderLayout.CENTER);

        topPanel.add(topTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 549, 180));

        lineSpacingField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        topPanel.add(lineSpacingField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 279, 54, -1));

        lineDistanceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // lineDistanceField sits on the same row (y 252) as firstLinePosField, under the
        // first-line position label, while lineSpacingField (y 279) is the one beside the line
        // distance label.
        topPanel.add(lineDistanceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 252, 54, -1));

        firstLinePosLabel.setText("Posición inicio 1a línea(en mm)");
        topPanel.add(firstLinePosLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 252, -1, -1));

        lineDistanceLabel.setText("Distancia vertical entre línea y línea");
        topPanel.add(lineDistanceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 279, -1, -1));

        firstLinePosField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        topPanel.add(firstLinePosField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 252, 54, -1));

        fontSizeLabel.setText("Tamaño de letra");
        topPanel.add(fontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225, -1, -1));

        // Filled with 8 to 24 in the constructor, not here.
        topPanel.add(fontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 225, 54, -1));

        firstLineTitleCheck.setText("Primera línea es título (irá más grande y en negritas)");
        firstLineTitleCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        firstLineTitleCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topPanel.add(firstLineTitleCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 306, -1, -1));

        centerLinesCheck.setText("Centrar las líneas del texto entre sí");
        centerLinesCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        centerLinesCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topPanel.add(centerLinesCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 333, -1, -1));

        logoPositionGroup.add(leftRadio);
        leftRadio.setText("izquierdo");
        leftRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        leftRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topPanel.add(leftRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 369, -1, -1));

        logoPositionGroup.add(rightRadio);
        rightRadio.setText("derecho");
        rightRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rightRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topPanel.add(rightRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 369, -1, -1));

        logoCheck.setText("Si hay logo, imprimirlo al costado:");
        logoCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        logoCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Toggling the logo box re-runs updateEnabledState to lock or unlock the logo side and
        // size controls.
        logoCheck.addItemListener(this);
        topPanel.add(logoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 369, -1, -1));

        topPanel.add(logoMaxWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 369, 45, -1));

        // The height field is placed left of the width field (x 423 versus 477).
        topPanel.add(logoMaxHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 369, 45, -1));

        logoMaxLabel.setText("en máximas dimensiones:");
        topPanel.add(logoMaxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 351, -1, -1));

        mainTabs.addTab("Parte Superior", topPanel);

        receiverPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        receiverHintLabel.setText("Indique si los siguientes datos del receptor se deben desplegar o no :");
        receiverPanel.add(receiverHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 90, -1, -1));

        addressCheck.setText("Dirección");
        receiverPanel.add(addressCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 144, -1, -1));

        communeCheck.setText("Comuna");
        receiverPanel.add(communeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 171, -1, -1));

        cityCheck.setText("Ciudad");
        receiverPanel.add(cityCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 198, -1, -1));

        phoneCheck.setText("Fono");
        receiverPanel.add(phoneCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 225, -1, -1));

        faxCheck.setText("Fax");
        receiverPanel.add(faxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 252, -1, -1));

        mainTabs.addTab("Datos Receptor", receiverPanel);

        detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        beforeTextPanel.setLayout(new java.awt.BorderLayout());

        beforeTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        beforeTextArea.setLineWrap(true);
        beforeScroll.setViewportView(beforeTextArea);

        beforeTextPanel.add(beforeScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("ANTES de Detalles", beforeTextPanel);

        afterDetailsPanel.setLayout(new java.awt.BorderLayout());

        afterTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        afterTextArea.setLineWrap(true);
        afterScroll.setViewportView(afterTextArea);

        afterDetailsPanel.add(afterScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("DESPUÉS de Detalles y Totales", afterDetailsPanel);

        leftPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        defaultTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto por defecto"));
        defaultTextPanel.setLayout(new java.awt.BorderLayout());

        defaultTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        defaultTextArea.setLineWrap(true);
        leftScroll.setViewportView(defaultTextArea);

        defaultTextPanel.add(leftScroll, java.awt.BorderLayout.CENTER);

        leftPanel.add(defaultTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 9, 495, 135));

        titleLineCheck.setText("Primera línea del texto es Título");
        leftPanel.add(titleLineCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 162, -1, -1));

        detailTabs.addTab("A la IZQUIERDA de Totales", leftPanel);

        detailsPanel.add(detailTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, 504, 234));

        uppercaseCheck.setText("Imprimir los detalles en MAYÚSCULAS");
        detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 279, -1, -1));

        internalCodeCheck.setText("Mostrar columna con los CÓDIGOS INTERNOS de ÍTEMS");
        detailsPanel.add(internalCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 306, -1, -1));

        itemNumberCheck.setText("Mostrar columna con los NÚMEROS de ÍTEM");
        detailsPanel.add(itemNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 360, -1, -1));

        supplierCodeCheck.setText("Mostrar columna con los CÓDIGOS DE PROVEEDOR de ÍTEMS");
        detailsPanel.add(supplierCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 333, -1, -1));

        detailFontLabel.setText("Porte texto de detalles:");
        detailsPanel.add(detailFontLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 279, -1, -1));

        // Detail text sizes are limited to 8, 9 and 10, in the same zero-padded form that
        // loadConfig and saveConfig use.
        detailFontSizeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "08", "09", "10" }));
        detailsPanel.add(detailFontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 279, -1, -1));

        mainTabs.addTab("Detalles y Totales", detailsPanel);

        footnotePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        itemsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Ítems al pié de página"));
        itemsPanel.setLayout(new java.awt.BorderLayout());

        // Starts empty with the two column headers; loadItemsTable replaces the content after each
        // load or edit.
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

        footnotePanel.add(itemsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 360, 216));

        companyLine1Label.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
        footnotePanel.add(companyLine1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        companyLine2Label.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
        footnotePanel.add(companyLine2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        modalityLabel.setText("Modalidad :");
        footnotePanel.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        // Series mode is the default selection until loadConfig applies pc.useFooterLine.
        modeGroup.add(seriesItemsRadio);
        seriesItemsRadio.setSelected(true);
        seriesItemsRadio.setText("Usar una serie de ítems");
        // Both footer radios report to itemStateChanged so the define button and single-line field
        // follow the chosen mode.
        seriesItemsRadio.addItemListener(this);
        footnotePanel.add(seriesItemsRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 72, -1, -1));

        modeGroup.add(singleLineRadio);
        singleLineRadio.setText("Usar una sola línea de texto");
        singleLineRadio.addItemListener(this);
        footnotePanel.add(singleLineRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 72, -1, -1));

        singleLineLabel.setForeground(new java.awt.Color(0, 0, 255));
        singleLineLabel.setText("Una sola línea de texto");
        footnotePanel.add(singleLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 351, -1, -1));

        footnotePanel.add(singleLineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 369, 504, -1));

        mainTabs.addTab("Pié de página", footnotePanel);

        otherPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        styleGroupPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Estilo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        styleGroupPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        styleGroupPanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 162, -1));

        fontTypeLabel.setText("Tipo de Letra");
        styleGroupPanel.add(fontTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        gridLabel.setText("Cuadriculado");
        styleGroupPanel.add(gridLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        // Order matches the grid style mapping in loadConfig and saveConfig: index 0 is style 0, 1
        // is ESTILORAYAS_SOLO1RAYA, 2 is ESTILORAYAS_NINGUNARAYA.
        densityCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "mucho", "poco", "muy poco" }));
        styleGroupPanel.add(densityCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 99, -1));

        otherPanel.add(styleGroupPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 234, 324, 90));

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

        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        // Orientation radios trigger the width and height swap in their toggle handlers.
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

        otherPanel.add(pagePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 18, 243, 180));

        yearCheck.setText("Mostrar el Año junto al número de solicitud.");
        otherPanel.add(yearCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 360, -1, -1));

        costCenterCheck.setText("Mostrar Centro de Costo");
        otherPanel.add(costCenterCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 333, -1, -1));

        footnoteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
        otherPanel.add(footnoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 207, -1, -1));

        mainTabs.addTab("Otros", otherPanel);

        mainPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 432));

        bottomButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        bottomButtonsPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        bottomButtonsPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        bottomButtonsPanel.add(cancelButton);

        mainPanel.add(bottomButtonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 450, 360, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 486));

        // pack sizes the dialog from the absolute bounds of mainPanel.
        pack();
    }
    
    /**
     * Routes each button press to its handler by comparing the event source with each button.
     */
    @Override
    public void actionPerformed( ActionEvent evt ) 
    {
        if( evt.getSource() == defineButton ) {
            editItemsTable(evt);
        } else if( evt.getSource() == this.editButton ) {
            onModifyClicked(evt);
        } else if( evt.getSource() == this.saveButton ) {
            saveConfig(evt);
        } else if( evt.getSource() == this.cancelButton ) {
            // Cancelar reloads from the service, which drops all unsaved changes, including footer
            // items edited through the define dialog.
            reloadConfig(evt);
        }
    } // actionPerformed

    /**
     * Item events arrive for both selection and deselection. The radio handlers act only when
     * their own button is selected, so one switch between two radios runs the logic once.
     */
    @Override
    public void itemStateChanged( ItemEvent evt ) 
    {
        if( evt.getSource() == this.logoCheck ) {
            onLogoToggled(evt);
        } else if( evt.getSource() == this.seriesItemsRadio ) {
            onSeriesToggled(evt);
        } else if( evt.getSource() == this.singleLineRadio ) {
            onSingleLineToggled(evt);
        } else if( evt.getSource() == this.horizontalRadio ) {
            onHorizontalToggled(evt);
        } else if( evt.getSource() == this.verticalRadio ) {
            onVerticalToggled(evt);
        }
    } // itemStateChanged
    
    /**
     * Runs on both check and uncheck, so the logo controls follow the box either way.
     */
    private void onLogoToggled( ItemEvent evt )
    {
            updateEnabledState();
    }

    /**
     * The deselect event of the other radio in modeGroup does nothing, so the refresh happens once
     * per switch.
     */
    private void onSingleLineToggled( ItemEvent evt )
    {
            if( singleLineRadio.isSelected() ) {
                    updateEnabledState();
            }
    }

    private void onSeriesToggled( ItemEvent evt )
    {
            if( seriesItemsRadio.isSelected() ) {
                    updateEnabledState();
            }
    }

    /**
     * Switching to portrait swaps width and height. For example, width 279 and height 216 become
     * width 216 and height 279; the deselect event of the horizontal radio does no swap.
     */
    private void onVerticalToggled( ItemEvent evt )
    {
            if( verticalRadio.isSelected() ) {
                String pw = paperWidthField.getText();
                paperWidthField.setText(paperHeightField.getText());
                paperHeightField.setText(pw);
            }
            updateEnabledState();
    }

    /**
     * Mirror of onVerticalToggled. For example, portrait width 216 and height 279 become width 279
     * and height 216 when Horizontal is chosen.
     */
    private void onHorizontalToggled( ItemEvent evt )
    {
            if( horizontalRadio.isSelected() ) {
                String pw = paperHeightField.getText();
                paperHeightField.setText(paperWidthField.getText());
                paperWidthField.setText(pw);
            }
            updateEnabledState();
    }

    /**
     * Opens a modal VObtEtiqConts editor on the current footer items with the two column headers.
     * A null result leaves pc.footerItems unchanged; otherwise the list is replaced in memory and
     * the table redrawn. Nothing reaches the service until Guardar.
     */
    private void editItemsTable( ActionEvent evt )
    {
            VObtEtiqConts ied = new VObtEtiqConts(this, true,
                            pc.footerItems, new String[] { "Etiqueta", "Contenido" },
                            new boolean[] { false, false });
            if( ied.get() == null ) return;
            pc.footerItems = ied.get();
            loadItemsTable();
    }

    /**
     * Discards edits by fetching the stored configuration again; if the fetch fails, the dialog
     * keeps its current values and mode.
     */
    private void reloadConfig( ActionEvent evt )
    {
            loadConfig();
    }

    /**
     * Validates the form and copies it into pc, then saves. Some flags (title, centering, logo,
     * logo size, detail font size) are written into pc before later checks, so a failed check
     * leaves them changed in memory until the next reload or successful save. Texts and most
     * numeric fields are assigned only after every check passes.
     */
    private void saveConfig( ActionEvent evt )
    {
            // Commits pending edits in the dialog's fields before any text is read.
            UtilI.commitEdits(this);
            // Top text
            String topText = Util.formatear(topTextArea.getText());		
            pc.firstLineIsTitle = 0;
            if( firstLineTitleCheck.isSelected() ) pc.firstLineIsTitle = 1;
            pc.centerLines = 0;
            if( centerLinesCheck.isSelected() ) pc.centerLines = 1;
            pc.printLogo = 0;
            if( logoCheck.isSelected() ) pc.printLogo = 1;
            pc.logoOnRight = 0;
            if( rightRadio.isSelected() ) pc.logoOnRight = 1;
            // Logo size is checked and stored only when the logo is printed; otherwise both
            // dimensions become 0, which loadConfig later shows as blank fields.
            if( pc.printLogo == 1 ) {	
                if( checkPositivePair(logoMaxHeightField, logoMaxWidthField
                                        , "Espacio máximo reservado para el logo") ) return;
                pc.logoMaxHeight = readIntField(this.logoMaxHeightField);
                pc.logoMaxWidth = readIntField(this.logoMaxWidthField);
            } else {
                pc.logoMaxHeight = pc.logoMaxWidth = 0;	
            }
            // Detail Text
            String beforeText = Util.formatear(beforeTextArea.getText());
            String afterText = Util.formatear(afterTextArea.getText());
            String defaultText = Util.formatear(defaultTextArea.getText());
            // Integer.parseInt reads the zero-padded combo item in base 10, so "08" gives 8.
            pc.detailFontSize = Integer.parseInt(""+detailFontSizeCombo.getSelectedItem());

            // Line spacing is tested with Validador.esInt(text, 1), the same test
            // checkPositivePair uses for positive integers; passing it is what lets the
            // Integer.parseInt below run.
            if( !Validador.esInt(lineSpacingField.getText(),1) ) {
                UtilI.showWarning( this, "Ingrese una cantidad correcta "
                                + "para interlineado." );
                return;
            }

            // checkPositivePair accepts two blank fields, so the next test rejects a blank
            // first-line position on its own.
            if( checkPositivePair(firstLinePosField, lineDistanceField
                                    , "Posición de 1a línea del Texto en Esquina") ) return;
            if( firstLinePosField.getText().length() == 0 ) {
                UtilI.showWarning( this, "Debe indicar la posición "
                                + "de la primera línea del Texto Superior." );
                return;
            }
            // Both paper fields may be left blank, which stores width and height as 0 through
            // readIntField.
            if( checkPositivePair(paperWidthField, paperHeightField
                                    , "Porte") ) return;
            // Passing the same field twice turns the pair check into a single-field check: blank
            // passes, otherwise the value must pass the positive-integer test.
            if( checkPositivePair(printAreaField, printAreaField
                                    , "Porte área impresión") ) return;

            // Offsets are optional: blank becomes 0, otherwise X must be an integer from -150 to
            // 150 and Y from -200 to 200.
            if( adjustXField.getText().length() != 0 && 
                    !Validador.esInt(adjustXField.getText(), -150, 150) ) {
                UtilI.showWarning( this, "Ingrese una cantidad correcta "
                                + "en el Ajuste +X." );
                return;
            }
            if( adjustYField.getText().length() != 0 &&
                    !Validador.esInt(adjustYField.getText(), -200, 200) ) {
                UtilI.showWarning( this, "Ingrese una cantidad correcta "
                                + "en el Ajuste +Y." );
                return;
            }

            pc.landscape = 0;
            if( horizontalRadio.isSelected() ) pc.landscape = 1;

            pc.pageWidth = readIntField(this.paperWidthField);
            pc.pageHeight = readIntField(this.paperHeightField);
            pc.offsetX = readIntField(this.adjustXField);
            pc.offsetY = readIntField(this.adjustYField);
            // A blank print area stores the page height, matching loadConfig, which blanks the
            // field when the two are equal. For example, height 279 with a blank field stores 279.
            pc.printAreaSize = 
                (printAreaField.getText().length() == 0 ? pc.pageHeight : 
                readIntField(this.printAreaField));
            // Reverse of the mapping in loadConfig; index 2 always writes ESTILORAYAS_NINGUNARAYA.
            if( densityCombo.getSelectedIndex() == 0 ) {
                pc.gridStyle = 0;
            } else if( densityCombo.getSelectedIndex() == 1 ) {
                pc.gridStyle = TablaDoc.ESTILORAYAS_SOLO1RAYA;
            } else {
                pc.gridStyle = TablaDoc.ESTILORAYAS_NINGUNARAYA;
            }

            pc.fontName = "" + fontCombo.getSelectedItem();
            pc.fontSize = Integer.parseInt("" + fontSizeCombo.getSelectedItem());
            pc.uppercaseDetails = 0;
            if( uppercaseCheck.isSelected() ) pc.uppercaseDetails = 1;

            // All five receiver flags are cleared first and then set from their boxes, so each
            // ends as 0 or 1.
            pc.showFax = pc.showPhone = pc.showCity = pc.showCommune = pc.showAddress = 0;
            if( addressCheck.isSelected() ) pc.showAddress = 1;
            if( communeCheck.isSelected() ) pc.showCommune = 1;
            if( cityCheck.isSelected() ) pc.showCity = 1;
            if( phoneCheck.isSelected() ) pc.showPhone = 1;
            if( faxCheck.isSelected() ) pc.showFax = 1;

            pc.topText = topText;
            pc.firstLineX = readIntField(this.firstLinePosField);
            pc.firstLineY = readIntField(this.lineDistanceField);
            pc.lineSpacing = Integer.parseInt(lineSpacingField.getText());
            pc.textAfterDetails = afterText;
            pc.textBeforeDetails = beforeText;
            pc.textLeftOfTotals = defaultText;
            pc.leftTextTitle = 0;
            if( titleLineCheck.isSelected() ) pc.leftTextTitle = 1;
            pc.showItemNumbers = 0;
            if( itemNumberCheck.isSelected() ) pc.showItemNumbers = 1;
            pc.showInternalCodes = 0;
            if( internalCodeCheck.isSelected() ) pc.showInternalCodes = 1;
            pc.showSupplierCodes = 0;
            if( supplierCodeCheck.isSelected() ) pc.showSupplierCodes = 1;
            // The single footer line is saved in either mode, so its text survives a switch to
            // series mode and back.
            pc.footerLine = singleLineField.getText();
            pc.useFooterLine = 0;
            if( singleLineRadio.isSelected() ) pc.useFooterLine = 1;
            pc.showYear = 0;
            if( yearCheck.isSelected() ) pc.showYear = 1;
            pc.showCostCenter = costCenterCheck.isSelected() ? 1 : 0;
                
            // On a service error the dialog stays in edit mode with pc already updated, so the
            // user can retry Guardar or reload with Cancelar.
            try {
                AppContext.CatalogService.saveQuotationRequestPrintConfig
                    ( AppContext.Session, pc );
            } catch( Exception e ) {
                UtilI.showError(this, e);
                return;
            }
            mode = 2;
            updateEnabledState();
    }

    /**
     * Returns true after showing an error, meaning the caller must stop. It returns false when
     * both fields are blank or both pass Validador.esInt(text, 1). For example, "210" and "297"
     * pass, while "210" and "-5" fail.
     */
    private boolean checkPositivePair( JTextField tf1, JTextField tf2, String msg )
    {
            if( tf1.getText().length() == 0 && tf2.getText().length() == 0
                            ) return false;
            
            if( Validador.esInt(tf1.getText(),1)
                            && Validador.esInt(tf2.getText(),1) ) return false;

            UtilI.showError( this, "Deben haber enteros positivos en " + msg );
            return true;
    }

    // Returns zero if tf does not have anything
    private int readIntField( JTextField tf )
    {
            if( tf.getText().length() == 0 ) return 0;
            // Non-numeric text, including spaces only, throws NumberFormatException. Each caller
            // in saveConfig reads a field only after its matching check has passed or the field is
            // blank.
            return Integer.parseInt(tf.getText());
    }

    /**
     * Inverse of readIntField: 0 shows as an empty field and any other value, negatives included,
     * as its decimal text, so a blank field round-trips to 0.
     */
    private void writeIntField( JTextField tf, int value )
    {
            if( value == 0 ) {
                    tf.setText("");
            } else {
                    tf.setText(""+value);
            }
    }

    /**
     * Enters edit mode; the controls keep their loaded values until Guardar or Cancelar.
     */
    private void onModifyClicked( ActionEvent evt )
    {
            mode = 4;
            updateEnabledState();
    }
    
    // Dialog components
    private javax.swing.JLabel orientationLabel;
    private javax.swing.JPanel afterDetailsPanel;
    private javax.swing.JLabel logoMaxLabel;
    private javax.swing.JScrollPane afterScroll;
    private javax.swing.JPanel itemsButtonPanel;
    private javax.swing.JCheckBox costCenterCheck;
    private javax.swing.JLabel firstLinePosLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextArea defaultTextArea;
    private javax.swing.JTextField paperHeightField;
    private javax.swing.JButton defineButton;
    private javax.swing.JButton editButton;
    private javax.swing.JRadioButton horizontalRadio;
    private javax.swing.JScrollPane topScroll;
    private javax.swing.JTextField logoMaxWidthField;
    private javax.swing.JTextField logoMaxHeightField;
    private javax.swing.JTextArea beforeTextArea;
    private javax.swing.JRadioButton leftRadio;
    private javax.swing.JPanel topTextPanel;
    private javax.swing.JPanel styleGroupPanel;
    private javax.swing.JLabel fontSizeLabel;
    private javax.swing.JScrollPane itemsScroll;
    private javax.swing.JComboBox fontSizeCombo;
    private javax.swing.JPanel beforeTextPanel;
    private javax.swing.JCheckBox centerLinesCheck;
    private javax.swing.JComboBox densityCombo;
    private javax.swing.JLabel singleLineLabel;
    private javax.swing.JTabbedPane mainTabs;
    private javax.swing.JTextField lineSpacingField;
    private javax.swing.JTextArea topTextArea;
    private javax.swing.JLabel footnoteLabel;
    private javax.swing.JTextField paperWidthField;
    private javax.swing.JButton saveButton;
    private javax.swing.JCheckBox uppercaseCheck;
    private javax.swing.JTextField adjustXField;
    private javax.swing.JCheckBox addressCheck;
    private javax.swing.JLabel modalityLabel;
    private javax.swing.JPanel topPanel;
    private javax.swing.JScrollPane leftScroll;
    private javax.swing.JScrollPane beforeScroll;
    private javax.swing.JCheckBox itemNumberCheck;
    private javax.swing.JRadioButton singleLineRadio;
    private javax.swing.JCheckBox titleLineCheck;
    private javax.swing.JLabel detailFontLabel;
    private javax.swing.JCheckBox communeCheck;
    private javax.swing.JPanel footnotePanel;
    private javax.swing.JLabel gridLabel;
    private javax.swing.JPanel receiverPanel;
    private javax.swing.JLabel companyLine1Label;
    private javax.swing.JLabel fontTypeLabel;
    private javax.swing.JCheckBox firstLineTitleCheck;
    private javax.swing.JCheckBox supplierCodeCheck;
    /**
     * Offers only "08", "09" and "10"; stored detail sizes outside that range do not change its
     * selection.
     */
    private javax.swing.JComboBox detailFontSizeCombo;
    private javax.swing.JLabel companyLine2Label;
    private javax.swing.JLabel printAreaLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTabbedPane detailTabs;
    private javax.swing.JCheckBox cityCheck;
    private javax.swing.JCheckBox logoCheck;
    private javax.swing.JLabel adjustLabel;
    private javax.swing.JPanel itemsPanel;
    private javax.swing.JCheckBox yearCheck;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JTextArea afterTextArea;
    /**
     * Shows the footer items read-only in practice; changes go through the define button and
     * editItemsTable.
     */
    private javax.swing.JTable itemsTable;
    private javax.swing.JPanel otherPanel;
    private javax.swing.JPanel bottomButtonsPanel;
    private javax.swing.JLabel paperSizeLabel;
    private javax.swing.ButtonGroup unusedGroup;
    private javax.swing.JTextField singleLineField;
    private javax.swing.JTextField lineDistanceField;
    private javax.swing.JTextField adjustYField;
    private javax.swing.JTextField firstLinePosField;
    private javax.swing.JRadioButton verticalRadio;
    private javax.swing.ButtonGroup logoPositionGroup;
    private javax.swing.JPanel detailsPanel;
    /**
     * Blank means the print area equals the page height.
     */
    private javax.swing.JTextField printAreaField;
    /**
     * Changes in this group swap the paper width and height fields.
     */
    private javax.swing.ButtonGroup orientationGroup;
    private javax.swing.JComboBox fontCombo;
    private javax.swing.JPanel pagePanel;
    private javax.swing.JRadioButton rightRadio;
    /**
     * Groups the footer-mode radios and is not related to the mode field.
     */
    private javax.swing.ButtonGroup modeGroup;
    private javax.swing.JCheckBox faxCheck;
    private javax.swing.JRadioButton seriesItemsRadio;
    private javax.swing.JLabel lineDistanceLabel;
    private javax.swing.JLabel receiverHintLabel;
    private javax.swing.JPanel defaultTextPanel;
    private javax.swing.JCheckBox phoneCheck;
    private javax.swing.JCheckBox internalCodeCheck;
    
}
