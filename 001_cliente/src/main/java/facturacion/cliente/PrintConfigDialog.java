/*
 * Shows the stored print layout settings for a document in a tabbed dialog and lets the user edit
 * and save them through AppContext.CatalogService. The constructor builds every control, fills the
 * two font combo boxes, loads the settings into the controls and then shows the window. The mode
 * field decides what is editable: updateControls reads it, Modificar sets it to 4, and a
 * successful Guardar or Cancelar sets it back to 2. The loaded config object is kept between calls
 * and changed in place: the footer items dialog replaces its list, and saveConfig overwrites its
 * fields before storing it. Item listeners on some radio buttons keep the dependent fields enabled
 * or disabled to match the current choice.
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
import facturacion.ent.PrintConfig;
import facturacion.ent.Units;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as the listener for its own buttons and radio buttons, and routes each event to a private
 * handler by comparing the event source.
 */
public class PrintConfigDialog extends JDialog implements ActionListener, ItemListener {

    // 1: inicial, 2: consulta, 4: edicion
    private int mode = 1;
    /**
     * Set by loadConfig, then read and changed by editItems and saveConfig; it stays null until a
     * load succeeds.
     */
    private PrintConfig config = null;

    public PrintConfigDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // Must run before the combo boxes are filled below and before loadConfig, because it
        // creates every control these steps use.
        buildUi();

        fontNameBox.addItem("Arial");
        fontNameBox.addItem("Helvetica");
        fontNameBox.addItem("MS Sans Serif");
        fontNameBox.addItem("Tahoma");
        fontNameBox.addItem("Times New Roman");

        // Adds the sizes 8 to 24, which is 17 entries, and pads sizes under 10 with a zero ("08",
        // "09"), so they match the strings loadConfig selects and the text saveConfig parses back.
        for (int size = 8; size <= 24; size++) {
            String text = "" + size;
            if (size < 10) text = "0" + text;
            fontSizeBox.addItem(text);
        }

        // The settings are loaded before the window is shown, so the controls already hold the
        // stored values and the right enabled state when the dialog appears.
        loadConfig();
        UtilI.showWindow(this);
    }

    /**
     * Reads the stored config and copies it into the controls, then switches to read-only mode 2.
     * On a load error it shows the exception, applies the current mode to the controls and returns
     * without changing their contents or the mode, so the dialog keeps whatever it showed before.
     */
    private void loadConfig() {
        try {
            config = AppContext.CatalogService.load(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            // On the first load mode is still 1, so updateControls disables every editing control
            // and also Modificar, which is enabled only in mode 2.
            updateControls();
            return;
        }

        // Stored texts go through Util.toDisplayText for display, and saveConfig runs the edited
        // text through Util.formatear before storing it.
        headerText.setText(Util.toDisplayText(config.topText));
        beforeDetailsText.setText(Util.toDisplayText(config.beforeText));
        afterDetailsText.setText(Util.toDisplayText(config.afterText));
        leftText.setText(Util.toDisplayText(config.leftText));
        // Line spacing and total height are always written as numbers, so 0 shows as "0". The
        // corner and adjust fields use writeInt, which shows 0 as an empty field, and readInt
        // turns that empty field back into 0.
        distanceField.setText("" + config.lineSpacing);
        totalHeightField.setText("" + config.totalHeight);
        writeInt(cornerXField, config.cornerX);
        writeInt(cornerYField,  config.cornerY);
        singleLineField.setText(config.singleLineText);

        // Only the value 1 selects the single line mode; any other stored value shows the series
        // mode.
        if (config.modality == 1) singleLineRadio.setSelected(true);
        else                      seriesRadio.setSelected(true);

        // Each display flag is stored as an int, and only 1 ticks its box.
        addressCheck.setSelected(config.showAddress == 1);
        communeCheck.setSelected(config.showCommune == 1);
        cityCheck.setSelected(config.showCity == 1);
        phoneCheck.setSelected(config.showPhone == 1);
        faxCheck.setSelected(config.showFax == 1);
        itemCodeCheck.setSelected(config.showItemCodes == 1);

        // Any value other than 0, BOTTOM_ATTE or BOTTOM_SIGN falls to the last radio. saveConfig
        // writes BOTTOM_ATTE_SIGN for that radio, so a load followed by a save keeps that choice.
        if (config.sellerPosition == 0)
            sellerTopRadio.setSelected(true);
        else if (config.sellerPosition == Units.BOTTOM_ATTE)
            sellerBottomRadio.setSelected(true);
        else if (config.sellerPosition == Units.BOTTOM_SIGN)
            sellerBottomSignRadio.setSelected(true);
        else
            sellerBottomSignAtteRadio.setSelected(true);

        // Set after the seller radios, because selecting sellerTopRadio fires onSellerTopChanged,
        // which forces rightRadio; this line then puts back the stored alignment.
        if (config.alignment == 1) leftRadio.setSelected(true);
        else                       rightRadio.setSelected(true);

        // Set before the paper fields, because selecting an orientation radio fires a handler that
        // swaps the paper width and height texts. Lines below then overwrite both fields with the
        // stored values.
        if (config.orientation == 1) horizontalRadio.setSelected(true);
        else                         verticalRadio.setSelected(true);

        paperWidthField.setText("" + config.paperWidth);
        paperHeightField.setText("" + config.paperHeight);
        writeInt(adjustXField, config.adjustX);
        writeInt(adjustYField, config.adjustY);
        // If the stored font name is not one of the five entries, a non-editable JComboBox keeps
        // its previous selection.
        fontNameBox.setSelectedItem(config.fontName);
        // Pads the stored size the same way the constructor does: 9 selects "09" and 12 selects
        // "12".
        if (config.fontSize < 10) fontSizeBox.setSelectedItem("0" + config.fontSize);
        else                      fontSizeBox.setSelectedItem("" + config.fontSize);
        uppercaseCheck.setSelected(config.uppercase == 1);
        fillItemsTable();
        mode = 2;
        updateControls();
    }

    /**
     * Rebuilds the footer table from config.footerItems with one row per EtiqCont, label first and
     * content second. An empty list gives a table with no rows; UtilI.fillTable puts the data into
     * footerItemsTable.
     */
    private void fillItemsTable() {
        Informe data = new Informe(new String[] { "Etiqueta", "Contenido" });

        for (EtiqCont ann : (Vector<EtiqCont>) config.footerItems) {
            Vector row = new Vector();
            row.add(ann.etiqueta);
            row.add(ann.contenido);
            data.agregarFila(row);
        }

        // One width per column, in the same order as the two headers above.
        int[] widths = { 35, 65 };
        UtilI.fillTable(footerItemsTable, widths, data);
    }

    /**
     * Every editing control is enabled only when mode is 4, and Modificar only when mode is 2, so
     * mode 1 leaves nothing usable. A few controls also depend on another selection. Text fields
     * and text areas use setEditable, which keeps their text readable, while check boxes, radios
     * and buttons use setEnabled.
     */
    private void updateControls() {
        fontNameBox.setEnabled(mode == 4);
        fontSizeBox.setEnabled(mode == 4);
        uppercaseCheck.setEnabled(mode == 4);
        headerText.setEditable(mode == 4);
        cornerXField.setEditable(mode == 4);
        cornerYField.setEditable(mode == 4);
        distanceField.setEditable(mode == 4);
        addressCheck.setEnabled(mode == 4);
        communeCheck.setEnabled(mode == 4);
        cityCheck.setEnabled(mode == 4);
        phoneCheck.setEnabled(mode == 4);
        faxCheck.setEnabled(mode == 4);
        beforeDetailsText.setEditable(mode == 4);
        afterDetailsText.setEditable(mode == 4);
        leftText.setEditable(mode == 4);
        totalHeightField.setEditable(mode == 4);
        itemCodeCheck.setEnabled(mode == 4);
        seriesRadio.setEnabled(mode == 4);
        singleLineRadio.setEnabled(mode == 4);
        // The footer items can be redefined only in series mode, and the single text line can be
        // typed only in single line mode, so just the part that matches the chosen mode can be
        // edited.
        defineButton.setEnabled((mode == 4) && seriesRadio.isSelected());
        singleLineField.setEditable((mode == 4) && singleLineRadio.isSelected());
        sellerTopRadio.setEnabled(mode == 4);
        sellerBottomRadio.setEnabled(mode == 4);
        sellerBottomSignRadio.setEnabled(mode == 4);
        sellerBottomSignAtteRadio.setEnabled(mode == 4);
        // The left/right choice applies only when the seller is printed at the bottom, so both
        // radios are disabled while the top position is chosen.
        leftRadio.setEnabled((mode == 4) && (!sellerTopRadio.isSelected()));
        rightRadio.setEnabled((mode == 4) && (!sellerTopRadio.isSelected()));
        horizontalRadio.setEnabled(mode == 4);
        verticalRadio.setEnabled(mode == 4);
        // Only one paper dimension can be typed: width for horizontal and height for vertical. The
        // orientation handlers fill in the other one.
        paperWidthField.setEditable((mode == 4) && horizontalRadio.isSelected());
        paperHeightField.setEditable((mode == 4) && verticalRadio.isSelected());
        adjustXField.setEditable(mode == 4);
        adjustYField.setEditable(mode == 4);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 4);
        cancelButton.setEnabled(mode == 4);
    }

    /**
     * Creates every control and places it at fixed pixel bounds with AbsoluteLayout. It registers
     * this dialog as the action listener for the four buttons and as the item listener for some
     * radios. It must run before anything else touches the control fields.
     */
    private void buildUi() {
        spareGroup = new javax.swing.ButtonGroup();
        orientationGroup = new javax.swing.ButtonGroup();
        sellerPosGroup = new javax.swing.ButtonGroup();
        itemModeGroup = new javax.swing.ButtonGroup();
        alignGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        headerTab = new javax.swing.JPanel();
        headerTextPanel = new javax.swing.JPanel();
        headerScroll = new javax.swing.JScrollPane();
        headerText = new javax.swing.JTextArea();
        sizePanel = new javax.swing.JPanel();
        sizeLabel = new javax.swing.JLabel();
        fontSizeBox = new javax.swing.JComboBox();
        distanceField = new javax.swing.JTextField();
        cornerYField = new javax.swing.JTextField();
        firstLineLabel = new javax.swing.JLabel();
        distanceLabel = new javax.swing.JLabel();
        cornerXField = new javax.swing.JTextField();
        detailsPanel = new javax.swing.JPanel();
        detailsTabs = new javax.swing.JTabbedPane();
        beforeDetailsPanel = new javax.swing.JPanel();
        beforeDetailsScroll = new javax.swing.JScrollPane();
        beforeDetailsText = new javax.swing.JTextArea();
        afterDetailsPanel = new javax.swing.JPanel();
        afterDetailsScroll = new javax.swing.JScrollPane();
        afterDetailsText = new javax.swing.JTextArea();
        leftTotalsTab = new javax.swing.JPanel();
        leftTextPanel = new javax.swing.JPanel();
        leftTextScroll = new javax.swing.JScrollPane();
        leftText = new javax.swing.JTextArea();
        uppercaseCheck = new javax.swing.JCheckBox();
        totalHeightLabel = new javax.swing.JLabel();
        totalHeightField = new javax.swing.JTextField();
        itemCodeCheck = new javax.swing.JCheckBox();
        clientTab = new javax.swing.JPanel();
        clientDataLabel = new javax.swing.JLabel();
        addressCheck = new javax.swing.JCheckBox();
        communeCheck = new javax.swing.JCheckBox();
        cityCheck = new javax.swing.JCheckBox();
        phoneCheck = new javax.swing.JCheckBox();
        faxCheck = new javax.swing.JCheckBox();
        footerPanel = new javax.swing.JPanel();
        footerItemsPanel = new javax.swing.JPanel();
        itemsScroll = new javax.swing.JScrollPane();
        footerItemsTable = new javax.swing.JTable();
        footerButtonsPanel = new javax.swing.JPanel();
        defineButton = new javax.swing.JButton();
        footerInfoLabel = new javax.swing.JLabel();
        footerInfoLabel2 = new javax.swing.JLabel();
        singleLineField = new javax.swing.JTextField();
        seriesRadio = new javax.swing.JRadioButton();
        singleLineRadio = new javax.swing.JRadioButton();
        modalityLabel = new javax.swing.JLabel();
        singleLineLabel = new javax.swing.JLabel();
        generalTab = new javax.swing.JPanel();
        fontPanel = new javax.swing.JPanel();
        styleLabel = new javax.swing.JLabel();
        fontNameBox = new javax.swing.JComboBox();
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
        sellerTab = new javax.swing.JPanel();
        sellerLabel = new javax.swing.JLabel();
        sellerTopRadio = new javax.swing.JRadioButton();
        sellerBottomRadio = new javax.swing.JRadioButton();
        sellerBottomSignAtteRadio = new javax.swing.JRadioButton();
        sellerBottomSignRadio = new javax.swing.JRadioButton();
        leftRadio = new javax.swing.JRadioButton();
        rightRadio = new javax.swing.JRadioButton();
        sellerSideLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // AbsoluteLayout from the NetBeans awtextra library places each child at the x, y, width
        // and height given in its AbsoluteConstraints; -1 keeps the child's preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Closing the window disposes the dialog and does not save anything; unsaved edits are
        // dropped.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Comprobantes de Egreso");

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        headerTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        headerTextPanel.setLayout(new java.awt.BorderLayout());

        headerTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
        // All four text areas use Courier, a fixed-width font, and wrap long lines.
        headerText.setFont(new java.awt.Font("Courier", 0, 12));
        headerText.setLineWrap(true);
        headerScroll.setViewportView(headerText);

        headerTextPanel.add(headerScroll, java.awt.BorderLayout.CENTER);

        headerTab.add(headerTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 549, 189));

        sizePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sizePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tamaño de la Letra en parte superior", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        sizeLabel.setText("Tamaño");
        sizePanel.add(sizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        sizePanel.add(fontSizeBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 63, -1));

        headerTab.add(sizePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 234, 225, 81));

        distanceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        headerTab.add(distanceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 369, 45, -1));

        cornerYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        headerTab.add(cornerYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 342, 45, -1));

        firstLineLabel.setText("Posición inicio 1a línea(en mm)");
        headerTab.add(firstLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 342, -1, -1));

        distanceLabel.setText("Distancia vertical entre línea y línea");
        headerTab.add(distanceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 369, -1, -1));

        cornerXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // cornerXField sits to the left of cornerYField on the same row, under the single label
        // for the first line position.
        headerTab.add(cornerXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 342, 45, -1));

        mainTabs.addTab("Texto Parte Superior", headerTab);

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

        detailsTabs.addTab("DESPUÉS de Detalles y Totales", afterDetailsPanel);

        leftTotalsTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        leftTextPanel.setLayout(new java.awt.BorderLayout());

        leftTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto por defecto"));
        leftText.setFont(new java.awt.Font("Courier", 0, 12));
        leftText.setLineWrap(true);
        leftTextScroll.setViewportView(leftText);

        leftTextPanel.add(leftTextScroll, java.awt.BorderLayout.CENTER);

        leftTotalsTab.add(leftTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 9, 495, 171));

        detailsTabs.addTab("A la IZQUIERDA de Totales", leftTotalsTab);

        detailsPanel.add(detailsTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, 504, 225));

        uppercaseCheck.setText("Imprimir los detalles en MAYÚSCULAS");
        detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

        totalHeightLabel.setText("Altura del TOTAL del documento :");
        detailsPanel.add(totalHeightLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 351, -1, -1));

        totalHeightField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        detailsPanel.add(totalHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 378, 54, -1));

        itemCodeCheck.setText("Mostrar columna con los CÓDIGOS de ÍTEMS");
        detailsPanel.add(itemCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 288, -1, -1));

        mainTabs.addTab("Detalles y Totales", detailsPanel);

        clientTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        clientDataLabel.setText("Indique si los siguientes datos del cliente se deben desplegar o no :");
        clientTab.add(clientDataLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 108, -1, -1));

        addressCheck.setText("Dirección");
        clientTab.add(addressCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 162, -1, -1));

        communeCheck.setText("Comuna");
        clientTab.add(communeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 189, -1, -1));

        cityCheck.setText("Ciudad");
        clientTab.add(cityCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 216, -1, -1));

        phoneCheck.setText("Fono");
        clientTab.add(phoneCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 243, -1, -1));

        faxCheck.setText("Fax");
        clientTab.add(faxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 270, -1, -1));

        mainTabs.addTab("Datos Cliente", clientTab);

        footerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        footerItemsPanel.setLayout(new java.awt.BorderLayout());

        footerItemsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Ítems al pié de página"));
        // Starts as an empty two-column model; fillItemsTable replaces the contents each time the
        // config is loaded or the items are redefined.
        footerItemsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Etiqueta", "Contenido"
            }
        ));
        itemsScroll.setViewportView(footerItemsTable);

        footerItemsPanel.add(itemsScroll, java.awt.BorderLayout.CENTER);

        footerButtonsPanel.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 5, 1));

        defineButton.setText("Definir...");
        defineButton.addActionListener(this);

        footerButtonsPanel.add(defineButton);

        footerItemsPanel.add(footerButtonsPanel, java.awt.BorderLayout.SOUTH);

        footerPanel.add(footerItemsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 369, 225));

        footerInfoLabel.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
        footerPanel.add(footerInfoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        footerInfoLabel2.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
        footerPanel.add(footerInfoLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        footerPanel.add(singleLineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 378, 504, -1));

        itemModeGroup.add(seriesRadio);
        // Selected before the item listener is added on the next lines, so no handler runs while
        // the dialog is still being built.
        seriesRadio.setSelected(true);
        seriesRadio.setText("Usar una serie de ítems");
        seriesRadio.addItemListener(this);

        footerPanel.add(seriesRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 72, -1, -1));

        itemModeGroup.add(singleLineRadio);
        singleLineRadio.setText("Usar una sola línea de texto");
        singleLineRadio.addItemListener(this);

        footerPanel.add(singleLineRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 72, -1, -1));

        modalityLabel.setText("Modalidad :");
        footerPanel.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        singleLineLabel.setForeground(new java.awt.Color(0, 0, 255));
        singleLineLabel.setText("Una sola línea de texto");
        footerPanel.add(singleLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 360, -1, -1));

        mainTabs.addTab("Pié de Página", footerPanel);

        generalTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fontPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fontPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tipo de Letra en el documento", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        styleLabel.setText("Estilo");
        fontPanel.add(styleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, -1, -1));

        fontPanel.add(fontNameBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 171, -1));

        generalTab.add(fontPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 252, 324, 63));

        sheetPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sheetPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Hoja"));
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

        // Neither orientation radio is selected at build time; loadConfig makes the first
        // selection, and that fires these listeners.
        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        horizontalRadio.addItemListener(this);

        sheetPanel.add(horizontalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, -1, -1));

        orientationGroup.add(verticalRadio);
        verticalRadio.setText("Vertical");
        verticalRadio.addItemListener(this);

        sheetPanel.add(verticalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 54, -1, -1));

        orientationLabel.setText("Imprimir en Orientación :");
        sheetPanel.add(orientationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        generalTab.add(sheetPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 54, 243, 153));

        mainTabs.addTab("General", generalTab);

        sellerTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sellerLabel.setText("Indique DONDE desplegar el Vendedor emisor de la Nota de Venta :");
        sellerTab.add(sellerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        sellerPosGroup.add(sellerTopRadio);
        sellerTopRadio.setText("En el recuadro superior derecho como el último campo");
        // Only the top position radio gets a listener. A ButtonGroup deselects the previous button
        // when another is chosen, so onSellerTopChanged also runs when the user moves away from
        // the top position, and the alignment radios are enabled again.
        sellerTopRadio.addItemListener(this);

        sellerTab.add(sellerTopRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 117, -1, -1));

        sellerPosGroup.add(sellerBottomRadio);
        sellerBottomRadio.setText("En la parte de abajo, con un Atte.");
        sellerTab.add(sellerBottomRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 144, -1, -1));

        sellerPosGroup.add(sellerBottomSignAtteRadio);
        sellerBottomSignAtteRadio.setText("En la parte de abajo, con un Atte y espacio para Firma");
        sellerTab.add(sellerBottomSignAtteRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 198, -1, -1));

        sellerPosGroup.add(sellerBottomSignRadio);
        sellerBottomSignRadio.setText("En la parte de abajo, con espacio para Firma");
        sellerTab.add(sellerBottomSignRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 171, -1, -1));

        alignGroup.add(leftRadio);
        leftRadio.setText("Izquierda");
        // Both alignment radios get an empty border and zero margins.
        leftRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        leftRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        sellerTab.add(leftRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 279, -1, -1));

        alignGroup.add(rightRadio);
        rightRadio.setText("Derecha");
        rightRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rightRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        sellerTab.add(rightRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 306, -1, -1));

        sellerSideLabel.setText("A la izquierda o la derecha?");
        sellerTab.add(sellerSideLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 252, -1, -1));

        mainTabs.addTab("Otros", sellerTab);

        contentPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 441));

        buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT, 5, 1));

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

        // Sizes the window from the preferred size the absolute layout computes from the
        // constraints above.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Each of the four buttons has this dialog as its listener, so the source is compared by
        // identity to pick the handler.
        if (event.getSource() == defineButton)
            editItems(event);
        else if (event.getSource() == editButton)
            onModify(event);
        else if (event.getSource() == saveButton)
            saveConfig(event);
        else if (event.getSource() == cancelButton)
            onCancel(event);
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Item events fire on both selection and deselection, so each handler checks isSelected
        // itself when the direction matters.
        if (event.getSource() == seriesRadio)
            onSeriesChanged(event);
        else if (event.getSource() == singleLineRadio)
            onSingleLineChanged(event);
        else if (event.getSource() == horizontalRadio)
            onHorizontalChanged(event);
        else if (event.getSource() == verticalRadio)
            onVerticalChanged(event);
        else if (event.getSource() == sellerTopRadio)
            onSellerTopChanged(event);
    }

    /**
     * When the top position is chosen, the alignment is forced to right before updateControls
     * disables both alignment radios. Leaving the top position only refreshes the controls.
     */
    private void onSellerTopChanged(ItemEvent event) {
        if (sellerTopRadio.isSelected())
            rightRadio.setSelected(true);

        updateControls();
    }

    /**
     * Switching from series to single line fires a deselect on seriesRadio and a select on
     * singleLineRadio. Each handler reacts only to its own selection, so updateControls runs once
     * for the switch.
     */
    private void onSeriesChanged(ItemEvent event) {
        if (seriesRadio.isSelected())
            updateControls();
    }

    private void onSingleLineChanged(ItemEvent event) {
        if (singleLineRadio.isSelected())
            updateControls();
    }

    /**
     * Moves the current width text into the height field and sets the width to the fixed value
     * "216". For example, width "280" becomes height "280" with width "216"; switching back with
     * onHorizontalChanged restores width "280" and height "216".
     */
    private void onVerticalChanged(ItemEvent event) {
        if (verticalRadio.isSelected()) {
            String temp = paperWidthField.getText();
            paperWidthField.setText("216");
            paperHeightField.setText(temp);
        }

        updateControls();
    }

    /**
     * Mirror of onVerticalChanged: the height text moves into the width field and the height
     * becomes "216".
     */
    private void onHorizontalChanged(ItemEvent event) {
        if (horizontalRadio.isSelected()) {
            String temp = paperHeightField.getText();
            paperHeightField.setText("216");
            paperWidthField.setText(temp);
        }

        updateControls();
    }

    /**
     * Opens VObtEtiqConts with the current item list, the two column headers and one boolean per
     * column. A null result leaves the list as it was.
     */
    private void editItems(ActionEvent event) {
        VObtEtiqConts dialog = new VObtEtiqConts(this, true,
            config.footerItems,
            new String[] { "Etiqueta", "Contenido"},
            new boolean[] { false, false });

        if (dialog.get() == null) return;

        // The new list is only held in memory until Guardar stores it; Cancelar reloads from
        // storage and drops it.
        config.footerItems = dialog.get();
        fillItemsTable();
    }

    /**
     * Reloading discards every unsaved edit, including redefined footer items, and returns to mode
     * 2. If the load fails, mode stays 4 and the controls keep the text the user typed.
     */
    private void onCancel(ActionEvent event) {
        loadConfig();
    }

    /**
     * All checks run before any config field is assigned, so the first failed check warns and
     * returns with mode 4 and the in-memory config unchanged. After that, every control is copied
     * into config and the config is saved.
     */
    private void saveConfig(ActionEvent event) {
        // Pending edits are committed first, so the getText calls below see what the user last
        // typed.
        UtilI.commitEdits(this);
        String topText = Util.formatear(headerText.getText());
        String before = Util.formatear(beforeDetailsText.getText());
        String after = Util.formatear(afterDetailsText.getText());
        String left = Util.formatear(leftText.getText());

        // The parse of this field near the end of the method relies on this check having passed.
        if (!Validador.esInt(distanceField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese una cantidad correcta para interlineado.");
            return;
        }

        // validatePair returns true when it has already shown an error, so the method just stops.
        if (validatePair(cornerXField, cornerYField, "Posición de 1a línea del Texto en Esquina"))
            return;

        // At this point both corner fields are either valid or both empty. This rejects the empty
        // case, so the corner position is required, while the paper size may be left blank and is
        // stored as 0.
        if (cornerXField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar la posición de la primera línea del Texto en la Esquina.");
            return;
        }

        // Same check as the line spacing; the Integer.parseInt on the next group depends on it.
        if (!Validador.esInt(totalHeightField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese una altura correcta para el total de la cotización.");
            return;
        }

        if (validatePair(paperWidthField, paperHeightField, "Porte"))
            return;

        // The adjust values are optional: an empty field skips the check and readInt stores 0. A
        // filled field must pass Validador.esInt with bounds of -150 and 150 for X and -200 and
        // 200 for Y.
        if (adjustXField.getText().length() != 0)
            if (!Validador.esInt(adjustXField.getText(), -150, 150)) {
                UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
                return;
            }

        if (adjustYField.getText().length() != 0)
            if (!Validador.esInt(adjustYField.getText(), -200, 200)) {
                UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
                return;
            }

        // Mirrors loadConfig: 1 means horizontal and any other choice stores 0.
        config.orientation = 0;

        if (horizontalRadio.isSelected())
            config.orientation = 1;

        config.totalHeight = Integer.parseInt(totalHeightField.getText());
        // Starts at 0, the top position, and is overwritten only if a bottom radio is selected;
        // this matches how loadConfig reads 0.
        config.sellerPosition = 0;

        if (sellerBottomRadio.isSelected())
            config.sellerPosition = Units.BOTTOM_ATTE;
        else if (sellerBottomSignRadio.isSelected())
            config.sellerPosition = Units.BOTTOM_SIGN;
        else if (sellerBottomSignAtteRadio.isSelected())
            config.sellerPosition = Units.BOTTOM_ATTE_SIGN;

        if (leftRadio.isSelected())
            config.alignment = 1;
        else
            config.alignment = 0;

        // Empty fields are stored as 0 through readInt; a filled field has already passed its
        // check above.
        config.paperWidth = readInt(paperWidthField);
        config.paperHeight = readInt(paperHeightField);
        config.adjustX = readInt(adjustXField);
        config.adjustY = readInt(adjustYField);
        config.fontName = "" + fontNameBox.getSelectedItem();
        // The selected entry is zero-padded text, so "08" is parsed to 8, which loadConfig pads
        // back to "08" on the next load.
        config.fontSize = Integer.parseInt("" + fontSizeBox.getSelectedItem());
        config.uppercase = 0;

        if (uppercaseCheck.isSelected())
            config.uppercase = 1;

        // All five display flags are cleared first, so only the boxes that are ticked now end up
        // as 1.
        config.showFax = config.showPhone = config.showCity =
        config.showCommune = config.showAddress = 0;

        if (addressCheck.isSelected())
            config.showAddress = 1;

        if (communeCheck.isSelected())
            config.showCommune = 1;

        if (cityCheck.isSelected())
            config.showCity = 1;

        if (phoneCheck.isSelected())
            config.showPhone = 1;

        if (faxCheck.isSelected())
            config.showFax = 1;

        config.topText = topText;
        config.cornerX = readInt(cornerXField);
        config.cornerY = readInt(cornerYField);
        config.lineSpacing = Integer.parseInt(distanceField.getText());
        config.afterText = after;
        config.beforeText = before;
        config.leftText = left;
        config.showItemCodes = 0;

        if (itemCodeCheck.isSelected())
            config.showItemCodes = 1;

        // The single line text is stored whatever the modality, so it is kept when the user goes
        // back to series mode.
        config.singleLineText = singleLineField.getText();
        config.modality = 0;

        if (singleLineRadio.isSelected())
            config.modality = 1;

        // If the save fails, the error is shown and mode stays 4, so the user can retry. The
        // in-memory config already holds the new values, and Cancelar reloads the stored ones.
        try {
            AppContext.CatalogService.save(AppContext.Session, config);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        mode = 2;
        updateControls();
    }

    /* Un par de campos debe estar lleno o vacio, nunca por separado.
    Se usa para coordenadas en una esquina, posicion del Porte.
    Si esta incompleto o no es valido se devuelve true e informa el error.
     */

    private boolean validatePair(JTextField field1, JTextField field2, String msg) {
        // Two empty fields are accepted and are later stored as 0. Two fields that both pass the
        // check are also accepted. Any other case, such as "10" with an empty second field, shows
        // the error and returns true.
        if ((field1.getText().length() == 0) && (field2.getText().length() == 0))
            return false;

        if (Validador.esInt(field1.getText(), 1) && Validador.esInt(field2.getText(), 1))
            return false;

        UtilI.showError(this, "Deben haber enteros positivos en " + msg);
        return true;
    }

    /**
     * Inverse of writeInt: an empty field reads as 0. Callers validate the text first, because
     * non-numeric text would make Integer.parseInt throw.
     */
    private int readInt(JTextField field) {
        if (field.getText().length() == 0) return 0;
        return Integer.parseInt(field.getText());
    }

    /**
     * Shows 0 as an empty field, so optional values that were never set look blank, and readInt
     * turns them back into 0.
     */
    private void writeInt(JTextField field, int value) {
        if (value == 0) field.setText("");
        else            field.setText("" + value);
    }

    /**
     * Only reachable in mode 2, since updateControls enables this button only then; it unlocks
     * every editing control.
     */
    private void onModify(ActionEvent event) {
        mode = 4;
        updateControls();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JButton defineButton;
    private javax.swing.ButtonGroup spareGroup;
    private javax.swing.ButtonGroup itemModeGroup;
    private javax.swing.ButtonGroup alignGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton editButton;
    private javax.swing.JComboBox fontSizeBox;
    private javax.swing.JComboBox fontNameBox;
    private javax.swing.JCheckBox cityCheck;
    private javax.swing.JCheckBox communeCheck;
    private javax.swing.JCheckBox itemCodeCheck;
    private javax.swing.JCheckBox uppercaseCheck;
    private javax.swing.JCheckBox addressCheck;
    private javax.swing.JCheckBox faxCheck;
    private javax.swing.JCheckBox phoneCheck;
    private javax.swing.JLabel totalHeightLabel;
    private javax.swing.JLabel clientDataLabel;
    private javax.swing.JLabel orientationLabel;
    private javax.swing.JLabel footerInfoLabel2;
    private javax.swing.JLabel sellerLabel;
    private javax.swing.JLabel modalityLabel;
    private javax.swing.JLabel singleLineLabel;
    private javax.swing.JLabel sellerSideLabel;
    private javax.swing.JLabel styleLabel;
    private javax.swing.JLabel footerInfoLabel;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JLabel distanceLabel;
    private javax.swing.JLabel firstLineLabel;
    private javax.swing.JLabel adjustLabel;
    private javax.swing.JLabel paperLabel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel footerPanel;
    private javax.swing.JPanel footerItemsPanel;
    private javax.swing.JPanel footerButtonsPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel headerTab;
    private javax.swing.JPanel generalTab;
    private javax.swing.JPanel leftTotalsTab;
    private javax.swing.JPanel leftTextPanel;
    private javax.swing.JPanel sizePanel;
    private javax.swing.JPanel beforeDetailsPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel afterDetailsPanel;
    private javax.swing.JPanel headerTextPanel;
    private javax.swing.JPanel clientTab;
    private javax.swing.JPanel fontPanel;
    private javax.swing.JPanel sheetPanel;
    private javax.swing.JScrollPane itemsScroll;
    private javax.swing.JScrollPane beforeDetailsScroll;
    private javax.swing.JScrollPane afterDetailsScroll;
    private javax.swing.JScrollPane headerScroll;
    private javax.swing.JScrollPane leftTextScroll;
    /**
     * Holds the five top-level tabs, in this order: upper text, details and totals, client data,
     * footer, general, and the seller tab shown as "Otros".
     */
    private javax.swing.JTabbedPane mainTabs;
    private javax.swing.JTabbedPane detailsTabs;
    private javax.swing.JPanel sellerTab;
    private javax.swing.ButtonGroup sellerPosGroup;
    private javax.swing.ButtonGroup orientationGroup;
    private javax.swing.JRadioButton horizontalRadio;
    private javax.swing.JRadioButton singleLineRadio;
    private javax.swing.JRadioButton seriesRadio;
    private javax.swing.JRadioButton sellerBottomRadio;
    private javax.swing.JRadioButton sellerBottomSignAtteRadio;
    private javax.swing.JRadioButton sellerBottomSignRadio;
    private javax.swing.JRadioButton sellerTopRadio;
    private javax.swing.JRadioButton rightRadio;
    private javax.swing.JRadioButton leftRadio;
    private javax.swing.JRadioButton verticalRadio;
    private javax.swing.JTable footerItemsTable;
    /**
     * Adjust values are optional: stored as 0 when empty and checked against the bounds in
     * saveConfig when filled.
     */
    private javax.swing.JTextField adjustXField;
    private javax.swing.JTextField adjustYField;
    /**
     * Holds config.lineSpacing; it must pass the check in saveConfig before it is parsed.
     */
    private javax.swing.JTextField distanceField;
    private javax.swing.JTextField paperWidthField;
    private javax.swing.JTextField paperHeightField;
    private javax.swing.JTextArea afterDetailsText;
    private javax.swing.JTextField singleLineField;
    private javax.swing.JTextArea beforeDetailsText;
    private javax.swing.JTextArea leftText;
    private javax.swing.JTextArea headerText;
    /**
     * Holds config.cornerX and, with cornerYField, must be filled as a valid pair before a save is
     * accepted.
     */
    private javax.swing.JTextField cornerXField;
    private javax.swing.JTextField cornerYField;
    /**
     * Holds config.totalHeight; it is shown as a plain number, so a stored 0 appears as "0" rather
     * than empty.
     */
    private javax.swing.JTextField totalHeightField;
}
