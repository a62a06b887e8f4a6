/*
 * Shows the print settings for entry vouchers and lets the user edit them, reading and writing one
 * PaperLayout through AppContext.CatalogService. The constructor builds the widgets and then calls
 * loadConfig, which copies the stored values into the controls and sets the dialog to viewing.
 * Modify switches to editing, Save checks the text fields, writes them back into the same config
 * object and persists it, and Cancel reloads from the service, which discards any edits.
 * updateControls is the one place that turns the state value into enabled or editable controls.
 * Signatures edited through the Define button replace config.signatures in memory right away, but
 * they are stored only when Save runs.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.PaperLayout;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class EntryVoucherPrintDialog extends JDialog
        implements ActionListener, ItemListener {

    // 1 = initial, 2 = viewing, 4 = editing
    private int state = 1;
    /**
     * Stays null until loadConfig succeeds. onSave and onDefineSignatures write into it without a
     * null check, and their buttons are enabled only in state 4, which the dialog can reach only
     * after a load has succeeded.
     */
    private PaperLayout config = null;

    /**
     * The fonts are added after initComponents creates the combo and before loadConfig runs, so
     * setSelectedItem(config.font) can find a match. On this non-editable combo, a stored font
     * outside these four leaves the current selection unchanged.
     */
    public EntryVoucherPrintDialog(JFrame f, boolean modal) {
        super(f, modal);
        initComponents();
        fontCombo.addItem("Helvetica");
        fontCombo.addItem("MS Sans Serif");
        fontCombo.addItem("Tahoma");
        fontCombo.addItem("Times New Roman");
        loadConfig();
        UtilI.showWindow(this);
    }

    /**
     * If the service throws, the error is shown and the method returns early, so the controls and
     * the state keep their previous values. When Cancel fails during editing, the dialog stays in
     * state 4 with the user's edits still in place.
     */
    private void loadConfig() {
        try {
            config = AppContext.CatalogService.getEntryVoucherPrintConfig(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Orientation 1 means horizontal, and any other value selects vertical. Selecting a radio
        // fires itemStateChanged, whose handler swaps the paper fields. Those fields are
        // overwritten just below, so this step must stay before the paper size lines.
        if (config.orientation == 1) {
            horizontalRadio.setSelected(true);
        } else {
            verticalRadio.setSelected(true);
        }
        printAreaField.setText("");
        // A print area equal to the paper height means no separate area, so the field stays blank.
        // For example, height 279 with area 279 shows blank, and area 140 shows "140". onSave
        // turns a blank field back into the paper height.
        if (config.paperHeight != config.printArea) {
            printAreaField.setText("" + config.printArea);
        }
        // 0 maps to index 0 ("mucho") and ESTILORAYAS_SOLO1RAYA maps to index 1. Any other value
        // maps to index 2, which onSave writes back as ESTILORAYAS_NINGUNARAYA.
        if (config.gridDensity == 0) {
            gridCombo.setSelectedIndex(0);
        } else if (config.gridDensity == TablaDoc.ESTILORAYAS_SOLO1RAYA) {
            gridCombo.setSelectedIndex(1);
        } else {
            gridCombo.setSelectedIndex(2);
        }
        // Stored texts pass through Util.toDisplayText on the way in, and onSave passes the area
        // text through Util.formatear on the way out.
        beforeTextArea.setText(Util.toDisplayText(config.beforeText));
        afterTextArea.setText(Util.toDisplayText(config.afterText));
        paperWidthField.setText("" + config.paperWidth);
        paperHeightField.setText("" + config.paperHeight);
        // A stored 0 shows as an empty field, and parseFieldInt reads an empty field back as 0.
        setFieldInt(adjustXField, config.adjustX);
        setFieldInt(adjustYField, config.adjustY);
        fontCombo.setSelectedItem(config.font);
        uppercaseCheck.setSelected(config.uppercase == 1);
        loadSignatures();
        // Reached only when the service call succeeded and every control was filled.
        state = 2;
        updateControls();
    }

    /**
     * Every input, and the Define button, works only in state 4, and Modify works only in state 2.
     * In state 1, or with any other value, every control listed here is disabled.
     */
    private void updateControls() {
        fontCombo.setEnabled(state == 4);
        uppercaseCheck.setEnabled(state == 4);
        beforeTextArea.setEditable(state == 4);
        afterTextArea.setEditable(state == 4);
        horizontalRadio.setEnabled(state == 4);
        verticalRadio.setEnabled(state == 4);
        printAreaField.setEditable(state == 4);
        gridCombo.setEnabled(state == 4);
        paperWidthField.setEditable(state == 4);
        paperHeightField.setEditable(state == 4);
        adjustXField.setEditable(state == 4);
        adjustYField.setEditable(state == 4);
        defineButton.setEnabled(state == 4);
        modifyButton.setEnabled(state == 2);
        saveButton.setEnabled(state == 4);
        cancelButton.setEnabled(state == 4);
    }

    private void loadSignatures() {
        Informe data = new Informe(new String[]{"Nombre", "Cargo"});
        // The cast assumes config.signatures holds EtiqCont items. Each item becomes one row, with
        // its etiqueta first and its contenido second, under the Nombre and Cargo headers.
        for (EtiqCont annotation : (Vector<EtiqCont>) config.signatures) {
            Vector vector = new Vector();
            vector.add(annotation.etiqueta);
            vector.add(annotation.contenido);
            data.agregarFila(vector);
        }
        // Two widths, one per column, match the two headers of the Informe.
        int[] widths = new int[]{50, 50};
        UtilI.fillTable(signaturesTable, widths, data);
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        group = new ButtonGroup();
        orientationGroup = new ButtonGroup();
        extraGroup = new ButtonGroup();
        mainPanel = new JPanel();
        tabs = new JTabbedPane();
        generalPanel = new JPanel();
        stylePanel = new JPanel();
        fontCombo = new JComboBox<String>();
        fontLabel = new JLabel();
        gridLabel = new JLabel();
        gridCombo = new JComboBox<String>();
        sheetPanel = new JPanel();
        paperLabel = new JLabel();
        paperWidthField = new JTextField();
        paperHeightField = new JTextField();
        adjustLabel = new JLabel();
        adjustXField = new JTextField();
        adjustYField = new JTextField();
        horizontalRadio = new JRadioButton();
        verticalRadio = new JRadioButton();
        orientationLabel = new JLabel();
        printAreaLabel = new JLabel();
        printAreaField = new JTextField();
        noteLabel = new JLabel();
        detailsPanel = new JPanel();
        beforeTextPanel = new JPanel();
        beforeScroll = new JScrollPane();
        beforeTextArea = new JTextArea();
        afterTextPanel = new JPanel();
        afterScroll = new JScrollPane();
        afterTextArea = new JTextArea();
        uppercaseCheck = new JCheckBox();
        signaturesPanel = new JPanel();
        signaturesInnerPanel = new JPanel();
        signaturesScroll = new JScrollPane();
        signaturesTable = new JTable();
        definePanel = new JPanel();
        defineButton = new JButton();
        buttonPanel = new JPanel();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Vales de Entrada");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        generalPanel.setLayout(new AbsoluteLayout());

        stylePanel.setBorder(BorderFactory.createTitledBorder(null, "Estilo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        stylePanel.setLayout(new AbsoluteLayout());

        stylePanel.add(fontCombo, new AbsoluteConstraints(135, 27, 162, -1));

        fontLabel.setText("Tipo de Letra");
        stylePanel.add(fontLabel, new AbsoluteConstraints(27, 27, -1, -1));

        gridLabel.setText("Cuadriculado");
        stylePanel.add(gridLabel, new AbsoluteConstraints(27, 54, -1, -1));

        // The order of these items matters: loadConfig and onSave map indices 0, 1 and 2 to
        // gridDensity values.
        gridCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"mucho", "poco", "muy poco"}));
        stylePanel.add(gridCombo, new AbsoluteConstraints(135, 54, 99, -1));

        generalPanel.add(stylePanel, new AbsoluteConstraints(135, 261, 324, 90));

        sheetPanel.setBorder(BorderFactory.createTitledBorder(null, "Hoja", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        sheetPanel.setLayout(new AbsoluteLayout());

        paperLabel.setText("Porte (mm)");
        sheetPanel.add(paperLabel, new AbsoluteConstraints(27, 90, -1, -1));

        paperWidthField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetPanel.add(paperWidthField, new AbsoluteConstraints(108, 90, 45, -1));

        paperHeightField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetPanel.add(paperHeightField, new AbsoluteConstraints(162, 90, 45, -1));

        adjustLabel.setText("Ajuste X, Y");
        sheetPanel.add(adjustLabel, new AbsoluteConstraints(27, 144, -1, -1));

        adjustXField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetPanel.add(adjustXField, new AbsoluteConstraints(108, 144, 45, -1));

        adjustYField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetPanel.add(adjustYField, new AbsoluteConstraints(162, 144, 45, -1));

        // Both radios share one ButtonGroup and both notify this dialog. Choosing one fires a
        // deselect event for the other and a select event for itself.
        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        horizontalRadio.addItemListener(this);
        sheetPanel.add(horizontalRadio, new AbsoluteConstraints(126, 54, -1, -1));

        orientationGroup.add(verticalRadio);
        verticalRadio.setText("Vertical");
        verticalRadio.addItemListener(this);
        sheetPanel.add(verticalRadio, new AbsoluteConstraints(54, 54, -1, -1));

        orientationLabel.setText("Imprimir en Orientación :");
        sheetPanel.add(orientationLabel, new AbsoluteConstraints(27, 27, -1, -1));

        printAreaLabel.setText("Porte área impresión(*)");
        sheetPanel.add(printAreaLabel, new AbsoluteConstraints(27, 117, -1, -1));

        printAreaField.setHorizontalAlignment(SwingConstants.RIGHT);
        sheetPanel.add(printAreaField, new AbsoluteConstraints(162, 117, 45, -1));

        generalPanel.add(sheetPanel, new AbsoluteConstraints(171, 36, 243, 180));

        noteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
        generalPanel.add(noteLabel, new AbsoluteConstraints(27, 225, -1, -1));

        tabs.addTab("General", generalPanel);

        detailsPanel.setLayout(new AbsoluteLayout());

        beforeTextPanel.setBorder(BorderFactory.createTitledBorder("Texto ANTES de detalles :"));
        beforeTextPanel.setLayout(new BorderLayout());

        beforeTextArea.setFont(new Font("Courier", 0, 12));
        beforeTextArea.setLineWrap(true);
        beforeScroll.setViewportView(beforeTextArea);

        beforeTextPanel.add(beforeScroll, BorderLayout.CENTER);

        detailsPanel.add(beforeTextPanel, new AbsoluteConstraints(9, 18, 549, 144));

        afterTextPanel.setBorder(BorderFactory.createTitledBorder("Texto DESPUÉS de detalles y totales :"));
        afterTextPanel.setLayout(new BorderLayout());

        afterTextArea.setFont(new Font("Courier", 0, 12));
        afterTextArea.setLineWrap(true);
        afterScroll.setViewportView(afterTextArea);

        afterTextPanel.add(afterScroll, BorderLayout.CENTER);

        detailsPanel.add(afterTextPanel, new AbsoluteConstraints(9, 171, 549, 144));

        uppercaseCheck.setText("Imprimir detalles en Mayúsculas");
        detailsPanel.add(uppercaseCheck, new AbsoluteConstraints(18, 324, -1, -1));

        tabs.addTab("Detalles y Totales", detailsPanel);

        signaturesPanel.setLayout(new AbsoluteLayout());

        signaturesInnerPanel.setBorder(BorderFactory.createTitledBorder("Firmas"));
        signaturesInnerPanel.setLayout(new BorderLayout());

        // The table starts empty with placeholder headers, and loadSignatures fills it from
        // config.signatures.
        signaturesTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Etiqueta", "Contenido"
            }
        ));
        signaturesScroll.setViewportView(signaturesTable);

        signaturesInnerPanel.add(signaturesScroll, BorderLayout.CENTER);

        definePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        defineButton.setText("Definir...");
        defineButton.addActionListener(this);
        definePanel.add(defineButton);

        signaturesInnerPanel.add(definePanel, BorderLayout.SOUTH);

        signaturesPanel.add(signaturesInnerPanel, new AbsoluteConstraints(108, 72, 360, 216));

        tabs.addTab("Firmas", signaturesPanel);

        mainPanel.add(tabs, new AbsoluteConstraints(9, 9, 567, 432));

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

        mainPanel.add(buttonPanel, new AbsoluteConstraints(171, 450, 405, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 585, 486));

        pack();
    } // </editor-fold>

    @Override
    public void actionPerformed(ActionEvent e) {
        // All four buttons share this listener, and the event source decides which handler runs.
        if (e.getSource() == defineButton) {
            onDefineSignatures(e);
        } else if (e.getSource() == modifyButton) {
            onModify(e);
        } else if (e.getSource() == saveButton) {
            onSave(e);
        } else if (e.getSource() == cancelButton) {
            onCancel(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // This runs on both select and deselect. Each handler swaps the fields only when its own
        // radio is now selected, so a change of orientation swaps them once.
        if (e.getSource() == horizontalRadio) {
            applyHorizontalSize(e);
        } else if (e.getSource() == verticalRadio) {
            applyVerticalSize(e);
        }
    }

    /**
     * Moves the old width into the height and fixes the width at 216, and the old height is lost.
     * For example, horizontal width 279 and height 216 become width 216 and height 279.
     */
    private void applyVerticalSize(ItemEvent e) {
        if (verticalRadio.isSelected()) {
            String temp = paperWidthField.getText();
            paperWidthField.setText("216");
            paperHeightField.setText(temp);
        }
        updateControls();
    }

    /**
     * This mirrors applyVerticalSize. Vertical width 216 and height 279 become height 216 and
     * width 279.
     */
    private void applyHorizontalSize(ItemEvent e) {
        if (horizontalRadio.isSelected()) {
            String temp = paperHeightField.getText();
            paperHeightField.setText("216");
            paperWidthField.setText(temp);
        }
        updateControls();
    }

    /**
     * Reloading from the service drops every unsaved change, including signatures replaced through
     * Define, and returns the dialog to viewing.
     */
    private void onCancel(ActionEvent e) {
        loadConfig();
    }

    /**
     * On any failed check the method returns with state 4 and the config fields still as they
     * were, so the user can correct the input and save again. The two texts are formatted here but
     * stored only after every check passes.
     */
    private void onSave(ActionEvent e) {
        //Pre save
        UtilI.commitEdits(this);
        String beforeText = Util.formatear(beforeTextArea.getText());
        String afterText = Util.formatear(afterTextArea.getText());
        // Validate print sizes
        if (validatePrintSizes(paperWidthField, paperHeightField, "Porte")) {
            return;
        }
        // The same field is passed as both width and height, so the optional print area goes
        // through the same two-field rule alone.
        if (validatePrintSizes(printAreaField, printAreaField, "Porte área impresión")) {
            return;
        }
        // Validate print position
        if (adjustXField.getText().length() != 0
                && !Validador.esInt(adjustXField.getText(), -150, 150)) {
            UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
            return;
        }
        if (adjustYField.getText().length() != 0
                && !Validador.esInt(adjustYField.getText(), -200, 200)) {
            UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
            return;
        }

        // 0 stands for vertical and 1 for horizontal, matching the test in loadConfig.
        config.orientation = 0;
        if (horizontalRadio.isSelected()) {
            config.orientation = 1;
        }
        config.paperWidth = parseFieldInt(paperWidthField);
        config.paperHeight = parseFieldInt(paperHeightField);
        config.adjustX = parseFieldInt(adjustXField);
        config.adjustY = parseFieldInt(adjustYField);
        // paperHeight is assigned above first, so a blank print area takes the new height. That
        // keeps loadConfig showing the field blank on the next load.
        config.printArea = (printAreaField.getText().length() != 0
                ? parseFieldInt(printAreaField)
                : config.paperHeight);

        // This inverts the mapping in loadConfig, index by index.
        if (gridCombo.getSelectedIndex() == 0) {
            config.gridDensity = 0;
        } else if (gridCombo.getSelectedIndex() == 1) {
            config.gridDensity = TablaDoc.ESTILORAYAS_SOLO1RAYA;
        } else {
            config.gridDensity = TablaDoc.ESTILORAYAS_NINGUNARAYA;
        }

        // Concatenating with "" turns the selected item into its string form.
        config.font = fontCombo.getSelectedItem() + "";
        config.uppercase = 0;
        if (uppercaseCheck.isSelected()) {
            config.uppercase = 1;
        }

        config.afterText = afterText;
        config.beforeText = beforeText;

        // If the save fails, the error is shown and the dialog stays in editing. The config object
        // already holds the edited values, so another Save sends them again.
        try {
            AppContext.CatalogService.saveEntryVoucherPrintConfig(AppContext.Session, config);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Back to viewing only after the service has accepted the config.
        state = 2;
        updateControls();
    }

    /**
     * Returns true when the input is invalid and a message has been shown, so callers abort.
     * Returns false when both fields are blank or both are valid.
     */
    private boolean validatePrintSizes(JTextField width, JTextField height, String label) {
        if (width.getText().length() == 0 && height.getText().length() == 0) {
            return false;
        }
        if (Validador.esInt(width.getText(), 1)
                && Validador.esInt(height.getText(), 1)) {
            return false;
        }
        UtilI.showMessage(this, "Deben haber enteros positivos en " + label);
        return true;
    }

    /**
     * A blank field gives 0. Anything else goes to Integer.parseInt, which throws
     * NumberFormatException on text that is not a number. onSave validates each field it parses
     * before calling this.
     */
    private int parseFieldInt(JTextField field) {
        if (field.getText().length() == 0) {
            return 0;
        }
        return Integer.parseInt(field.getText());
    }

    /**
     * The inverse of parseFieldInt, so 0 and blank stand for each other in both directions.
     */
    private void setFieldInt(JTextField field, int value) {
        if (value == 0) {
            field.setText("");
        } else {
            field.setText("" + value);
        }
    }

    /**
     * Enables every input together with Save and Cancel, and disables Modify until a save succeeds
     * or Cancel reloads the config.
     */
    private void onModify(ActionEvent e) {
        state = 4;
        updateControls();
    }

    /**
     * Opens the editor as a modal window on the current signatures, with the Nombre and Cargo
     * headers and one boolean flag per column.
     */
    private void onDefineSignatures(ActionEvent e) {
        VObtEtiqConts editor = new VObtEtiqConts(this, true,
                config.signatures, new String[]{"Nombre", "Cargo"},
                new boolean[]{false, true});
        // A null result leaves the signatures and the table unchanged.
        if (editor.get() == null) {
            return;
        }
        // The new list replaces the in-memory signatures at once, and only a later Save stores it.
        config.signatures = editor.get();
        loadSignatures();
    }
    // <editor-fold defaultstate="collapsed" desc=" Variables Declaration ">
    private ButtonGroup extraGroup;
    private ButtonGroup group;
    private JButton cancelButton;
    private JButton defineButton;
    private JButton modifyButton;
    private JButton saveButton;
    private JComboBox<String> fontCombo;
    private JComboBox<String> gridCombo;
    private JCheckBox uppercaseCheck;
    private JLabel adjustLabel;
    private JLabel fontLabel;
    private JLabel gridLabel;
    private JLabel noteLabel;
    private JLabel orientationLabel;
    private JLabel paperLabel;
    private JLabel printAreaLabel;
    private JPanel afterTextPanel;
    private JPanel beforeTextPanel;
    private JPanel buttonPanel;
    private JPanel definePanel;
    private JPanel detailsPanel;
    private JPanel generalPanel;
    private JPanel mainPanel;
    private JPanel signaturesInnerPanel;
    private JPanel signaturesPanel;
    private JPanel sheetPanel;
    private JPanel stylePanel;
    private JRadioButton horizontalRadio;
    private JRadioButton verticalRadio;
    private JScrollPane afterScroll;
    private JScrollPane beforeScroll;
    private JScrollPane signaturesScroll;
    private JTabbedPane tabs;
    private JTextArea afterTextArea;
    private JTextArea beforeTextArea;
    private JTable signaturesTable;
    /**
     * A blank adjustment field stands for 0, both when loading and when saving.
     */
    private JTextField adjustXField;
    private JTextField adjustYField;
    private JTextField paperHeightField;
    private JTextField paperWidthField;
    /**
     * A blank value here means the print area equals the paper height.
     */
    private JTextField printAreaField;
    private ButtonGroup orientationGroup;
    // End of variables declaration
    // </editor-fold>
}
