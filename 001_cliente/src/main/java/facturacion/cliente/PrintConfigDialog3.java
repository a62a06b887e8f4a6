/*
 * Lets the user view and edit the print layout settings for electronic documents, held in one
 * ConfigImpresion that is fetched from and saved through AppContext.CatalogService. The
 * constructor builds the controls, loads the stored configuration into them and opens in view mode
 * (state 2). Modificar switches to state 4, where refreshControls enables the inputs; Guardar
 * validates, copies and saves the values, and Cancelar reloads the stored ones. The two tables
 * mirror config.texts and config.labels row for row, so each row handler edits the list entries at
 * the selected indexes and then rebuilds its table with fillTextsTable or fillLabelsTable. Every
 * Swing event reaches this dialog through the listener interfaces it implements and is routed by
 * event source to a private on... handler.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.ConfigImpresion;
import facturacion.ent.LabelEntry;
import facturacion.ent.TextItem;
import reutil.IntString;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Configure parameters for printing DTEs
 */
public class PrintConfigDialog3 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    // Controls
    private JButton addTextButton;
    private JButton addLabelButton;
    private JButton moveDownButton;
    private JButton cancelButton;
    private JButton saveButton;
    private JButton modifyButton;
    private JButton moveRightButton;
    private JButton moveLeftButton;
    private JButton labelBoldButton;
    private JButton assignRowButton;
    private JButton textBoldButton;
    private JButton textFontSizeButton;
    private JButton labelContentXButton;
    private JButton labelXButton;
    private JButton customTextButton;
    private JButton textXButton;
    private JButton textYButton;
    private JButton moveUpButton;
    /**
     * Index i of this combo stands for cornerColor i + 1: loadConfig selects cornerColor - 1 and
     * onSave stores the selected index plus 1, so a stored value of 2 shows the second entry,
     * "rojo y negro".
     */
    private JComboBox colorCombo;
    /**
     * Items run from 9 to 14; loadConfig selects index detailLineSpacing - 9 and onSave parses the
     * selected item text back, so a stored 12 maps to index 3 and returns as 12.
     */
    private JComboBox detailLineSpacingCombo;
    private JComboBox labelLineSpacingCombo;
    private JComboBox detailFontSizeCombo;
    /**
     * Items run from 7 to 10; loadConfig selects index labelFontSize - 7 (9 gives index 2) and
     * onSave parses the selected text, and detailFontSizeCombo uses the same offset of 7.
     */
    private JComboBox labelFontSizeCombo;
    /**
     * Items run from 7 to 11 with the same offset of 7 as the other font combos: a stored
     * observationFontSize of 11 selects index 4.
     */
    private JComboBox obsFontSizeCombo;
    /**
     * Holds only "6" and "7": loadConfig selects referenceFontSize - 6 and onSave stores the index
     * plus 6, so index 1 means size 7.
     */
    private JComboBox referenceFontSizeCombo;
    /**
     * Hidden by the constructor, yet loadConfig still sets it from config.compactLines,
     * refreshControls still toggles it and onSave still writes its value back, so the stored flag
     * keeps its value across saves.
     */
    private JCheckBox compactLinesCheck;
    private JCheckBox logoCheck;
    private JCheckBox amountWordsInvoiceCheck;
    private JCheckBox amountWordsGuideCheck;
    private JCheckBox showCodeCheck;
    private JCheckBox showItemNumberCheck;
    private JCheckBox showDiscountCheck;
    private JCheckBox showTaxCheck;
    private JCheckBox showQtyInvoiceCheck;
    private JCheckBox showQtyGuideCheck;
    /**
     * Shown inverted against the stored field: it is checked when config.plainTitleBorder is 0,
     * and onSave writes 0 when it is checked and 1 when it is not.
     */
    private JCheckBox recalcBorderCheck;
    private JCheckBox largerReceiptCheck;
    private JCheckBox pesoSignCheck;
    private JCheckBox uppercaseCheck;
    private JLabel colorLabel;
    private JLabel detailFontUnitLabel;
    private JLabel porteLabel;
    private JLabel logoSpaceLabel;
    private JLabel logoWidthUnitLabel;
    private JLabel codeWidthLabel;
    private JLabel logoUnitLabel;
    private JLabel posLabel;
    private JLabel detailSizeUnitLabel;
    private JLabel labelSizeUnitLabel;
    private JLabel receiptNoteLabel;
    private JLabel siiUnitLabel;
    private JLabel obsSizeLabel;
    private JLabel obsSizeUnitLabel;
    private JLabel referenceSizeLabel;
    private JLabel bottomLogoUnitLabel;
    private JLabel bottomImageLabel;
    private JLabel tipLabel;
    private JLabel codeWidthUnitLabel;
    private JLabel labelSizeLabel;
    private JLabel labelSpacingLabel;
    private JLabel siiExampleLabel;
    private JLabel labelSpacingUnitLabel;
    private JLabel detailSizeLabel;
    private JLabel detailSpacingLabel;
    private JPanel mainPanel;
    private JPanel invoicePanel;
    private JPanel bottomSectionPanel;
    private JPanel logoPanel;
    private JPanel labelsPanel;
    private JPanel detailsPanel;
    private JPanel tipPanel;
    private JPanel labelsTabInnerPanel;
    private JPanel buttonsPanel;
    private JPanel obsPanel;
    private JPanel textsTabPanel;
    private JPanel textsButtonPanel;
    private JPanel labelsTabPanel;
    private JPanel labelsButtonPanel;
    private JPanel labelsTablePanel;
    private JPanel topTextsPanel;
    private JScrollPane obsScroll;
    private JScrollPane textsScroll;
    private JScrollPane labelsScroll;
    private JTabbedPane textTabs;
    private JTabbedPane mainTabs;
    private JPanel obsBorderPanel;
    private JTable textsTable;
    private JTable labelsTable;
    /**
     * Empty means no bottom image height, saved as 0; a non-empty value must pass Validador.esInt
     * with bounds 5 and 30 before onSave accepts it.
     */
    private JTextField bottomLogoHeightField;
    private JTextField logoMaxHeightField;
    /**
     * Read only while showCodeCheck is selected; otherwise onSave stores codeWidth as 0, and
     * setFieldValue shows that 0 as an empty field on the next load.
     */
    private JTextField codeWidthField;
    /**
     * Despite its name this field carries config.logoMaxWidth, paired with logoMaxHeightField for
     * config.logoMaxHeight, and both are validated together by validatePair.
     */
    private JTextField logoSpaceHeightField;
    private JTextField logoXField;
    private JTextField logoYField;
    private JTextArea obsTextArea;
    /**
     * Carries config.pageWidth, while guideWidthField carries config.pageHeight; both are filled
     * by plain setText, so a stored 0 shows as "0" rather than an empty field.
     */
    private JTextField invoiceWidthField;
    private JTextField guideWidthField;
    /**
     * onSave refuses an empty value here and puts the focus on this field before returning.
     */
    private JTextField siiUnitNameField;

    // State (1=add, 2=no edit, 4=edit)
    private int state;
    // Content being edited
    private ConfigImpresion config;

    public PrintConfigDialog3(JFrame parent, boolean modal) {
        super(parent, modal);
        // The controls must exist before anything below touches them, because every field stays
        // null until initComponents assigns it.
        initComponents();
        compactLinesCheck.setVisible(false);
        // Each table's selection model gets a listener object built with this dialog;
        // refreshControls reads the selected rows, so the row buttons depend on being refreshed
        // after a selection change.
        textsTable.getSelectionModel().addListSelectionListener(new FirstSelectionRelay(this));
        labelsTable.getSelectionModel().addListSelectionListener(new SecondSelectionRelay(this));
        // Any value other than -1 makes loadConfig fetch the stored configuration; on failure the
        // error has already been shown, and the dialog is disposed without ever being made
        // visible.
        if (!loadConfig(1)) {
            dispose(); // error loading the data
            return;
        }
        // Starts in view mode, so only Modificar is enabled until the user asks to edit.
        state = 2;
        refreshControls();
        UtilI.showWindow(this); // in the middle of parent form
    }

    /**
     * Enables/disables buttons and text field state according to the current
     * program state (and the existence of a selected row, if applicable)
     */
    final void refreshControls() {
        // State 4 is the only state that enables editable controls; Modificar is enabled only in
        // state 2, so in state 1 every control handled here is disabled.
        cancelButton.setEnabled(state == 4);
        modifyButton.setEnabled(state == 2);
        saveButton.setEnabled(state == 4);

        invoiceWidthField.setEditable(state == 4);
        guideWidthField.setEditable(state == 4);

        addTextButton.setEnabled(state == 4);
        addLabelButton.setEnabled(state == 4);

        // JTable.getSelectedRow returns -1 when nothing is selected, which keeps the row buttons
        // below disabled even in edit mode; with several rows selected it returns the first one.
        int textRow = textsTable.getSelectedRow(),
                labelRow = labelsTable.getSelectedRow();
        // Text row buttons need both edit mode and a selected text row, because their handlers
        // index config.texts by the selected rows.
        textXButton.setEnabled(state == 4 && textRow != -1);
        textYButton.setEnabled(state == 4 && textRow != -1);
        textFontSizeButton.setEnabled(state == 4 && textRow != -1);
        textBoldButton.setEnabled(state == 4 && textRow != -1);
        moveLeftButton.setEnabled(state == 4 && textRow != -1);
        moveRightButton.setEnabled(state == 4 && textRow != -1);
        moveUpButton.setEnabled(state == 4 && textRow != -1);
        moveDownButton.setEnabled(state == 4 && textRow != -1);
        // Label row buttons follow the same rule for labelsTable, and customTextButton depends on
        // it most, since onEditLabelText reads the selected row without checking for -1.
        labelXButton.setEnabled(state == 4 && labelRow != -1);
        labelContentXButton.setEnabled(state == 4 && labelRow != -1);
        assignRowButton.setEnabled(state == 4 && labelRow != -1);
        labelBoldButton.setEnabled(state == 4 && labelRow != -1);
        customTextButton.setEnabled(state == 4 && labelRow != -1);

        // The remaining scalar settings are enabled or made editable purely by state, independent
        // of any table selection.
        referenceFontSizeCombo.setEnabled(state == 4);
        logoCheck.setEnabled(state == 4);

        logoSpaceHeightField.setEditable(state == 4);
        logoMaxHeightField.setEditable(state == 4);
        logoXField.setEditable(state == 4);
        logoYField.setEditable(state == 4);

        colorCombo.setEnabled(state == 4);
        siiUnitNameField.setEditable(state == 4);

        labelFontSizeCombo.setEnabled(state == 4);
        labelLineSpacingCombo.setEnabled(state == 4);

        detailFontSizeCombo.setEnabled(state == 4);
        detailLineSpacingCombo.setEnabled(state == 4);

        showItemNumberCheck.setEnabled(state == 4);
        showCodeCheck.setEnabled(state == 4);
        showDiscountCheck.setEnabled(state == 4);
        showTaxCheck.setEnabled(state == 4);
        recalcBorderCheck.setEnabled(state == 4);
        pesoSignCheck.setEnabled(state == 4);
        codeWidthField.setEditable(state == 4);

        bottomLogoHeightField.setEditable(state == 4);
        largerReceiptCheck.setEnabled(state == 4);
        uppercaseCheck.setEnabled(state == 4);
        compactLinesCheck.setEnabled(state == 4);

        amountWordsInvoiceCheck.setEnabled(state == 4);
        amountWordsGuideCheck.setEnabled(state == 4);

        showQtyInvoiceCheck.setEnabled(state == 4);
        showQtyGuideCheck.setEnabled(state == 4);

        obsTextArea.setEditable(state == 4);
        obsFontSizeCombo.setEnabled(state == 4);
    }

    /**
     * Loads the stored configuration into controls (a blank one if whatState is -1).
     *
     * @return true if operation was successful
     */
    private boolean loadConfig(int whatState) {
        // The -1 path replaces config with a new, empty ConfigImpresion and clears the dialog's
        // fields through UtilI.clearFields, without contacting the service or refilling the
        // tables.
        if (whatState == -1) {
            config = new ConfigImpresion();
            UtilI.clearFields(this, true);
            return true;
        }
        try {
            // The configuration is fetched for the current AppContext.Session, and any exception
            // from the service is shown to the user and reported as false instead of propagating.
            config = AppContext.CatalogService.getPrintConfig(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // Scalar values go into the controls first; the tables are rebuilt from the same config
        // object at the end.
        invoiceWidthField.setText("" + config.pageWidth);
        guideWidthField.setText("" + config.pageHeight);
        logoCheck.setSelected(config.printLogo == 1);
        // setFieldValue turns a 0 into an empty field, matching parseField, which reads an empty
        // field back as 0, so unset positions survive a load and save unchanged.
        setFieldValue(logoXField, config.logoX);
        setFieldValue(logoYField, config.logoY);
        setFieldValue(logoSpaceHeightField, config.logoMaxWidth);
        setFieldValue(logoMaxHeightField, config.logoMaxHeight);
        // Each combo index is the stored value minus the first item's value, for example
        // cornerColor 3 selects index 2, "negro"; JComboBox.setSelectedIndex throws
        // IllegalArgumentException for an index at or beyond the item count.
        colorCombo.setSelectedIndex(config.cornerColor - 1);
        siiUnitNameField.setText(config.siiUnitName);
        labelFontSizeCombo.setSelectedIndex(config.labelFontSize - 7);
        labelLineSpacingCombo.setSelectedIndex(config.labelLineSpacing - 9);
        detailFontSizeCombo.setSelectedIndex(config.detailFontSize - 7);
        detailLineSpacingCombo.setSelectedIndex(config.detailLineSpacing - 9);
        referenceFontSizeCombo.setSelectedIndex(config.referenceFontSize - 6);
        setFieldValue(codeWidthField, config.codeWidth);
        // The display flags are checked for any positive stored value, while onSave writes them
        // back strictly as 1 or 0.
        showItemNumberCheck.setSelected(config.showItemNumber > 0);
        showCodeCheck.setSelected(config.showCode > 0);
        showDiscountCheck.setSelected(config.showDiscount > 0);
        showTaxCheck.setSelected(config.showExtraTax > 0);
        // Inverted mapping: a plainTitleBorder of 0 checks the box.
        recalcBorderCheck.setSelected(config.plainTitleBorder == 0);
        pesoSignCheck.setSelected(config.pesoSign == 1);
        setFieldValue(bottomLogoHeightField, config.bottomImageMaxHeight);
        largerReceiptCheck.setSelected(config.largerReceipt == 1);
        uppercaseCheck.setSelected(config.uppercase == 1);
        compactLinesCheck.setSelected(config.compactLines == 1);
        amountWordsInvoiceCheck.setSelected(config.amountInWordsInvoice == 1);
        amountWordsGuideCheck.setSelected(config.amountInWordsGuide == 1);
        showQtyInvoiceCheck.setSelected(config.sumQuantitiesInvoice == 1);
        showQtyGuideCheck.setSelected(config.sumQuantitiesGuide == 1);
        // The fixed observation is loaded through Util.toDisplayText and saved in onSave through
        // Util.formatear, so the text area holds the displayed form, not the stored one.
        obsTextArea.setText(Util.toDisplayText(config.fixedObservation));
        obsFontSizeCombo.setSelectedIndex(config.observationFontSize - 7);

        // Both tables are rebuilt from config's lists here, so their row indexes match list
        // indexes from this point.
        fillTextsTable();
        fillLabelsTable();

        return true;
    }

    /**
     * Fills table with text items to be displayed
     */
    private void fillTextsTable() {
        // A fresh Informe starts empty, so the row appended in iteration i is row i, which is what
        // lets rd.set(i, ...) below target the row just added.
        Informe rd = new Informe();
        for (int i = 0; i < config.texts.size(); i++) {
            TextItem text = (TextItem)config.texts.get(i);
            // Columns: text, "x - y" position, font size, then the raw bold flag and alignment,
            // which are replaced with display text right after; for example x 12 and y 18 show as
            // "12 - 18".
            rd.agregarComoFila(new Object[] { text.text, text.x + " - " + text.y,
                        text.fontSize, text.bold, text.alignment });
            // Column 3 shows "Sí" only for bold == 1; any other value shows "No".
            if (text.bold == 1) {
                rd.set(i, 3, "Sí");
            } else {
                rd.set(i, 3, "No");
            }
            // Only the IZQUIERDA and CENTRO constants get a label in column 4; any other alignment
            // keeps the raw value appended above.
            if (text.alignment == Util.IZQUIERDA) {
                rd.set(i, 4, "Izquierda");
            } else if (text.alignment == Util.CENTRO) {
                rd.set(i, 4, "Centro");
            }
        }
        rd.setTitulosColumnas(new String[] { "Texto", "Posición(x-y)", "Porte Letra", "en Negrita?", "Alineación" });
        // Column 2, the font size, is the only one passed to formatearCifras.
        rd.formatearCifras(new int[] { 2 });
        // The five widths sum to 100 and are given in column order to UtilI.fillTable together
        // with the rows.
        int[] widths = new int[] { 61, 11, 9, 10, 9 };
        UtilI.fillTable(textsTable, widths, rd);
    }

    /**
     * Fills table with labels that can be edited
     */
    private void fillLabelsTable() {
        // Built the same way as the texts table, so table row i is config.labels element i, which
        // the label handlers rely on when they index config.labels by selected row.
        Informe rd = new Informe();
        for (int i = 0; i < config.labels.size(); i++) {
            LabelEntry entry = (LabelEntry)config.labels.get(i);
            // The first column is the label's name from ConfigImpresion.labelName for its labelId,
            // the second is the user's custom name, then label X, content X, row number and the
            // bold flag.
            rd.agregarComoFila(new Object[] { ConfigImpresion.labelName(entry.labelId, -1),
                        entry.customName, entry.labelX, entry.contentX,
                        entry.row, entry.bold });
            // Column 5 is rewritten as "Sí" when bold is 1 and "No" otherwise.
            if (entry.bold == 1) {
                rd.set(i, 5, "Sí");
            } else {
                rd.set(i, 5, "No");
            }
        }
        rd.setTitulosColumnas(new String[] { "Etiqueta", "Nombre Especial", "X Etiqueta", "X contenido", "N°Fila", "en Negrita?" });
        // Columns 2 to 4, the two X positions and the row number, are the ones passed to
        // formatearCifras; the six widths again sum to 100.
        rd.formatearCifras(new int[] { 2, 3, 4 });
        int[] widths = new int[] { 31, 31, 8, 10, 10, 10 };
        UtilI.fillTable(labelsTable, widths, rd);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        mainPanel = new javax.swing.JPanel();
        buttonsPanel = new javax.swing.JPanel();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        mainTabs = new javax.swing.JTabbedPane();
        topTextsPanel = new javax.swing.JPanel();
        textTabs = new javax.swing.JTabbedPane();
        textsTabPanel = new javax.swing.JPanel();
        textsScroll = new javax.swing.JScrollPane();
        textsTable = new javax.swing.JTable();
        textsButtonPanel = new javax.swing.JPanel();
        addTextButton = new javax.swing.JButton();
        textXButton = new javax.swing.JButton();
        textYButton = new javax.swing.JButton();
        textFontSizeButton = new javax.swing.JButton();
        textBoldButton = new javax.swing.JButton();
        posLabel = new javax.swing.JLabel();
        moveLeftButton = new javax.swing.JButton();
        moveRightButton = new javax.swing.JButton();
        moveUpButton = new javax.swing.JButton();
        moveDownButton = new javax.swing.JButton();
        labelsTabPanel = new javax.swing.JPanel();
        labelsTabInnerPanel = new javax.swing.JPanel();
        labelsTablePanel = new javax.swing.JPanel();
        labelsScroll = new javax.swing.JScrollPane();
        labelsTable = new javax.swing.JTable();
        labelsButtonPanel = new javax.swing.JPanel();
        addLabelButton = new javax.swing.JButton();
        customTextButton = new javax.swing.JButton();
        labelXButton = new javax.swing.JButton();
        labelContentXButton = new javax.swing.JButton();
        assignRowButton = new javax.swing.JButton();
        labelBoldButton = new javax.swing.JButton();
        porteLabel = new javax.swing.JLabel();
        invoiceWidthField = new javax.swing.JTextField();
        guideWidthField = new javax.swing.JTextField();
        tipPanel = new javax.swing.JPanel();
        tipLabel = new javax.swing.JLabel();
        invoicePanel = new javax.swing.JPanel();
        logoPanel = new javax.swing.JPanel();
        logoCheck = new javax.swing.JCheckBox();
        logoXField = new javax.swing.JTextField();
        logoYField = new javax.swing.JTextField();
        colorLabel = new javax.swing.JLabel();
        colorCombo = new javax.swing.JComboBox();
        siiUnitLabel = new javax.swing.JLabel();
        siiUnitNameField = new javax.swing.JTextField();
        siiExampleLabel = new javax.swing.JLabel();
        logoSpaceLabel = new javax.swing.JLabel();
        logoSpaceHeightField = new javax.swing.JTextField();
        logoMaxHeightField = new javax.swing.JTextField();
        logoUnitLabel = new javax.swing.JLabel();
        logoWidthUnitLabel = new javax.swing.JLabel();
        labelsPanel = new javax.swing.JPanel();
        labelSpacingLabel = new javax.swing.JLabel();
        labelSizeLabel = new javax.swing.JLabel();
        labelFontSizeCombo = new javax.swing.JComboBox();
        labelSpacingUnitLabel = new javax.swing.JLabel();
        labelSizeUnitLabel = new javax.swing.JLabel();
        labelLineSpacingCombo = new javax.swing.JComboBox();
        detailsPanel = new javax.swing.JPanel();
        detailSizeLabel = new javax.swing.JLabel();
        detailSpacingLabel = new javax.swing.JLabel();
        detailFontSizeCombo = new javax.swing.JComboBox();
        detailFontUnitLabel = new javax.swing.JLabel();
        showCodeCheck = new javax.swing.JCheckBox();
        showDiscountCheck = new javax.swing.JCheckBox();
        showTaxCheck = new javax.swing.JCheckBox();
        codeWidthField = new javax.swing.JTextField();
        codeWidthUnitLabel = new javax.swing.JLabel();
        codeWidthLabel = new javax.swing.JLabel();
        detailSizeUnitLabel = new javax.swing.JLabel();
        showItemNumberCheck = new javax.swing.JCheckBox();
        detailLineSpacingCombo = new javax.swing.JComboBox();
        recalcBorderCheck = new javax.swing.JCheckBox();
        compactLinesCheck = new javax.swing.JCheckBox();
        pesoSignCheck = new javax.swing.JCheckBox();
        bottomSectionPanel = new javax.swing.JPanel();
        largerReceiptCheck = new javax.swing.JCheckBox();
        receiptNoteLabel = new javax.swing.JLabel();
        bottomLogoHeightField = new javax.swing.JTextField();
        bottomLogoUnitLabel = new javax.swing.JLabel();
        bottomImageLabel = new javax.swing.JLabel();
        uppercaseCheck = new javax.swing.JCheckBox();
        referenceFontSizeCombo = new javax.swing.JComboBox();
        referenceSizeLabel = new javax.swing.JLabel();
        obsPanel = new javax.swing.JPanel();
        obsBorderPanel = new javax.swing.JPanel();
        obsScroll = new javax.swing.JScrollPane();
        obsTextArea = new javax.swing.JTextArea();
        obsSizeLabel = new javax.swing.JLabel();
        obsFontSizeCombo = new javax.swing.JComboBox();
        obsSizeUnitLabel = new javax.swing.JLabel();
        showQtyInvoiceCheck = new javax.swing.JCheckBox();
        showQtyGuideCheck = new javax.swing.JCheckBox();
        amountWordsInvoiceCheck = new javax.swing.JCheckBox();
        amountWordsGuideCheck = new javax.swing.JCheckBox();

        // Closing the window disposes the dialog; windowClosing also hides and disposes it through
        // onWindowClosing, and unsaved edits are dropped without a prompt.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Facturas Electrónicas");
        // This dialog is its own listener for every control below, so each new control that should
        // react must also be routed in the matching listener method.
        addWindowListener(this);
        // AbsoluteLayout places every panel at fixed pixel coordinates, so resizing a control
        // means editing its AbsoluteConstraints and checking its neighbours by hand.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonsPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonsPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonsPanel.add(cancelButton);

        mainPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 441, 783, 36));

        topTextsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        textsTabPanel.setLayout(new java.awt.BorderLayout());

        // This placeholder four-column model is what the table holds until fillTextsTable runs
        // during loading.
        textsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Only the texts table gets a mouse listener, so double-click editing applies to texts;
        // labels are edited through their buttons.
        textsTable.addMouseListener(this);
        textsTable.addKeyListener(this);
        textsScroll.setViewportView(textsTable);

        textsTabPanel.add(textsScroll, java.awt.BorderLayout.CENTER);

        textsButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

        addTextButton.setText("Agregar");
        addTextButton.addActionListener(this);
        textsButtonPanel.add(addTextButton);

        textXButton.setText("pos x");
        textXButton.addActionListener(this);
        textsButtonPanel.add(textXButton);

        textYButton.setText("pos y");
        textYButton.addActionListener(this);
        textsButtonPanel.add(textYButton);

        textFontSizeButton.setText("porte...");
        textFontSizeButton.addActionListener(this);
        textsButtonPanel.add(textFontSizeButton);

        textBoldButton.setText("negritas...");
        textBoldButton.addActionListener(this);
        textsButtonPanel.add(textBoldButton);

        posLabel.setText("pos:");
        textsButtonPanel.add(posLabel);

        moveLeftButton.setText("<-");
        moveLeftButton.addActionListener(this);
        textsButtonPanel.add(moveLeftButton);

        moveRightButton.setText("->");
        moveRightButton.addActionListener(this);
        textsButtonPanel.add(moveRightButton);

        moveUpButton.setText("^");
        moveUpButton.addActionListener(this);
        textsButtonPanel.add(moveUpButton);

        moveDownButton.setText("v");
        moveDownButton.addActionListener(this);
        textsButtonPanel.add(moveDownButton);

        textsTabPanel.add(textsButtonPanel, java.awt.BorderLayout.SOUTH);

        textTabs.addTab("Textos Parte Superior", textsTabPanel);

        labelsTabPanel.setLayout(new java.awt.BorderLayout());

        labelsTabInnerPanel.setLayout(new java.awt.BorderLayout());

        labelsTablePanel.setLayout(new java.awt.BorderLayout());

        labelsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Key presses on the labels table go to onLabelKey, which handles Delete in edit mode.
        labelsTable.addKeyListener(this);
        labelsScroll.setViewportView(labelsTable);

        labelsTablePanel.add(labelsScroll, java.awt.BorderLayout.CENTER);

        labelsTabInnerPanel.add(labelsTablePanel, java.awt.BorderLayout.CENTER);

        labelsButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

        addLabelButton.setText("Agregar");
        addLabelButton.addActionListener(this);
        labelsButtonPanel.add(addLabelButton);

        customTextButton.setText("texto personalizado...");
        customTextButton.addActionListener(this);
        labelsButtonPanel.add(customTextButton);

        labelXButton.setText("pos x etiq");
        labelXButton.addActionListener(this);
        labelsButtonPanel.add(labelXButton);

        labelContentXButton.setText("pos x cont");
        labelContentXButton.addActionListener(this);
        labelsButtonPanel.add(labelContentXButton);

        assignRowButton.setText("asignar fila");
        assignRowButton.addActionListener(this);
        labelsButtonPanel.add(assignRowButton);

        labelBoldButton.setText("negritas...");
        labelBoldButton.addActionListener(this);
        labelsButtonPanel.add(labelBoldButton);

        labelsTabInnerPanel.add(labelsButtonPanel, java.awt.BorderLayout.SOUTH);

        labelsTabPanel.add(labelsTabInnerPanel, java.awt.BorderLayout.CENTER);

        textTabs.addTab("Texto Etiquetas", labelsTabPanel);

        topTextsPanel.add(textTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 747, 297));

        porteLabel.setText("Porte (mm)");
        topTextsPanel.add(porteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        invoiceWidthField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        topTextsPanel.add(invoiceWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 45, -1));

        guideWidthField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        topTextsPanel.add(guideWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 27, 45, -1));

        tipLabel.setText("tip: posición de \"tipo traslado\" y \"fecha vencimiento\" pueden coincidir ya que van en documentos distintos.");
        tipPanel.add(tipLabel);

        topTextsPanel.add(tipPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 369, 742, -1));

        mainTabs.addTab("Textos arriba y etiquetas", topTextsPanel);

        invoicePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        logoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "sobre Parte Superior", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        logoPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        logoCheck.setText("Si hay logo, imprimirlo en");
        logoCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        logoCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Toggling the logo checkbox reaches itemStateChanged, which only recomputes control
        // states.
        logoCheck.addItemListener(this);
        logoPanel.add(logoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        logoPanel.add(logoXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 36, 45, -1));

        logoPanel.add(logoYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 36, 45, -1));

        colorLabel.setText("color esquina superior derecha:");
        logoPanel.add(colorLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

        // The entry order defines cornerColor: index 0 is 1, index 1 is 2 and index 2 is 3.
        colorCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "rojo", "rojo y negro", "negro" }));
        logoPanel.add(colorCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 90, 99, -1));

        siiUnitLabel.setText("nombre unidad del SII:");
        logoPanel.add(siiUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

        logoPanel.add(siiUnitNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 117, 162, -1));

        siiExampleLabel.setText("(por ej. \"SANTIAGO ORIENTE\")");
        logoPanel.add(siiExampleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 137, -1, -1));

        logoSpaceLabel.setText("espacio máximo p/el logo(ancho, alto)");
        logoPanel.add(logoSpaceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        logoPanel.add(logoSpaceHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 63, 45, -1));

        logoPanel.add(logoMaxHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 63, 45, -1));

        logoWidthUnitLabel.setText("(mm)");
        logoPanel.add(logoWidthUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 63, -1, -1));

        logoUnitLabel.setText("(mm)");
        logoPanel.add(logoUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 36, -1, -1));

        invoicePanel.add(logoPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, 369, 162));

        labelsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "sobre sección ETIQUETAS", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        labelsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        labelSpacingLabel.setText("Distancia vertical entre línea y línea");
        labelsPanel.add(labelSpacingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        labelSizeLabel.setText("Tamaño de la letra");
        labelsPanel.add(labelSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        labelFontSizeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "7", "8", "9", "10" }));
        labelsPanel.add(labelFontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 36, 45, -1));

        labelSpacingUnitLabel.setText("(p)");
        labelsPanel.add(labelSpacingUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        labelSizeUnitLabel.setText("(p)");
        labelsPanel.add(labelSizeUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

        labelLineSpacingCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "9", "10", "11", "12", "13", "14" }));
        // Changes to this combo are routed through actionPerformed to onComboChanged, which
        // currently does nothing.
        labelLineSpacingCombo.addActionListener(this);
        labelsPanel.add(labelLineSpacingCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 63, 45, -1));

        invoicePanel.add(labelsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, 351, 99));

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "sobre sección DETALLES", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        detailSizeLabel.setText("Tamaño de la letra");
        detailsPanel.add(detailSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        detailSpacingLabel.setText("Distancia vertical entre línea y línea");
        detailsPanel.add(detailSpacingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        detailFontSizeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "7", "8", "9", "10" }));
        detailsPanel.add(detailFontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 36, 45, -1));

        detailFontUnitLabel.setText("(p)");
        detailsPanel.add(detailFontUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        showCodeCheck.setText("mostrar código");
        detailsPanel.add(showCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        showDiscountCheck.setText("mostrar % descto.unit.");
        detailsPanel.add(showDiscountCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        showTaxCheck.setText("mostrar % imp.adic.");
        detailsPanel.add(showTaxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        detailsPanel.add(codeWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 207, 45, -1));

        codeWidthUnitLabel.setText("(mm)");
        detailsPanel.add(codeWidthUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 207, -1, -1));

        codeWidthLabel.setText("ancho cólumna CÓDIGO");
        detailsPanel.add(codeWidthLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 207, -1, -1));

        detailSizeUnitLabel.setText("(p)");
        detailsPanel.add(detailSizeUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

        showItemNumberCheck.setText("mostrar n°ítem");
        detailsPanel.add(showItemNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        detailLineSpacingCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "9", "10", "11", "12", "13", "14" }));
        detailsPanel.add(detailLineSpacingCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 63, 45, -1));

        recalcBorderCheck.setText("recalcar borde títulos");
        detailsPanel.add(recalcBorderCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 117, -1, -1));

        compactLinesCheck.setText("ahorrar líneas");
        detailsPanel.add(compactLinesCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 171, -1, -1));

        pesoSignCheck.setText("poner signos peso");
        detailsPanel.add(pesoSignCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 144, -1, -1));

        invoicePanel.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 9, 369, 243));

        bottomSectionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "sobre sección Inferior (timbre, totales, acuse recibo)", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        bottomSectionPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        largerReceiptCheck.setText("imprimir recuadro acuse recibo más grande");
        bottomSectionPanel.add(largerReceiptCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 72, -1, -1));

        receiptNoteLabel.setText("(tendrá más espacio para escritura pero detalles tendrá menos)");
        bottomSectionPanel.add(receiptNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 99, -1, -1));

        bottomSectionPanel.add(bottomLogoHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 54, 45, -1));

        bottomLogoUnitLabel.setText("(mm)");
        bottomSectionPanel.add(bottomLogoUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 54, -1, -1));

        bottomImageLabel.setText("Si hay imagen para parte inferior, imprimir en alto máximo:");
        bottomSectionPanel.add(bottomImageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        invoicePanel.add(bottomSectionPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 261, 369, 126));

        uppercaseCheck.setText("Imprimir datos de cliente, detalles y otros en mayúsculas");
        invoicePanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 360, -1, -1));

        // Only two sizes are offered, matching the offset of 6 used when loading and saving
        // referenceFontSize.
        referenceFontSizeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "6", "7" }));
        invoicePanel.add(referenceFontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 306, 45, -1));

        referenceSizeLabel.setText("Tamaño letra referencias");
        invoicePanel.add(referenceSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 306, -1, -1));

        mainTabs.addTab("Otros", invoicePanel);

        obsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        obsBorderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Observación Fija", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        obsBorderPanel.setLayout(new java.awt.BorderLayout());

        obsTextArea.setColumns(20);
        obsTextArea.setLineWrap(true);
        obsTextArea.setRows(5);
        obsScroll.setViewportView(obsTextArea);

        obsBorderPanel.add(obsScroll, java.awt.BorderLayout.CENTER);

        obsPanel.add(obsBorderPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 162, 702, 162));

        obsSizeLabel.setText("Tamaño letra en obs");
        obsPanel.add(obsSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 351, -1, -1));

        obsFontSizeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "7", "8", "9", "10", "11" }));
        obsPanel.add(obsFontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 351, 45, -1));

        obsSizeUnitLabel.setText("(p)");
        obsPanel.add(obsSizeUnitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 306, -1, -1));

        showQtyInvoiceCheck.setText("mostrar suma cantidades en factura");
        obsPanel.add(showQtyInvoiceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 81, -1, -1));

        showQtyGuideCheck.setText("mostrar suma cantidades en guía despacho");
        obsPanel.add(showQtyGuideCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 108, -1, -1));

        amountWordsInvoiceCheck.setText("mostrar monto en palabras en facturas y otros");
        obsPanel.add(amountWordsInvoiceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 54, -1, -1));

        amountWordsGuideCheck.setText("mostrar monto en palabras en guías");
        obsPanel.add(amountWordsGuideCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, -1, -1));

        mainTabs.addTab("Otros", obsPanel);

        mainPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 783, 432));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 783, 477));

        // pack sizes the dialog from the absolute constraints, giving the content pane its 783 by
        // 477 layout.
        pack();
    }//GEN-END:initComponents

    /** Identify actions */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Handlers are chosen by comparing the event source with each control, so the order of the
        // checks has no effect.
        if (evt.getSource() == modifyButton) {
            onModify(evt);
        } else if (evt.getSource() == saveButton) {
            onSave(evt);
        } else if (evt.getSource() == cancelButton) {
            // The Cancelar button maps to onToggleEdit, which reloads the stored configuration
            // when leaving edit mode.
            onToggleEdit(evt);
        } else if (evt.getSource() == addTextButton) {
            onAddText(evt);
        } else if (evt.getSource() == textXButton) {
            onTextX(evt);
        } else if (evt.getSource() == textYButton) {
            onTextY(evt);
        } else if (evt.getSource() == textFontSizeButton) {
            onTextSize(evt);
        } else if (evt.getSource() == textBoldButton) {
            onTextBold(evt);
        } else if (evt.getSource() == moveLeftButton) {
            onTextLeft(evt);
        } else if (evt.getSource() == moveRightButton) {
            onTextRight(evt);
        } else if (evt.getSource() == moveUpButton) {
            onTextUp(evt);
        } else if (evt.getSource() == moveDownButton) {
            onTextDown(evt);
        } else if (evt.getSource() == addLabelButton) {
            onAddLabel(evt);
        } else if (evt.getSource() == customTextButton) {
            onEditLabelText(evt);
        } else if (evt.getSource() == labelXButton) {
            onLabelX(evt);
        } else if (evt.getSource() == labelContentXButton) {
            onLabelContentX(evt);
        } else if (evt.getSource() == assignRowButton) {
            onLabelRow(evt);
        } else if (evt.getSource() == labelBoldButton) {
            onLabelBold(evt);
        } else if (evt.getSource() == labelLineSpacingCombo) {
            onComboChanged(evt);
        }
    }

    /** Enable/disable controls according to checkbox */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Only logoCheck registers this item listener.
        if (evt.getSource() == logoCheck) {
            onLogoToggled(evt);
        }
    }

    /** Respond to DEL to remove the selected row */
    @Override
    public void keyPressed(KeyEvent evt) {
        // Both tables share this key listener; the handlers act only on the Delete key while in
        // edit mode.
        if (evt.getSource() == textsTable) {
            onTextKey(evt);
        } else if (evt.getSource() == labelsTable) {
            onLabelKey(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /** Double click to edit the text of a row */
    @Override
    public void mouseClicked(MouseEvent evt) {
        // The handler checks the click count itself, so single clicks arrive here too and are
        // ignored there.
        if (evt.getSource() == textsTable) {
            onTextDoubleClick(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    @Override
    public void windowActivated(WindowEvent evt) {
    }

    @Override
    public void windowClosed(WindowEvent evt) {
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        // The dialog only listens to itself, so this check always holds for the registered
        // listener.
        if (evt.getSource() == this) {
            onWindowClosing(evt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(WindowEvent evt) {
    }

    @Override
    public void windowIconified(WindowEvent evt) {
    }

    @Override
    public void windowOpened(WindowEvent evt) {
    }

    private void onModify(java.awt.event.ActionEvent evt) {
        // Entering edit mode changes nothing in config; the controls simply become editable over
        // the values already shown.
        state = 4;
        refreshControls();
    } // onModify

    private void onToggleEdit(java.awt.event.ActionEvent evt) {
        // Leaving edit mode discards unsaved changes by fetching the stored configuration again,
        // including any config fields onSave assigned before one of its checks failed.
        if (state == 4) {
            loadConfig(1);
            state = 2;
        } else {
            // When not in edit mode the dialog starts over from a blank configuration and moves to
            // state 1.
            loadConfig(-1);
            state = 1;
        }
        refreshControls();
    } // onToggleEdit

    private void onSave(java.awt.event.ActionEvent evt) {
        // Pending edits are committed through UtilI.commitEdits before any field is read, so the
        // text values below are the final ones.
        UtilI.commitEdits(this);
        // Width and height must both be empty or both pass the integer check; empty values are
        // stored as 0 by parseField.
        boolean isError = validatePair(invoiceWidthField, guideWidthField, "Porte");
        if (isError) {
            return;
        }
        // config is updated field by field as checks pass, so an early return leaves earlier
        // assignments in memory until the next load.
        config.pageWidth = parseField(invoiceWidthField);
        config.pageHeight = parseField(guideWidthField);

        config.printLogo = logoCheck.isSelected() ? 1 : 0;
        // Logo position and space are only validated and stored when printing the logo; otherwise
        // the previous logo values in config stay as loaded.
        if (config.printLogo == 1) {
            isError = validatePair(logoXField, logoYField, "Posición x,y del Logo "
                    + "(coordenada de esquina superior derecha de la imagen en el documento.)");
            if (isError) {
                return;
            }
            isError = validatePair(logoSpaceHeightField, logoMaxHeightField, "Espacio máximo "
                    + "reservado para el logo");
            if (isError) {
                return;
            }
            config.logoX = parseField(logoXField);
            config.logoY = parseField(logoYField);
            config.logoMaxWidth = parseField(logoSpaceHeightField);
            config.logoMaxHeight = parseField(logoMaxHeightField);
            // The logo's y position may not exceed 70; for example y 75 is rejected here.
            if (config.logoY > 70) {
                UtilI.showMessage(this, "La posicion y del logo está demasiado "
                        + "abajo (máximo 70)");
                return;
            }
            // The bottom edge is y plus the maximum height: y 40 with height 30 gives 70 and
            // passes, while y 50 with height 25 gives 75 and is rejected.
            if (config.logoY + config.logoMaxHeight > 70) {
                UtilI.showMessage(this, "El borde inferior del logo (posición y + "
                        + "alto máximo) indica una posición demasiado "
                        + "abajo en la hoja (máximo 70)");
                return;
            }
        }
        // The color is stored as the combo index plus 1, the inverse of loadConfig.
        config.cornerColor = colorCombo.getSelectedIndex() + 1;
        // Only an empty name is refused; the text is otherwise stored as typed.
        if (siiUnitNameField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique nombre unidad del SII");
            siiUnitNameField.requestFocus();
            return;
        }
        config.siiUnitName = siiUnitNameField.getText();
        // These four sizes are parsed from the selected item text, so the combo items must stay
        // numeric strings.
        config.labelFontSize = Integer.parseInt("" + labelFontSizeCombo.getSelectedItem());
        config.labelLineSpacing = Integer.parseInt("" + labelLineSpacingCombo.getSelectedItem());
        config.detailFontSize = Integer.parseInt("" + detailFontSizeCombo.getSelectedItem());
        config.detailLineSpacing = Integer.parseInt("" + detailLineSpacingCombo.getSelectedItem());
        // Line spacing must be at least the font size plus 2: label font 10 with spacing 11 is
        // rejected, spacing 12 is accepted.
        if (config.labelLineSpacing < config.labelFontSize + 2) {
            UtilI.showMessage(this, "Indique un interlineado en etiquetas al menos "
                    + "2 unidades más grande que porte de letra etiquetas");
            return;
        }
        // The details section follows the same rule: detail font 8 needs a detail spacing of at
        // least 10.
        if (config.detailLineSpacing < config.detailFontSize + 2) {
            UtilI.showMessage(this, "Indique un interlineado en detalles al menos "
                    + "2 unidades más grande que porte de letra detalles");
            return;
        }
        // Stored as the selected index plus 6, so index 0 saves 6 and index 1 saves 7.
        config.referenceFontSize = referenceFontSizeCombo.getSelectedIndex() + 6;

        // Reset first, so an empty field saves 0 and only a validated value replaces it.
        config.bottomImageMaxHeight = 0;
        if (bottomLogoHeightField.getText().length() > 0) {
            // A value rejected by Validador.esInt with bounds 5 and 30 stops the save with focus
            // on the field.
            if (!Validador.esInt(bottomLogoHeightField.getText(), 5, 30)) {
               UtilI.showMessage(this,
                    "Favor indique un correcto alto máximo para el logo en parte inferior "
                    + "(entre 5 y 30 mm)");
                bottomLogoHeightField.requestFocus();
            return;
            }
            config.bottomImageMaxHeight = Integer.parseInt(bottomLogoHeightField.getText());
        }

        // Checkboxes are stored as 1 when selected and 0 otherwise.
        config.showItemNumber = showItemNumberCheck.isSelected() ? 1 : 0;
        config.showCode = showCodeCheck.isSelected() ? 1 : 0;
        config.showDiscount = showDiscountCheck.isSelected() ? 1 : 0;
        config.showExtraTax = showTaxCheck.isSelected() ? 1 : 0;
        // Inverted: a checked recalcBorderCheck stores plainTitleBorder 0.
        config.plainTitleBorder = recalcBorderCheck.isSelected() ? 0 : 1;
        config.pesoSign = pesoSignCheck.isSelected() ? 1 : 0;

        // The code column width is 0 whenever the code column is hidden; when shown, the width
        // must pass Validador.esInt with bounds 6 and 40.
        config.codeWidth = 0;
        if (config.showCode == 1) {
            if (!Validador.esInt(codeWidthField.getText(), 6, 40)) {
                UtilI.showMessage(this, "Indique correcto ancho código"
                        + "(entre 6 y 40 mm)");
                return;
            }
            config.codeWidth = Integer.parseInt(codeWidthField.getText());
        }

        config.largerReceipt = largerReceiptCheck.isSelected() ? 1 : 0;
        config.uppercase = uppercaseCheck.isSelected() ? 1 : 0;
        config.compactLines = compactLinesCheck.isSelected() ? 1 : 0;
        config.amountInWordsInvoice = amountWordsInvoiceCheck.isSelected() ? 1 : 0;
        config.amountInWordsGuide = amountWordsGuideCheck.isSelected() ? 1 : 0;
        config.sumQuantitiesInvoice = showQtyInvoiceCheck.isSelected() ? 1 : 0;
        config.sumQuantitiesGuide = showQtyGuideCheck.isSelected() ? 1 : 0;
        // The observation text is passed through Util.formatear, and the observation font size is
        // parsed from the selected item like the other size combos.
        config.fixedObservation = Util.formatear(obsTextArea.getText());
        config.observationFontSize = Integer.parseInt("" + obsFontSizeCombo.getSelectedItem());
        // Check labels that can NOT be omitted
        if (!config.hasLabel(2)) {
            // Six label ids are mandatory; the first missing one, checked in the order 2, 1, 4, 3,
            // 9, 14, stops the save with the message naming that label.
            UtilI.showMessage(this, "Favor agregue la etiqueta RUT, no puede omitirse.");
            return;
        }
        if (!config.hasLabel(1)) {
            UtilI.showMessage(this, "Favor agregue la etiqueta 'Señor(es)', no puede omitirse.");
            return;
        }
        if (!config.hasLabel(4)) {
            UtilI.showMessage(this, "Favor agregue la etiqueta 'Dirección', no puede omitirse.");
            return;
        }
        if (!config.hasLabel(3)) {
            UtilI.showMessage(this, "Favor agregue la etiqueta 'Giro', no puede omitirse.");
            return;
        }
        if (!config.hasLabel(9)) {
            UtilI.showMessage(this, "Favor agregue la etiqueta 'Condición de Pago', no puede omitirse.");
            return;
        }
        if (!config.hasLabel(14)) {
            UtilI.showMessage(this, "Favor agregue la etiqueta 'Tipo de Traslado', no puede omitirse.");
            return;
        }

        // Only after every check has passed is the whole config sent to the service; a failure is
        // shown to the user and the dialog stays in edit mode with the in-memory values kept.
        try {
            AppContext.CatalogService.savePrintConfig(AppContext.Session, config);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // After a successful save the dialog returns to view mode without reloading, so the
        // controls keep showing what was saved.
        state = 2;
        refreshControls();
    } // onSave

    private void onWindowClosing(WindowEvent evt) {
        // Hides, then disposes; any changes not saved with Guardar are lost.
        setVisible(false);
        dispose();
    } // onWindowClosing

    private void onAddText(java.awt.event.ActionEvent evt) {
        // A first text defaults to left alignment, font size 10, at x 12 and y 18.
        TextItem newItem = new TextItem();
        newItem.alignment = Util.IZQUIERDA;
        newItem.fontSize = 10;
        newItem.x = 12;
        newItem.y = 18;
        // Later texts reuse the last text's x and move 4 units down, so a last text at (20, 30)
        // gives a new one at (20, 34).
        if (config.texts.size() > 0) {
            newItem.x = ((TextItem)config.texts.lastElement()).x;
            newItem.y = ((TextItem)config.texts.lastElement()).y + 4;
        }
        // The new item is appended and the table rebuilt, so it appears as the last row and keeps
        // the row-to-index match.
        config.texts.add(newItem);
        fillTextsTable();
    } // onAddText

    private void onLogoToggled(ItemEvent evt) {
        refreshControls();
    } // onLogoToggled

    private void onAddLabel(java.awt.event.ActionEvent evt) {
        // ConfigImpresion.chooseLabel lets the user pick a label; null means nothing was chosen,
        // and this method adds the chosen id without checking whether it is already listed.
        IntString newEntry = ConfigImpresion.chooseLabel(this, -1);
        if (newEntry == null) {
            return; // no label chosen
        }
        // A new label starts on row 1 with its label at x 15 and its content at x 31.
        LabelEntry label = new LabelEntry();
        label.labelId = newEntry.id;
        label.row = 1;
        label.labelX = 15;
        label.contentX = 31;
        config.labels.add(label);
        fillLabelsTable();
    } // onAddLabel

    private void onTextKey(KeyEvent evt) {
        // Deletion is allowed only in edit mode and only for the Delete key; every other key is
        // ignored.
        if (state != 4 || evt.getKeyCode() != KeyEvent.VK_DELETE) {
            return; // not a delete request
        }

        // getSelectedRow gives the first selected row, so with several rows selected only that one
        // is removed.
        int row = textsTable.getSelectedRow();
        if (row == -1) {
            return; // nothing to delete
        }

        // Because table row i is list element i, removing at the table's row index removes the
        // matching text; the table and buttons are then refreshed to the new list.
        config.texts.removeElementAt(row);
        fillTextsTable();
        refreshControls();
    } // onTextKey

    private void onLabelKey(KeyEvent evt) {
        // Same rule as onTextKey: edit mode and the Delete key only.
        if (state != 4 || evt.getKeyCode() != KeyEvent.VK_DELETE) {
            return; // not a delete request
        }
        
        int row = labelsTable.getSelectedRow();
        if (row == -1) {
            return; // nothing to delete
        }
        // Removes the first selected label, then rebuilds the table and recomputes control states.
        config.labels.removeElementAt(row);
        fillLabelsTable();
        refreshControls();
    } // onLabelKey

    private void onLabelX(java.awt.event.ActionEvent evt) {
        // Selected rows are captured before the prompt, and the loop below indexes config.labels
        // with them.
        int[] rows = UtilI.getSelectedRows(labelsTable);

        // Ask for X position
        int labelX = UtilI.askInt(this, "coordenada x?"
                + " (distancia desde el borde izquierdo, mayor o igual a 12 mm)",
                null, 12);
        // UtilI.askInt returns -1 for an invalid or cancelled entry; the last argument matches the
        // minimum of 12 quoted in the prompt.
        if (labelX == -1) {
            return; // invalid or canceled entry
        }

        // Change selected entries
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((LabelEntry)config.labels.get(row)).labelX = labelX;
        }
        // Rebuilding the table drops its selection, so the same rows are selected again
        // afterwards, keeping them ready for the next change.
        fillLabelsTable();
        UtilI.selectRows(labelsTable, rows);
        refreshControls();
    } // onLabelX

    /**
     * Works like onLabelX, but the entered value becomes contentX, the x position of the content
     * instead of the label.
     */
    private void onLabelContentX(java.awt.event.ActionEvent evt) {
        // Get selected rows
        int[] rows = UtilI.getSelectedRows(labelsTable);

        // Ask for X position
        int labelX = UtilI.askInt(this, "coordenada x?"
                + " (distancia desde el borde izquierdo, mayor o igual a 12 mm)",
                null, 12);
        if (labelX == -1) {
            return; // invalid or canceled entry
        }

        // Change selected entries
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((LabelEntry)config.labels.get(row)).contentX = labelX;
        }
        fillLabelsTable();
        UtilI.selectRows(labelsTable, rows);
        refreshControls();
    } // onLabelContentX

    /**
     * Moves every selected label to the row number entered; the last askInt argument is 1, the
     * smallest row offered.
     */
    private void onLabelRow(java.awt.event.ActionEvent evt) {
        // Get selected rows
        int[] rows = UtilI.getSelectedRows(labelsTable);

        // Ask for row
        int labelRow = UtilI.askInt(this, "n°fila?", null, 1);
        if (labelRow == -1) {
            return; // invalid or canceled entry
        }

        // Change selected entries
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((LabelEntry)config.labels.get(row)).row = labelRow;
        }
        fillLabelsTable();
        UtilI.selectRows(labelsTable, rows);
        refreshControls();

    } // onLabelRow

    /**
     * The x position entered, with a quoted minimum of 10 that matches askInt's last argument, is
     * applied to every selected text.
     */
    private void onTextX(java.awt.event.ActionEvent evt) {
        // Ask for X position
        int entryX = UtilI.askInt(this, "coordenada x?"
                + " (distancia desde el borde izquierdo, mayor o igual a 10 mm)",
                null, 10);
        if (entryX == -1) {
            return; // invalid or canceled entry
        }

        // Change selected entries
        int[] rows = textsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((TextItem)config.texts.get(row)).x = entryX;
        }
        // The selected rows are read after the prompt, the items updated, the table rebuilt and
        // the selection restored in that order.
        fillTextsTable();
        UtilI.selectRows(textsTable, rows);
        refreshControls();
    } // onTextX

    /**
     * The y position entered, with a quoted minimum of 15, is applied to every selected text in
     * the same way as onTextX.
     */
    private void onTextY(java.awt.event.ActionEvent evt) {
        // Ask for Y position
        int entryY = UtilI.askInt(this, "coordenada y?"
                + " (distancia desde el borde superior, mayor o igual a 15 mm)",
                null, 15);
        if (entryY == -1) {
            return; // invalid or canceled entry
        }

        // Change selected entries
        int[] rows = textsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((TextItem)config.texts.get(row)).y = entryY;
        }
        fillTextsTable();
        UtilI.selectRows(textsTable, rows);
        refreshControls();
    } // onTextY

    /**
     * Sets the font size of every selected text; askInt's last argument, 6, is the smallest size
     * it passes on.
     */
    private void onTextSize(java.awt.event.ActionEvent evt) {
        // Ask for porte
        int textSize = UtilI.askInt(this, "porte?", null, 6);
        // A -1 from askInt, for an invalid or cancelled entry, leaves every text unchanged.
        if (textSize == -1) {
            return; // invalid or canceled entry
        }

        // Change selected entries
        int[] rows = textsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((TextItem)config.texts.get(row)).fontSize = textSize;
        }
        fillTextsTable();
        UtilI.selectRows(textsTable, rows);
        refreshControls();
    } // onTextSize

    /**
     * The confirmation answer is applied as bold 1 for yes and 0 otherwise, to every selected
     * text.
     */
    private void onTextBold(java.awt.event.ActionEvent evt) {
        // Ask for bold
        boolean isBold = UtilI.confirm(this, "en negritas?");

        // Change selected entries
        int[] rows = textsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((TextItem)config.texts.get(row)).bold = isBold ? 1 : 0;
        }
        fillTextsTable();
        UtilI.selectRows(textsTable, rows);
        refreshControls();
    } // onTextBold

    /**
     * Each click moves every selected text one unit left, for example x 12 becomes 11; the
     * position prompt's minimum is not checked here.
     */
    private void onTextLeft(java.awt.event.ActionEvent evt) {
        // Change selected entries
        int[] rows = textsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((TextItem)config.texts.get(row)).x--;
        }
        fillTextsTable();
        UtilI.selectRows(textsTable, rows);
        refreshControls();
    } // onTextLeft

    /**
     * Edits the custom name of a single label, the first selected row; the button is enabled only
     * while a label row is selected.
     */
    private void onEditLabelText(java.awt.event.ActionEvent evt) {
        // Check current entry
        int row = labelsTable.getSelectedRow();
        // The current custom name is offered as the prompt's starting text.
        String name = ((LabelEntry)config.labels.get(row)).customName;
        
        // Edit label text; submit
        String newText = UtilI.askText(this, "Texto de Etiqueta?", name);
        // A null or empty answer keeps the old name, so a custom name cannot be cleared through
        // this dialog.
        if (newText == null || newText.length() == 0) {
            return; // user canceled
        }
        ((LabelEntry)config.labels.get(row)).customName = newText;
        fillLabelsTable();
        refreshControls();
    } // onEditLabelText

    /**
     * Each click moves every selected text one unit right, for example x 12 becomes 13.
     */
    private void onTextRight(java.awt.event.ActionEvent evt) {
        // Change selected entries
        int[] rows = textsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((TextItem)config.texts.get(row)).x++;
        }
        fillTextsTable();
        UtilI.selectRows(textsTable, rows);
        refreshControls();
    } // onTextRight

    /**
     * Each click lowers y by one, moving the text one unit toward the top edge, for example y 30
     * becomes 29.
     */
    private void onTextUp(java.awt.event.ActionEvent evt) {
        // Change selected entries
        int[] rows = textsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((TextItem)config.texts.get(row)).y--;
        }
        fillTextsTable();
        UtilI.selectRows(textsTable, rows);
        refreshControls();
    } // onTextUp

    /**
     * Each click raises y by one, moving the text one unit down the page, for example y 30 becomes
     * 31.
     */
    private void onTextDown(java.awt.event.ActionEvent evt) {
        // Change selected entries
        int[] rows = textsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((TextItem)config.texts.get(row)).y++;
        }
        fillTextsTable();
        UtilI.selectRows(textsTable, rows);
        refreshControls();
    } // onTextDown

    /**
     * Receives labelLineSpacingCombo's action events and leaves every value unchanged.
     */
    private void onComboChanged(java.awt.event.ActionEvent evt) {
    } // onComboChanged

    private void onTextDoubleClick(MouseEvent evt) {
        // Editing a text needs both a double click and edit mode; the first click of the pair has
        // already selected the row read below.
        if (evt.getClickCount() != 2 || state != 4) {
            return; // not a double click or not editing
        }

        // Get selected row
        int row = textsTable.getSelectedRow();
        // The item is changed in place in config.texts, then the table is rebuilt to show the new
        // text.
        TextItem item = (TextItem)config.texts.get(row);
        // Ask for new text
        String newName = UtilI.askText(this, "Texto?", item.text);
        // A null or empty answer keeps the current text.
        if (newName == null || newName.length() == 0) {
            return; // invalid or canceled entry
        }
        item.text = newName;
        fillTextsTable();
        refreshControls();
    } // onTextDoubleClick

    /**
     * Applies the yes or no answer as bold 1 or 0 to every selected label, then restores the
     * selection after rebuilding.
     */
    private void onLabelBold(java.awt.event.ActionEvent evt) {
        // Ask for bold
        boolean isBold = UtilI.confirm(this, "en negritas?");

        // Change selected entries
        int[] rows = labelsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ((LabelEntry)config.labels.get(row)).bold = isBold ? 1 : 0;
        }
        fillLabelsTable();
        UtilI.selectRows(labelsTable, rows);
        refreshControls();
    } // onLabelBold

    /**
     * Check that a pair of inputs are both empty or both integers
     *
     * @param field1 first input control
     * @param field2 second input control
     * @param detailName full element identification to show in dialog if error
     * @return true if there is an error
     */
    private boolean validatePair(JTextField field1, JTextField field2, String detailName) {
        // Two empty fields are valid and mean "not set"; parseField later turns them into 0.
        if (field1.getText().length() == 0 && field2.getText().length() == 0) {
            return false; // both are empty
        }
        // Both fields must pass Validador.esInt with bound 1 together; one empty field and one
        // number, such as "" and "20", falls through to the error.
        if (Validador.esInt(field1.getText(), 1) && Validador.esInt(field2.getText(), 1)) {
            return false; // both are correct numbers
        }
        // The message names the element, and the true result makes the caller stop the save.
        UtilI.showMessage(this, "Deben haber enteros positivos en " + detailName);
        return true;
    } // validatePair

    /**
     * @param field field to validate and extract
     * @return the integer value entered in textField, or 0 if none
     */
    private int parseField(JTextField field) {
        // An empty field yields 0, the same value setFieldValue shows as empty.
        if (field.getText().length() == 0) {
            return 0;
        }
        // Non-numeric text makes Integer.parseInt throw NumberFormatException, so callers run
        // validatePair on the field first.
        return Integer.parseInt(field.getText());
    } // parseField

    /**
     * Show a certain integer value in a field.
     *
     * @param field the field that will receive the text
     * @param itemWidth integer value to be shown; 0 means empty field
     */
    private void setFieldValue(JTextField field, int itemWidth) {
        // Zero is shown as an empty field, so an unset value such as codeWidth 0 loads blank and
        // is read back as 0 by parseField.
        if (itemWidth == 0) {
            field.setText("");
        } else {
            field.setText("" + itemWidth);
        }
    }
}
