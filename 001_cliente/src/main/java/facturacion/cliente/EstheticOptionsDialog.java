/*
 * Shows and edits report appearance options, a yes/no flag for printed documents and two
 * background colours, all fetched from and saved through AppContext.CatalogService with the shared
 * AppContext.Session. The constructor builds the controls, fills the font-size list, loads the
 * stored values and then shows the dialog. The int state field drives updateControlStates, which
 * enables or disables every input, so each change of state is followed by a call to it. Modificar
 * switches to editing. Guardar validates the inputs, saves them and then copies them into static
 * settings used elsewhere (Informe, Util, UtilI) and into the owner frame. Cancelar discards edits
 * by loading the stored values again.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JColorChooser;

import reutil.Informe;
import reutil.OpcionesInf;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener and ItemListener; both callbacks decide what to do by
 * comparing the event source with the button and checkbox fields.
 */
public class EstheticOptionsDialog extends javax.swing.JDialog implements ActionListener, ItemListener {

    // members
    private int state = 1;
    /**
     * Holds three Integer components (red, green, blue at indices 0, 1, 2) for the main window
     * background. loadSettings replaces it with the vector returned by the service,
     * onChangeMainColor edits it in place, and onSave sends it back. Until a load succeeds it is
     * empty, so get(0) would throw.
     */
    private Vector mainBackgroundRgb = new Vector();
    /**
     * Same three-Integer red, green, blue layout as mainBackgroundRgb, but for the background of
     * the other screens; it is edited in place by onChangeOtherColor.
     */
    private Vector otherBackgroundRgb = new Vector();

    // ui variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton changeMainColorButton;
    private javax.swing.JButton changeOtherColorButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JComboBox fontSizeCombo;
    private javax.swing.JCheckBox rightAlignCheck;
    private javax.swing.JCheckBox whiteHeadersCheck;
    private javax.swing.JCheckBox stripesCheck;
    private javax.swing.JCheckBox showLogoCheck;
    private javax.swing.JCheckBox quantityDecimalsCheck;
    private javax.swing.JCheckBox priceDecimalsCheck;
    private javax.swing.JLabel printNoteLabel1;
    private javax.swing.JLabel printNoteLabel2;
    private javax.swing.JLabel fontSizeLabel;
    private javax.swing.JLabel priceDecimalsLabel;
    private javax.swing.JLabel quantityDecimalsLabel;
    private javax.swing.JLabel printNoteLabel3;
    private javax.swing.JLabel mainColorLabel;
    private javax.swing.JLabel otherColorLabel;
    private javax.swing.JPanel reportPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel otherTabPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JPanel mainColorPanel;
    private javax.swing.JPanel otherColorPanel;
    private javax.swing.JRadioButton yesRadio;
    private javax.swing.JRadioButton noRadio;
    private javax.swing.JTextField quantityDecimalsField;
    private javax.swing.JTextField priceDecimalsField;

    /**
     * The order matters: initComponents must create the combo before items are added to it, and
     * the items must exist before loadSettings selects one of them.
     */
    public EstheticOptionsDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Adds the strings "08" through "14", zero-padded to two digits (8 becomes "08", 12 stays
        // "12"), which is the same format loadSettings builds when it selects the stored size.
        for (int i = 8; i <= 14; i++) {
            String txt = i + "";
            if (i < 10) {
                txt = "0" + txt;
            }
            fontSizeCombo.addItem(txt);
        }

        loadSettings();

        // Called last, so the dialog already holds the loaded values when it becomes visible.
        UtilI.showWindow(this);
    }

    private void loadSettings() {
        OpcionesInf settings = null;
        int yesNoFlag = 0;
        // If any of the four service calls throws, the error is shown and no control is touched.
        // The state is left as it was: on first open that is 1, so every control including
        // Modificar stays disabled; after Cancelar it stays 4, so editing continues.
        try {
            settings = facturacion.app.AppContext.CatalogService.getReportSettings(facturacion.app.AppContext.Session);
            yesNoFlag = facturacion.app.AppContext.CatalogService.getYesNoFlag(facturacion.app.AppContext.Session);
            mainBackgroundRgb = facturacion.app.AppContext.CatalogService.getMainBackgroundRgb(facturacion.app.AppContext.Session);
            otherBackgroundRgb = facturacion.app.AppContext.CatalogService.getOtherBackgroundRgb(facturacion.app.AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            updateControlStates();
            return;
        }

        // A stored size of 9 becomes "09" and matches an item. A size outside 8 to 14 matches
        // nothing, and a non-editable JComboBox then keeps its current selection.
        fontSizeCombo.setSelectedItem((settings.porteLetra < 10 ? "0" : "") + settings.porteLetra);
        // A count of zero means no minimum and is shown as an unchecked box. setSelected fires
        // itemStateChanged only when the selection actually changes; the listener then runs with
        // the old state and clears the field when the box goes from checked to unchecked.
        quantityDecimalsCheck.setSelected(settings.nDecMinVistosCant != 0);
        priceDecimalsCheck.setSelected(settings.nDecMinVistosPrec != 0);
        // The field is written only for a non-zero count; for zero, its text is left to the
        // checkbox listener above.
        if (settings.nDecMinVistosCant != 0) {
            quantityDecimalsField.setText(settings.nDecMinVistosCant + "");
        }
        if (settings.nDecMinVistosPrec != 0) {
            priceDecimalsField.setText(settings.nDecMinVistosPrec + "");
        }
        // These four flags are stored as ints, and only the value 1 counts as on; any other value
        // leaves the box unchecked.
        showLogoCheck.setSelected(settings.usarLogo == 1);
        stripesCheck.setSelected(settings.intercalarTonalidades == 1);
        rightAlignCheck.setSelected(settings.alinearCeldasADerecha == 1);
        whiteHeadersCheck.setSelected(settings.cabecerasBlancas == 1);

        // Each vector must hold at least three Integers in the range 0 to 255; otherwise get
        // throws or the Color constructor throws IllegalArgumentException.
        mainColorPanel.setBackground(
                new Color(
                        ((Integer) mainBackgroundRgb.get(0)).intValue(),
                        ((Integer) mainBackgroundRgb.get(1)).intValue(),
                        ((Integer) mainBackgroundRgb.get(2)).intValue()));
        otherColorPanel.setBackground(
                new Color(
                        ((Integer) otherBackgroundRgb.get(0)).intValue(),
                        ((Integer) otherBackgroundRgb.get(1)).intValue(),
                        ((Integer) otherBackgroundRgb.get(2)).intValue()));


        // Any stored value other than 1 selects NO. Because both radios share buttonGroup,
        // selecting one deselects the other.
        if (yesNoFlag == 1) {
            yesRadio.setSelected(true);
        } else {
            noRadio.setSelected(true);
        }

        // Reached only after every service call succeeded, so viewing mode is entered only with
        // valid loaded data.
        state = 2;

        // Needed because the listener calls triggered by setSelected above ran under the old
        // state.
        updateControlStates();
    }

    // state 2 = viewing, state 4 = editing
    private void updateControlStates() {
        // State 1 (before any successful load) disables everything. State 2 (viewing) enables only
        // Modificar. State 4 (editing) enables the inputs, Guardar and Cancelar.
        fontSizeCombo.setEnabled(state == 4);
        quantityDecimalsCheck.setEnabled(state == 4);
        priceDecimalsCheck.setEnabled(state == 4);
        showLogoCheck.setEnabled(state == 4);
        stripesCheck.setEnabled(state == 4);
        rightAlignCheck.setEnabled(state == 4);
        whiteHeadersCheck.setEnabled(state == 4);

        // The decimal fields stay enabled but read-only unless the dialog is editing and the
        // matching checkbox is checked, so a count can only be typed when it will be used.
        quantityDecimalsField.setEditable(state == 4 && quantityDecimalsCheck.isSelected());
        priceDecimalsField.setEditable(state == 4 && priceDecimalsCheck.isSelected());

        changeMainColorButton.setEnabled(state == 4);
        changeOtherColorButton.setEnabled(state == 4);
        yesRadio.setEnabled(state == 4);
        noRadio.setEnabled(state == 4);

        modifyButton.setEnabled(state == 2);
        saveButton.setEnabled(state == 4);
        cancelButton.setEnabled(state == 4);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Places every control at fixed coordinates with the NetBeans AbsoluteLayout. It registers
        // this dialog as item listener on the two decimal checkboxes and as action listener on the
        // five buttons. The font combo is left empty here.
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        reportPanel = new javax.swing.JPanel();
        priceDecimalsCheck = new javax.swing.JCheckBox();
        showLogoCheck = new javax.swing.JCheckBox();
        fontSizeLabel = new javax.swing.JLabel();
        fontSizeCombo = new javax.swing.JComboBox<>();
        stripesCheck = new javax.swing.JCheckBox();
        rightAlignCheck = new javax.swing.JCheckBox();
        whiteHeadersCheck = new javax.swing.JCheckBox();
        quantityDecimalsCheck = new javax.swing.JCheckBox();
        priceDecimalsField = new javax.swing.JTextField();
        quantityDecimalsField = new javax.swing.JTextField();
        priceDecimalsLabel = new javax.swing.JLabel();
        quantityDecimalsLabel = new javax.swing.JLabel();
        otherTabPanel = new javax.swing.JPanel();
        printNoteLabel1 = new javax.swing.JLabel();
        printNoteLabel2 = new javax.swing.JLabel();
        printNoteLabel3 = new javax.swing.JLabel();
        yesRadio = new javax.swing.JRadioButton();
        noRadio = new javax.swing.JRadioButton();
        mainColorLabel = new javax.swing.JLabel();
        mainColorPanel = new javax.swing.JPanel();
        changeMainColorButton = new javax.swing.JButton();
        otherColorLabel = new javax.swing.JLabel();
        otherColorPanel = new javax.swing.JPanel();
        changeOtherColorButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones Estéticas");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        reportPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        priceDecimalsCheck.setText("Mostrar en precios, al menos :");
        priceDecimalsCheck.addItemListener(this);

        reportPanel.add(priceDecimalsCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 100, -1, -1));

        // The dialog stores only the on/off flag; the file name in the label is not used by this
        // code.
        showLogoCheck.setText("Mostrar Logo (debe llamarse \"logo_informes.jpg\")");
        reportPanel.add(showLogoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 220, -1, -1));

        fontSizeLabel.setText("Porte texto en celdas");
        reportPanel.add(fontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 30, -1, -1));

        reportPanel.add(fontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 30, 60, -1));

        stripesCheck.setText("Intercalar tonalidades en filas");
        reportPanel.add(stripesCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 70, -1, -1));

        rightAlignCheck.setText("Alinear TODO contenido de celdas a la derecha");
        reportPanel.add(rightAlignCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 250, -1, -1));

        whiteHeadersCheck.setText("Cabeceras (títulos de columnas) blancas.");
        reportPanel.add(whiteHeadersCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 280, -1, -1));

        quantityDecimalsCheck.setText("Mostrar en cantidades de ítems, al menos :");
        quantityDecimalsCheck.addItemListener(this);

        reportPanel.add(quantityDecimalsCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 160, -1, -1));

        priceDecimalsField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        reportPanel.add(priceDecimalsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 130, 40, -1));

        quantityDecimalsField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        reportPanel.add(quantityDecimalsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 190, 40, -1));

        priceDecimalsLabel.setText("decimales.");
        reportPanel.add(priceDecimalsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 130, -1, -1));

        quantityDecimalsLabel.setText("decimales.");
        reportPanel.add(quantityDecimalsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 190, -1, -1));

        tabbedPane.addTab("de Informes", reportPanel);

        otherTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        printNoteLabel1.setText("En impresión de documentos,");
        otherTabPanel.add(printNoteLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 216, -1, -1));

        printNoteLabel2.setText("mostrar punto y guíon final ( .- )");
        otherTabPanel.add(printNoteLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

        printNoteLabel3.setText("en cantidades de productos y cifras monetarias?");
        otherTabPanel.add(printNoteLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 252, -1, -1));

        // Both radios start unselected and stay that way until loadSettings succeeds and selects
        // one.
        buttonGroup.add(yesRadio);
        yesRadio.setText("SÍ");
        otherTabPanel.add(yesRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 288, -1, -1));

        buttonGroup.add(noRadio);
        noRadio.setText("NO");
        otherTabPanel.add(noRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 288, -1, -1));

        mainColorLabel.setText("Color de Fondo de Pantalla Principal :");
        otherTabPanel.add(mainColorLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        mainColorPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        otherTabPanel.add(mainColorPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 45, 216, 27));

        changeMainColorButton.setText("Cambiar...");
        changeMainColorButton.addActionListener(this);

        otherTabPanel.add(changeMainColorButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 81, -1, -1));

        otherColorLabel.setText("Color de Fondo otras pantallas :");
        otherTabPanel.add(otherColorLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

        otherColorPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        otherTabPanel.add(otherColorPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 144, 216, 27));

        changeOtherColorButton.setText("Cambiar...");
        changeOtherColorButton.addActionListener(this);

        otherTabPanel.add(changeOtherColorButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 180, -1, -1));

        tabbedPane.addTab("Otros", otherTabPanel);

        mainPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 351, 351));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);

        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 360, 350, 30));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 351, 396));

        // Sizes the window from the preferred sizes given by the absolute constraints.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the five buttons registered in initComponents reach this method, and each source
        // maps to exactly one handler.
        if (e.getSource() == changeMainColorButton) {
            onChangeMainColor(e);
        } else if (e.getSource() == changeOtherColorButton) {
            onChangeOtherColor(e);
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
        // Only the two decimal checkboxes register an item listener; both selection and
        // deselection events arrive here.
        if (e.getSource() == priceDecimalsCheck) {
            onPriceCheckChanged(e);
        } else if (e.getSource() == quantityDecimalsCheck) {
            onQuantityCheckChanged(e);
        }
    }

    /**
     * Refreshes editability first, so the field is editable before it takes focus. Unchecking
     * clears the text, so a hidden count cannot reappear when the box is checked again.
     */
    private void onQuantityCheckChanged(ItemEvent e) {
        updateControlStates();
        if (quantityDecimalsCheck.isSelected()) {
            quantityDecimalsField.requestFocus();
        } else {
            quantityDecimalsField.setText("");
        }
    }

    /**
     * Mirrors onQuantityCheckChanged for the price decimals field.
     */
    private void onPriceCheckChanged(ItemEvent e) {
        updateControlStates();
        if (priceDecimalsCheck.isSelected()) {
            priceDecimalsField.requestFocus();
        } else {
            priceDecimalsField.setText("");
        }
    }

    /**
     * Loads the stored values again, which also undoes colour changes made in place on the RGB
     * vectors. On success the dialog returns to state 2.
     */
    private void onCancel(ActionEvent e) {
        loadSettings();
    }

    /**
     * Builds a new OpcionesInf from the controls. A validation failure shows a message and returns
     * early, leaving the dialog in state 4 with nothing saved.
     */
    private void onSave(ActionEvent e) {

        OpcionesInf settings = new OpcionesInf();
        // getSelectedItem returns an Object, so + "" turns it into a String. Integer.parseInt
        // accepts the leading zero, so "09" gives 9.
        settings.porteLetra = Integer.parseInt(fontSizeCombo.getSelectedItem() + "");
        if (quantityDecimalsCheck.isSelected()) {
            // The count field is checked only when its box is checked. If the box is unchecked,
            // nDecMinVistosCant keeps whatever value new OpcionesInf() gives it.
            if (!Validador.esInt(quantityDecimalsField.getText(), 1, 6)) {
                UtilI.showMessage(this,
                        "Debe indicar un número entero, entre 1 y 6, como la cantidad de decimales mínima\na mostrar en cantidades de ítems.");
                return;
            }
            settings.nDecMinVistosCant = Integer.parseInt(quantityDecimalsField.getText());
        }
        if (priceDecimalsCheck.isSelected()) {
            if (!Validador.esInt(priceDecimalsField.getText(), 1, 6)) {
                UtilI.showMessage(this,
                        "Debe indicar un número entero, entre 1 y 6, como la cantidad de decimales mínima\na mostrar en precios.");
                return;
            }
            settings.nDecMinVistosPrec = Integer.parseInt(priceDecimalsField.getText());
        }
        // Each flag is set to 1 only when its box is checked; otherwise it keeps the value from
        // new OpcionesInf().
        if (showLogoCheck.isSelected()) {
            settings.usarLogo = 1;
        }
        if (stripesCheck.isSelected()) {
            settings.intercalarTonalidades = 1;
        }
        if (rightAlignCheck.isSelected()) {
            settings.alinearCeldasADerecha = 1;
        }
        if (whiteHeadersCheck.isSelected()) {
            settings.cabecerasBlancas = 1;
        }

        int yesNoFlag = 0;
        if (yesRadio.isSelected()) {
            yesNoFlag = 1;
        }

        // Saving happens before any static setting is changed. If the service throws, the method
        // returns with the running program still using the previous values and the dialog still
        // editing.
        try {
            facturacion.app.AppContext.CatalogService.saveReportSettings(
                    facturacion.app.AppContext.Session,
                    settings,
                    yesNoFlag,
                    mainBackgroundRgb,
                    otherBackgroundRgb);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // These statics are read by other code, so they are updated only after the save has
        // succeeded, keeping them in step with the stored settings.
        Informe.opciones = settings;
        Informe.N_DEC_MIN_VISTOS_CANT = settings.nDecMinVistosCant;
        Informe.N_DEC_MIN_VISTOS_PREC = settings.nDecMinVistosPrec;
        Util.showFinalDash = yesNoFlag;

        ((Programa) getParent()).aplicarColoresFondo(mainBackgroundRgb);
        // The line above casts the owner to Programa; the parent passed to the constructor must be
        // a Programa, or the cast throws ClassCastException. Other screens take their background
        // from this static, built from the three Integers of otherBackgroundRgb.
        UtilI.otherScreensBackground =
                new Color(
                ((Integer) otherBackgroundRgb.get(0)).intValue(),
                ((Integer) otherBackgroundRgb.get(1)).intValue(),
                ((Integer) otherBackgroundRgb.get(2)).intValue());

        // Back to viewing mode; the next edit needs Modificar again.
        state = 2;

        updateControlStates();
    }

    private void onModify(ActionEvent e) {
        // Only enables the controls. The values shown stay as loaded until the user changes them.
        state = 4;
        updateControlStates();
    }

    /**
     * The chooser opens on the current main colour. It returns null when the user cancels, in
     * which case the vector and the preview stay unchanged. Otherwise the vector is updated in
     * place, which is kept only if Guardar is pressed; Cancelar reloads the stored colour.
     */
    private void onChangeMainColor(ActionEvent e) {
        Color selectedColor = JColorChooser.showDialog(this,
                "Seleccione color para fondo del programa",
                new Color(
                ((Integer) mainBackgroundRgb.get(0)).intValue(),
                ((Integer) mainBackgroundRgb.get(1)).intValue(),
                ((Integer) mainBackgroundRgb.get(2)).intValue()));

        if (selectedColor == null) {
            return;
        }
        mainBackgroundRgb.set(0, selectedColor.getRed());
        mainBackgroundRgb.set(1, selectedColor.getGreen());
        mainBackgroundRgb.set(2, selectedColor.getBlue());

        mainColorPanel.setBackground(selectedColor);
    }

    /**
     * Works like onChangeMainColor but on otherBackgroundRgb and otherColorPanel; the chooser uses
     * the same title text for both colours.
     */
    private void onChangeOtherColor(ActionEvent e) {
        Color selectedColor = JColorChooser.showDialog(this,
                "Seleccione color para fondo del programa",
                new Color(
                ((Integer) otherBackgroundRgb.get(0)).intValue(),
                ((Integer) otherBackgroundRgb.get(1)).intValue(),
                ((Integer) otherBackgroundRgb.get(2)).intValue()));

        if (selectedColor == null) {
            return;
        }
        otherBackgroundRgb.set(0, selectedColor.getRed());
        otherBackgroundRgb.set(1, selectedColor.getGreen());
        otherBackgroundRgb.set(2, selectedColor.getBlue());

        otherColorPanel.setBackground(selectedColor);
    }

}
