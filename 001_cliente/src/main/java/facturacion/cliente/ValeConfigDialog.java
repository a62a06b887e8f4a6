/*
 * Shows the layout used to print consumption vouchers ("vales") and lets the user edit it and
 * store it back through AppContext.CatalogService. The layout is loaded into conf and copied into
 * the controls on two tabs: General, and Detalles y Totales. The state field decides which
 * controls respond. A successful load puts the dialog in viewing mode, Modificar switches to
 * editing, a successful Guardar returns to viewing, and Cancelar reloads from the service to
 * discard edits. Zero-valued numbers appear as blank fields, and blank fields are saved as zero.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.PageLayout5;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for the buttons and the orientation radios, and it routes each
 * event by comparing the event source with the component fields.
 */
public class ValeConfigDialog extends javax.swing.JDialog implements
            ActionListener, ItemListener {


    /**
     * Holds the layout that was loaded last. It stays null until a load succeeds. onSave writes
     * the edited values into this same object before handing it to the service.
     */
    private PageLayout5 conf = null;
    // 1 = not loaded, 2 = viewing, 4 = editing
    private int state = 1;

    /** Creates new form ValeConfigDialog */
    public ValeConfigDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        // The components must exist before the combos are filled and loadConfig writes into them.
        initComponents();

        // The combos are not editable, so setSelectedItem in loadConfig only changes the selection
        // when the stored font name exactly matches one of these entries.
        fontCombo.addItem("Arial");
        fontCombo.addItem("Helvetica");
        fontCombo.addItem("MS Sans Serif");
        fontCombo.addItem("Tahoma");
        fontCombo.addItem("Times New Roman");

        // Sizes 8 to 24 are listed as two-digit strings, for example 8 becomes "08" and 12 stays
        // "12". loadConfig pads the same way so that its lookup matches, and onSave turns "08"
        // back into 8 with Integer.parseInt.
        for (int i = 8; i <= 24; i++) {
            String sz = "" + i;
            if (i < 10) sz = "0" + sz;
            sizeCombo.addItem(sz);
        }

        // The controls are filled before the window-showing call, so the user never sees them
        // empty.
        loadConfig();

        UtilI.showWindow(this);
    }

    /**
     * If the service call fails, the error is shown and the controls are refreshed, but state is
     * not changed. On the first load that leaves everything disabled, and on a Cancelar that
     * leaves the dialog in editing mode with the unsaved values.
     */
    private void loadConfig() {
        try {
            conf = AppContext.CatalogService.loadValeLayout(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            updateEnabled();
            return;
        }

        titleField.setText(conf.title);
        // setField shows a stored 0 as an empty field.
        setField(positionField, conf.titlePosition);
        setField(positionField2, conf.titlePosition2);
        // Only orientation 1 means horizontal, and any other value selects vertical. Selecting a
        // radio fires the item handlers, which overwrite one porte field with "216". For that
        // reason the stored porte values are written after this step, replacing whatever the
        // handler put there.
        if (conf.orientation == 1) {
            horizontalRadio.setSelected(true);
        } else {
            verticalRadio.setSelected(true);
        }

        beforeText.setText(Util.toDisplayText(conf.beforeText));
        afterText.setText(Util.toDisplayText(conf.afterText));
        totalHeightField.setText(""+conf.totalHeight);

        // This step must come after the radio selection. Otherwise the orientation swap would
        // leave "216" in one of the fields instead of the stored value.
        porteXField.setText(""+conf.porteX);
        porteYField.setText(""+conf.porteY);
        setField(adjustXField, conf.adjustX);
        setField(adjustYField, conf.adjustY);

        fontCombo.setSelectedItem(conf.fontName);
        // The font size is padded in the same way as the combo entries, so 9 selects "09". A size
        // outside 8 to 24 matches no entry and leaves the selection as it was.
        if (conf.fontSize < 10) {
            sizeCombo.setSelectedItem("0" + conf.fontSize);
        } else {
            sizeCombo.setSelectedItem("" + conf.fontSize);
        }
        // uppercase is stored as an int flag, where 1 means checked.
        uppercaseCheck.setSelected(conf.uppercase == 1);

        // The state moves to viewing only after every control holds the loaded values.
        state = 2;
        updateEnabled();
    }

    /**
     * Every input can be edited only in state 4. Modificar is enabled only in state 2, and Guardar
     * and Cancelar only in state 4. The method is called after every state change and after every
     * orientation change.
     */
    private void updateEnabled() {
        fontCombo.setEnabled(state == 4);
        sizeCombo.setEnabled(state == 4);
        uppercaseCheck.setEnabled(state == 4);

        titleField.setEditable(state == 4);
        positionField.setEditable(state == 4);
        positionField2.setEditable(state == 4);
        beforeText.setEditable(state == 4);
        afterText.setEditable(state == 4);
        totalHeightField.setEditable(state == 4);

        horizontalRadio.setEnabled(state == 4);
        verticalRadio.setEnabled(state == 4);
        // Only the porte field that matches the orientation can be edited. The other one is fixed
        // at 216 by the orientation handlers.
        porteXField.setEditable(state == 4 && horizontalRadio.isSelected());
        porteYField.setEditable(state == 4 && verticalRadio.isSelected());
        adjustXField.setEditable(state == 4);
        adjustYField.setEditable(state == 4);

        btnModify.setEnabled(state == 2);
        btnSave.setEnabled(state == 4);
        btnCancel.setEnabled(state == 4);
    }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    groupDefault = new javax.swing.ButtonGroup();
    orientationGroup = new javax.swing.ButtonGroup();
    groupExtra = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    tabs = new javax.swing.JTabbedPane();
    generalPanel = new javax.swing.JPanel();
    titlePanel = new javax.swing.JPanel();
    sizeLabel = new javax.swing.JLabel();
    sizeCombo = new javax.swing.JComboBox();
    positionLabel = new javax.swing.JLabel();
    positionField = new javax.swing.JTextField();
    positionField2 = new javax.swing.JTextField();
    titleLabel = new javax.swing.JLabel();
    titleField = new javax.swing.JTextField();
    fontPanel = new javax.swing.JPanel();
    styleLabel = new javax.swing.JLabel();
    fontCombo = new javax.swing.JComboBox();
    sheetPanel = new javax.swing.JPanel();
    porteLabel = new javax.swing.JLabel();
    porteXField = new javax.swing.JTextField();
    porteYField = new javax.swing.JTextField();
    adjustLabel = new javax.swing.JLabel();
    adjustXField = new javax.swing.JTextField();
    adjustYField = new javax.swing.JTextField();
    horizontalRadio = new javax.swing.JRadioButton();
    verticalRadio = new javax.swing.JRadioButton();
    orientationLabel = new javax.swing.JLabel();
    detailsPanel = new javax.swing.JPanel();
    beforePanel = new javax.swing.JPanel();
    beforeScroll = new javax.swing.JScrollPane();
    beforeText = new javax.swing.JTextArea();
    afterPanel = new javax.swing.JPanel();
    afterScroll = new javax.swing.JScrollPane();
    afterText = new javax.swing.JTextArea();
    uppercaseCheck = new javax.swing.JCheckBox();
    totalHeightLabel = new javax.swing.JLabel();
    totalHeightField = new javax.swing.JTextField();
    noteLabel = new javax.swing.JLabel();
    buttonPanel = new javax.swing.JPanel();
    btnModify = new javax.swing.JButton();
    btnSave = new javax.swing.JButton();
    btnCancel = new javax.swing.JButton();

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    // Closing the window disposes of the dialog without asking about unsaved edits.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Configuración de Impresión de Vales de Consumo");
    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    titlePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    titlePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Título del documento", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    sizeLabel.setText("Tamaño");
    titlePanel.add(sizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

    titlePanel.add(sizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 90, 45, -1));

    positionLabel.setText("Posición (mm)");
    titlePanel.add(positionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

    positionField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    titlePanel.add(positionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 45, -1));

    positionField2.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    titlePanel.add(positionField2, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 63, 45, -1));

    titleLabel.setText("Título");
    titlePanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

    titlePanel.add(titleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 207, -1));

    generalPanel.add(titlePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 18, 351, 135));

    fontPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    fontPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tipo de Letra en el documento", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    styleLabel.setText("Estilo");
    fontPanel.add(styleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, -1, -1));

    fontPanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 171, -1));

    generalPanel.add(fontPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 324, 324, 63));

    sheetPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    sheetPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Hoja"));
    porteLabel.setText("Porte (mm)");
    sheetPanel.add(porteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

    porteXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    sheetPanel.add(porteXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));

    porteYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    sheetPanel.add(porteYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));

    adjustLabel.setText("Ajuste X, Y");
    sheetPanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

    adjustXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    sheetPanel.add(adjustXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 45, -1));

    adjustYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    sheetPanel.add(adjustYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 45, -1));

    // Because both radios share this group, only one can be selected at a time. A change fires one
    // item event for the deselected radio and one for the selected radio.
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

    generalPanel.add(sheetPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 162, 243, 153));

    tabs.addTab("General", generalPanel);

    detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    beforePanel.setLayout(new java.awt.BorderLayout());

    beforePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto ANTES de detalles :"));
    // Both free-text areas use a Courier font with line wrapping.
    beforeText.setFont(new java.awt.Font("Courier", 0, 12));
    beforeText.setLineWrap(true);
    beforeScroll.setViewportView(beforeText);

    beforePanel.add(beforeScroll, java.awt.BorderLayout.CENTER);

    detailsPanel.add(beforePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 549, 144));

    afterPanel.setLayout(new java.awt.BorderLayout());

    afterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto DESPUÉS de detalles y totales :"));
    afterText.setFont(new java.awt.Font("Courier", 0, 12));
    afterText.setLineWrap(true);
    afterScroll.setViewportView(afterText);

    afterPanel.add(afterScroll, java.awt.BorderLayout.CENTER);

    detailsPanel.add(afterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, 549, 144));

    uppercaseCheck.setText("Imprimir detalles en Mayúsculas");
    detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

    totalHeightLabel.setText("Altura del TOTAL del doc.");
    detailsPanel.add(totalHeightLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 369, -1, -1));

    totalHeightField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    detailsPanel.add(totalHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 369, 54, -1));

    noteLabel.setText("(suponiendo que todo cabe en 1 página)");
    detailsPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 369, -1, -1));

    tabs.addTab("Detalles y Totales", detailsPanel);

    mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 432));

    buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

    btnModify.setText("Modificar");
    btnModify.addActionListener(this);

    buttonPanel.add(btnModify);

    btnSave.setText("Guardar");
    btnSave.addActionListener(this);

    buttonPanel.add(btnSave);

    btnCancel.setText("Cancelar");
    btnCancel.addActionListener(this);

    buttonPanel.add(btnCancel);

    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 450, 405, -1));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 486));

    // Sizes the dialog to the preferred size of the absolutely positioned content.
    pack();
  }

    /**
     * Handles the action performed by the user on the components
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The source is matched by identity against the three buttons. Events from any other
        // source are ignored.
        if (e.getSource() == btnModify) {
            onModify(e);
        } else if (e.getSource() == btnSave) {
            onSave(e);
        } else if (e.getSource() == btnCancel) {
            onCancel(e);
        }
    }
    @Override
    public void itemStateChanged(ItemEvent e) {
        // Each orientation change calls both handlers, one for deselection and one for selection.
        // Each handler checks isSelected, so only the newly selected orientation changes the porte
        // fields.
        if (e.getSource() == horizontalRadio) {
            onHorizontalChanged(e);
        } else if (e.getSource() == verticalRadio) {
            onVerticalChanged(e);
        }
    }
    // Swaps the sheet dimensions when the orientation changes
    private void onVerticalChanged(ItemEvent e) {
        // Example: with horizontal selected, X "280" and Y "216", choosing vertical gives X "216"
        // and Y "280".
        if (verticalRadio.isSelected()) {
            String aux = porteXField.getText();
            porteXField.setText("216");
            porteYField.setText(aux);
        }
        // This runs even on deselection, so the editable porte field always follows the
        // orientation.
        updateEnabled();
    }

    private void onHorizontalChanged(ItemEvent e) {
        // This is the reverse of the vertical case. Starting from X "216" and Y "280", choosing
        // horizontal gives X "280" and Y "216", so switching back and forth restores the original
        // values.
        if (horizontalRadio.isSelected()) {
            String aux = porteYField.getText();
            porteYField.setText("216");
            porteXField.setText(aux);
        }
        updateEnabled();
    }

    /**
     * Edits are discarded by reloading from the service instead of restoring a local copy. On
     * success the state returns to viewing.
     */
    private void onCancel(ActionEvent e) {
        loadConfig();
    }

    /**
     * Pending edits are committed before any field is read. Each check below shows a message and
     * returns at the first failure, leaving the dialog in editing mode and conf untouched. Only
     * after all checks pass are the values copied into conf and sent to the service.
     */
    private void onSave(ActionEvent e) {
        UtilI.commitEdits(this);
        String titulo = Util.formatear(titleField.getText());
        String before = Util.formatear(beforeText.getText());
        String after = Util.formatear(afterText.getText());

        // validatePair returns true when it has already warned the user. Two blank fields pass
        // that check, so the next test is what makes the title position required.
        if (validatePair(positionField, positionField2, "Posición del título"))
            return;
        if (positionField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar la posición del título.");
            return;
        }
        // The total height has no blank exemption, because it is later parsed with
        // Integer.parseInt without checking for an empty field.
        if (!Validador.esInt(totalHeightField.getText(), 1)) {
            UtilI.showMessage(this, "Ingrese una altura correcta para el total del documento.");
            return;
        }
        // The two porte values may both be left blank, in which case both are saved as 0.
        if (validatePair(porteXField, porteYField, "Porte"))
            return;
        // Both adjustments are optional, and blank ones are saved as 0. Filled values are checked
        // against the bounds passed here: X within -150 to 150 and Y within -200 to 200.
        if (adjustXField.getText().length() != 0 && !Validador.esInt(adjustXField.getText(), -150, 150)) {
            UtilI.showMessage(this, "Ingrese una cantidad correcta en el Ajuste +X.");
            return;
        }
        if (adjustYField.getText().length() != 0 && !Validador.esInt(adjustYField.getText(), -200, 200)) {
            UtilI.showMessage(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
            return;
        }

        // This mirrors loadConfig: 1 stands for horizontal and 0 for vertical.
        conf.orientation = 0;
        if (horizontalRadio.isSelected()) {
            conf.orientation = 1;
        }

        // parseField is only reached for fields that passed the checks above or that are blank,
        // and blank fields become 0.
        conf.porteX = parseField(porteXField);
        conf.porteY = parseField(porteYField);
        conf.adjustX = parseField(adjustXField);
        conf.adjustY = parseField(adjustYField);
        conf.fontName = fontCombo.getSelectedItem() + "";
        conf.uppercase = 0;
        if (uppercaseCheck.isSelected()) {
            conf.uppercase = 1;
        }

        conf.title = titulo;
        conf.titlePosition = parseField(positionField);
        conf.titlePosition2 = parseField(positionField2);
        // The padded combo text is parsed back to a number, for example "08" gives 8.
        conf.fontSize = Integer.parseInt(sizeCombo.getSelectedItem() + "");
        conf.afterText = after;
        conf.beforeText = before;
        conf.totalHeight = Integer.parseInt(totalHeightField.getText());

        try {
            // If saving fails, conf already holds the edited values in memory while the dialog
            // stays in editing mode. Cancelar reloads the stored layout.
            AppContext.CatalogService.saveValeLayout(AppContext.Session, conf);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The dialog returns to viewing only after the service accepted the layout.
        state = 2;
        updateEnabled();
    }

    /**
     * Returns true when the pair is invalid and a warning has been shown, and false when both
     * fields are blank or both pass Validador.esInt with a bound of 1. When only one field is
     * filled, the blank one is still checked, so any failure is reported with the given title.
     */
    private boolean validatePair(JTextField a, JTextField b, String title) {
        if (a.getText().length() == 0 && b.getText().length() == 0)
            return false;

        if (!Validador.esInt(a.getText(), 1) ||
            !Validador.esInt(b.getText(), 1)) {
            UtilI.showWarning(this, "Deben haber enteros positivos en " + title);
            return true;
        }

        return false;
    }

    /**
     * This is the inverse of setField: a blank field gives 0. Any other text must already be a
     * valid integer, because Integer.parseInt throws NumberFormatException otherwise.
     */
    private int parseField(JTextField f) {
        if (f.getText().length() == 0) return 0;
        return Integer.parseInt(f.getText());
    }

    /**
     * A value of 0 is shown as an empty field. Because parseField turns a blank back into 0, a
     * stored 0 survives a load and save unchanged.
     */
    private void setField(JTextField f, int value) {
        if (value == 0) {
            f.setText("");
        } else {
            f.setText(""+value);
        }
    }

    /**
     * This only unlocks the controls. Nothing is read or saved until Guardar.
     */
    private void onModify(ActionEvent e) {
        state = 4;
        updateEnabled();
    }

  // Variables declaration
  private javax.swing.JTextField adjustXField;
  private javax.swing.JTextField adjustYField;
  private javax.swing.JLabel adjustLabel;
  private javax.swing.JTextArea afterText;
  private javax.swing.JPanel afterPanel;
  private javax.swing.JScrollPane afterScroll;
  private javax.swing.JTextArea beforeText;
  private javax.swing.JPanel beforePanel;
  private javax.swing.JScrollPane beforeScroll;
  private javax.swing.JButton btnModify;
  private javax.swing.JButton btnCancel;
  private javax.swing.JButton btnSave;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JComboBox fontCombo;
  private javax.swing.JPanel fontPanel;
  private javax.swing.JPanel generalPanel;
  private javax.swing.ButtonGroup groupExtra;
  private javax.swing.ButtonGroup groupDefault;
  private javax.swing.JRadioButton horizontalRadio;
  private javax.swing.JPanel mainPanel;
  private javax.swing.ButtonGroup orientationGroup;
  private javax.swing.JLabel orientationLabel;
  /**
   * While vertical is selected, this field holds "216" set by the orientation handler and cannot
   * be edited.
   */
  private javax.swing.JTextField porteXField;
  private javax.swing.JLabel porteLabel;
  private javax.swing.JTextField porteYField;
  private javax.swing.JTextField positionField2;
  private javax.swing.JTextField positionField;
  private javax.swing.JLabel positionLabel;
  private javax.swing.JComboBox sizeCombo;
  private javax.swing.JLabel sizeLabel;
  private javax.swing.JPanel sheetPanel;
  private javax.swing.JLabel styleLabel;
  private javax.swing.JTabbedPane tabs;
  private javax.swing.JTextField titleField;
  private javax.swing.JLabel titleLabel;
  private javax.swing.JPanel titlePanel;
  private javax.swing.JTextField totalHeightField;
  private javax.swing.JLabel totalHeightLabel;
  private javax.swing.JCheckBox uppercaseCheck;
  private javax.swing.JRadioButton verticalRadio;
  private javax.swing.JLabel noteLabel;
  private javax.swing.JPanel detailsPanel;
  // End of variables declaration

}
