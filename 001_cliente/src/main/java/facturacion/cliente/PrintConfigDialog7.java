/*
 * Shows and edits the printing layout for inventory-count vouchers: page orientation and size, an
 * optional shorter print area, X/Y offsets, grid density, font, uppercase details, the text
 * printed before and after the details, and a list of signatures. The dialog reads a PageLayout4
 * from AppContext.CatalogService, copies it into the controls, and starts read-only. Modify
 * unlocks the controls, Save validates them, writes them back into the same PageLayout4 and stores
 * it through the service, and Cancel reloads it from the service. The mode field decides which
 * controls are enabled, and enableComponents must be called after every mode change. Blank numeric
 * fields stand for zero, and a blank print area stands for the full paper height.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.PageLayout4;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PrintConfigDialog7 extends javax.swing.JDialog implements ActionListener,ItemListener{

    /**
     * Mode values checked by enableComponents; NOT_LOADED enables nothing, not even Modify, so a
     * failed first load leaves the dialog read-only.
     */
    private static final int NOT_LOADED = 1; // configuration not loaded yet
    private static final int VIEWING = 2;
    private static final int EDITING = 4;

    /**
     * Only loadConfig (VIEWING on success), onModify (EDITING) and a successful onSave (VIEWING)
     * change this.
     */
    private int mode = NOT_LOADED;

    /**
     * The layout being viewed or edited; onSave and onDefineSignatures change it in place, and a
     * successful load replaces it.
     */
    private PageLayout4 config = null;

    /**
     * Builds the controls, fills the font list and loads the stored layout before the window is
     * shown, so it appears already filled or already disabled.
     */
    public PrintConfigDialog7(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        fontCombo.addItem("Helvetica");
        fontCombo.addItem("MS Sans Serif");
        fontCombo.addItem("Tahoma");
        fontCombo.addItem("Times New Roman");
        // Must follow the font items, or setSelectedItem in loadConfig would find no matching
        // entry and leave the selection unchanged.
        loadConfig();
        UtilI.showWindow(this);
    }

    /**
     * Copies the stored layout into every control and, on success, switches to VIEWING; the Cancel
     * button also uses it to throw away unsaved edits.
     */
    private void loadConfig(){
        try {
        config = AppContext.CatalogService.loadVoucherPrintConfig(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this,e);
            enableComponents();
            return;
        }
        // Orientation 1 selects horizontal and any other value selects vertical. Selecting a radio
        // fires the item listeners, which rewrite the paper size fields, so the radio is set
        // before the real sizes are written further down and those values win.
        if (config.orientation == 1) {
            horizontalRadio.setSelected(true);
        } else {
            verticalRadio.setSelected(true);
        }
        // The print area field is shown only when it differs from the paper height. For example,
        // paper height 280 with print area 140 shows "140", while 280 and 280 leave it blank;
        // onSave turns a blank back into the paper height.
        printAreaField.setText("");
        if (config.paperHeight != config.printAreaHeight) {	// if equal never set a printAreaHeight
            printAreaField.setText(""+config.printAreaHeight);
        }
        // Maps grid density to a combo index: 0 to "mucho", ESTILORAYAS_SOLO1RAYA to "poco", and
        // any other value to "muy poco". onSave reverses this mapping.
        if (config.gridDensity == 0) {
            densityCombo.setSelectedIndex(0);
        } else if (config.gridDensity == TablaDoc.ESTILORAYAS_SOLO1RAYA) {
            densityCombo.setSelectedIndex(1);
        } else {
            densityCombo.setSelectedIndex(2);
        }
        // Text parts
        beforeTextArea.setText(Util.toDisplayText(config.beforeText));
        afterTextArea.setText(Util.toDisplayText(config.afterText));
        paperWidthField.setText(""+config.paperWidth);
        paperHeightField.setText(""+config.paperHeight);
        // writeInt leaves the offset blank when it is zero, and readInt reads a blank back as
        // zero.
        writeInt(adjustXField, config.adjustX);
        writeInt(adjustYField, config.adjustY);
        // Details and totals
        fontCombo.setSelectedItem(config.fontName);
        uppercaseCheck.setSelected(config.uppercase == 1);
        // Fills the signatures table from config before the mode changes, so the table matches the
        // loaded layout.
        loadSignatures();
        mode = VIEWING;
        enableComponents();
    } 

    /**
     * Turns the mode into control states: input fields and Define, Save and Cancel are usable only
     * while EDITING, and Modify only while VIEWING. It has to be called after every mode change.
     */
    private void enableComponents() {
        fontCombo.setEnabled(mode == EDITING);
        uppercaseCheck.setEnabled(mode == EDITING);
        beforeTextArea.setEditable(mode == EDITING);
        afterTextArea.setEditable(mode == EDITING);
        horizontalRadio.setEnabled(mode == EDITING);
        verticalRadio.setEnabled(mode == EDITING);
        printAreaField.setEditable(mode == EDITING);
        densityCombo.setEnabled(mode == EDITING);
        paperWidthField.setEditable(mode == EDITING);
        paperHeightField.setEditable(mode == EDITING);
        adjustXField.setEditable(mode == EDITING);
        adjustYField.setEditable(mode == EDITING);
        btnDefine.setEnabled(mode == EDITING);
        btnModify.setEnabled(mode == VIEWING);
        btnSave.setEnabled(mode == EDITING);
        btnCancel.setEnabled(mode == EDITING);
    }

    /**
     * Rebuilds the signature table from config.signatures, putting each entry's label in the
     * "Nombre" column and its content in "Cargo". Called after a load and after signatures are
     * redefined.
     */
    private void loadSignatures(){
        Informe model = new Informe(new String[]{"Nombre","Cargo"});
        // The unchecked cast assumes config.signatures holds EtiqCont entries, the same list
        // passed to and replaced by the VObtEtiqConts dialog.
        for (EtiqCont ip : (Vector<EtiqCont>) config.signatures) {
            Vector fila = new Vector();
            fila.add(ip.etiqueta);
            fila.add(ip.contenido);
            model.agregarFila(fila);
        }
        int[] tamaño = {50,50};
        // The Informe model replaces the placeholder "Etiqueta"/"Contenido" model that
        // initComponents sets.
        UtilI.fillTable(signatureTable,tamaño,model);
    }

    /**
     * Builds the three tabs (General, Detalles y Totales, Firmas) and the Modify, Save and Cancel
     * row using absolute positions, and registers this dialog as the listener for the buttons and
     * orientation radios.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        spareGroup = new javax.swing.ButtonGroup();
        orientationGroup = new javax.swing.ButtonGroup();
        otherGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        generalPanel = new javax.swing.JPanel();
        stylePanel = new javax.swing.JPanel();
        fontCombo = new javax.swing.JComboBox<>();
        fontLabel = new javax.swing.JLabel();
        gridLabel = new javax.swing.JLabel();
        densityCombo = new javax.swing.JComboBox<>();
        sheetPanel = new javax.swing.JPanel();
        paperWidthLabel = new javax.swing.JLabel();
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
        noteLabel = new javax.swing.JLabel();
        detailsPanel = new javax.swing.JPanel();
        beforeTextPanel = new javax.swing.JPanel();
        beforeTextScroll = new javax.swing.JScrollPane();
        beforeTextArea = new javax.swing.JTextArea();
        afterTextPanel = new javax.swing.JPanel();
        afterTextScroll = new javax.swing.JScrollPane();
        afterTextArea = new javax.swing.JTextArea();
        uppercaseCheck = new javax.swing.JCheckBox();
        signaturesPanel = new javax.swing.JPanel();
        signaturesInnerPanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        signatureTable = new javax.swing.JTable();
        defineButtonPanel = new javax.swing.JPanel();
        btnDefine = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        btnModify = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Vales de Tomas de Inventario");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        stylePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Estilo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        stylePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        stylePanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 162, -1));

        fontLabel.setText("Tipo de Letra");
        stylePanel.add(fontLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        gridLabel.setText("Cuadriculado");
        stylePanel.add(gridLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        // The order of these three entries is the index mapping used by loadConfig and onSave.
        densityCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "mucho", "poco", "muy poco" }));
        stylePanel.add(densityCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 99, -1));

        generalPanel.add(stylePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 252, 324, 90));

        sheetPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Hoja", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        sheetPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        paperWidthLabel.setText("Porte (mm)");
        sheetPanel.add(paperWidthLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        paperWidthField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sheetPanel.add(paperWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));

        paperHeightField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sheetPanel.add(paperHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));

        adjustLabel.setText("Ajuste X, Y");
        sheetPanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

        adjustXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sheetPanel.add(adjustXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 144, 45, -1));

        adjustYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sheetPanel.add(adjustYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 144, 45, -1));

        // Putting both radios in one group means a change fires a deselect event on one and a
        // select event on the other; each handler acts only when its own radio is selected.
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

        printAreaLabel.setText("Porte área impresión(*)");
        sheetPanel.add(printAreaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

        printAreaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sheetPanel.add(printAreaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 45, -1));

        generalPanel.add(sheetPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 27, 243, 180));

        noteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
        generalPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 216, -1, -1));

        tabs.addTab("General", generalPanel);

        detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        beforeTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto ANTES de detalles :"));
        beforeTextPanel.setLayout(new java.awt.BorderLayout());

        beforeTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        beforeTextArea.setLineWrap(true);
        beforeTextScroll.setViewportView(beforeTextArea);

        beforeTextPanel.add(beforeTextScroll, java.awt.BorderLayout.CENTER);

        detailsPanel.add(beforeTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 549, 144));

        afterTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto DESPUÉS de detalles y totales :"));
        afterTextPanel.setLayout(new java.awt.BorderLayout());

        afterTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        afterTextArea.setLineWrap(true);
        afterTextScroll.setViewportView(afterTextArea);

        afterTextPanel.add(afterTextScroll, java.awt.BorderLayout.CENTER);

        detailsPanel.add(afterTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, 549, 144));

        uppercaseCheck.setText("Imprimir detalles en Mayúsculas");
        detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

        tabs.addTab("Detalles y Totales", detailsPanel);

        signaturesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        signaturesInnerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Firmas"));
        signaturesInnerPanel.setLayout(new java.awt.BorderLayout());

        // Placeholder empty model, replaced by loadSignatures once a layout loads.
        signatureTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                    "Etiqueta", "Contenido"
            }
        ));
        tableScroll.setViewportView(signatureTable);

        signaturesInnerPanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        defineButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        btnDefine.setText("Definir...");
        btnDefine.addActionListener(this);
        defineButtonPanel.add(btnDefine);

        signaturesInnerPanel.add(defineButtonPanel, java.awt.BorderLayout.SOUTH);

        signaturesPanel.add(signaturesInnerPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 72, 360, 216));

        tabs.addTab("Firmas", signaturesPanel);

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

        // pack sizes the dialog from the absolute constraints, including the 585x486 main panel.
        pack();
    }//GEN-END:initComponents


    /**
     * Sends each button click to its handler by comparing the event source with the four button
     * fields.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionPerformed
        if (evt.getSource() == btnDefine) {
            onDefineSignatures(evt);
        } else if (evt.getSource() == btnModify) {
            onModify(evt);
        } else if (evt.getSource() == btnSave) {
            onSave(evt);
        } else if (evt.getSource() == btnCancel) {
            onCancel(evt);
        }
    }//GEN-LAST:event_actionPerformed

    /**
     * Sends orientation changes to the handler for the radio that raised the event.
     */
    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_itemStateChanged
        if (evt.getSource() == horizontalRadio) {
            onHorizontalToggled(evt);
        } else if (evt.getSource() == verticalRadio) {
            onVerticalToggled(evt);
        }

    }//GEN-LAST:event_itemStateChanged

    
    /**
     * Switching to vertical sets the width to 216 and moves the old width into the height. For
     * example, horizontal 280 by 216 becomes vertical 216 by 280. The old height is not read.
     */
    private void onVerticalToggled(ItemEvent evt){
       if (verticalRadio.isSelected()) {
            String temp = paperWidthField.getText();
            paperWidthField.setText("" + 216);
            paperHeightField.setText(temp);
        }
        enableComponents();
    }
    /**
     * The reverse swap: height becomes 216 and the width takes the old height, so vertical 216 by
     * 280 becomes horizontal 280 by 216.
     */
    private void onHorizontalToggled(ItemEvent evt){
        if (horizontalRadio.isSelected()) {
            String temp = paperHeightField.getText();
            paperHeightField.setText("" + 216);
            paperWidthField.setText(temp);	// swap
        }
        enableComponents();
    }
    /**
     * Reloading from the service discards unsaved edits, including signatures redefined since the
     * last save, and returns to VIEWING if the load succeeds.
     */
    private void onCancel(ActionEvent evt){
        loadConfig();
    }
    /**
     * Checks every field before touching config, so a rejected value leaves the layout unchanged
     * and the dialog in EDITING. Only after all checks pass are the values copied and saved.
     */
    private void onSave(ActionEvent evt){
        // Runs before any field text is read below.
        UtilI.commitEdits(this);
        String beforeText = Util.formatear(beforeTextArea.getText());
        String afterText = Util.formatear(afterTextArea.getText());
        // Width and height may both be blank; otherwise both must be integers of at least 1.
        if (hasInvalidSizes(paperWidthField, paperHeightField, "Porte")) {
            return;
        }
        // The same field is passed twice, so the print area is checked on its own: blank passes,
        // otherwise it must be an integer of at least 1.
        if (hasInvalidSizes(printAreaField, printAreaField, "Porte área impresión")) {
            return;
        }
        // A blank offset is allowed and saved as 0; otherwise X must pass Validador.esInt with
        // bounds -150 and 150, and Y with -200 and 200.
        if (!(adjustXField.getText().length() == 0 || Validador.esInt(adjustXField.getText(), -150, 150))) {
            UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
            return;
        }
        if (!(adjustYField.getText().length() == 0 || Validador.esInt(adjustYField.getText(), -200, 200))) {
            UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
            return;
        }
        // Reverses loadConfig's mapping: 1 for horizontal and 0 for vertical.
        config.orientation = 0;
        if (horizontalRadio.isSelected()) {
            config.orientation = 1;
        }
        config.paperWidth = readInt(paperWidthField);
        config.paperHeight = readInt(paperHeightField);
        config.adjustX = readInt(adjustXField);
        config.adjustY = readInt(adjustYField);
        // A blank print area is stored as the paper height, so paper height 280 with a blank field
        // saves 280, which loadConfig later shows as blank again.
        config.printAreaHeight = printAreaField.getText().length() != 0 ? readInt(printAreaField) : config.paperHeight;	// same as paper height
        // Reverses the grid mapping in loadConfig: index 2 stores ESTILORAYAS_NINGUNARAYA.
        if (densityCombo.getSelectedIndex() == 0) {
            config.gridDensity = 0;
        } else if (densityCombo.getSelectedIndex() == 1) {
            config.gridDensity = TablaDoc.ESTILORAYAS_SOLO1RAYA;
        } else {
            config.gridDensity = TablaDoc.ESTILORAYAS_NINGUNARAYA;
        }
        // Concatenating with "" turns the selected item into text.
        config.fontName = fontCombo.getSelectedItem() + "";
        config.uppercase = 0;
        if (uppercaseCheck.isSelected()) {
            config.uppercase = 1;
        }
        config.afterText = afterText;
        config.beforeText = beforeText;
        // If the save throws, the error is shown and the mode stays EDITING, so the user can try
        // again or cancel. config already holds the edited values at that point.
        try {        
        AppContext.CatalogService.saveVoucherPrintConfig(AppContext.Session,config);
        }
        catch(Exception ex){
          UtilI.showError(this,ex);
          return;
        }
        // Only a successful save returns the controls to read-only.
        mode = VIEWING;
        enableComponents();
    }
    /**
     * Returns true, after showing an error naming block, when the pair of fields is invalid. Two
     * blank fields count as valid; otherwise both must pass Validador.esInt with a lower bound of
     * 1.
     */
    private boolean hasInvalidSizes(JTextField field1, JTextField field2, String block) {
        if (field1.getText().length() == 0 && field2.getText().length() == 0) {
            return false;
        }
        if (!(Validador.esInt(field1.getText(), 1)
                && Validador.esInt(field2.getText(), 1))) {
            UtilI.showError(this, "Deben haber enteros positivos en " + block);
            return true;
        }
        return false;
    }
    /**
     * Blank reads as 0. Non-blank text goes straight to Integer.parseInt, so callers must validate
     * it first, as onSave does.
     */
    private int readInt(JTextField field) {
        return field.getText().length() == 0 ? 0 : Integer.parseInt(field.getText());
    }
    /**
     * The opposite of readInt: zero is shown as blank, so a stored 0 and a blank field round-trip
     * to each other.
     */
    private void writeInt(JTextField field, int value) {
        if (value == 0) {
            field.setText(""); // if zero value, the text remains blank
        } else {
            field.setText(value + ""); // show the value
        }
    }
    /**
     * Only unlocks the controls; nothing is reloaded, so the displayed values are the ones being
     * edited.
     */
    private void onModify(ActionEvent evt){
        mode = EDITING;
       enableComponents();
    }
    /**
     * Opens a modal VObtEtiqConts editor on the current signatures with "Nombre" and "Cargo"
     * headings. Only the in-memory list changes; it is stored on Save and lost on Cancel.
     */
    private void onDefineSignatures(ActionEvent evt){
       VObtEtiqConts dlg = new VObtEtiqConts(
            this,
            true,
            config.signatures,
            new String[] { "Nombre", "Cargo" },
            new boolean[]{false, true}
        );
        // A null result leaves the existing signatures and table as they are.
        if (dlg.get() == null) {
            return;
        }
        // The table is rebuilt straight away so it shows the new list.
        config.signatures = dlg.get();
        loadSignatures();
    }


    private JButton btnCancel;
    private JButton btnDefine;
    private javax.swing.ButtonGroup spareGroup;
    private JButton btnSave;
    private JButton btnModify;
    private JComboBox densityCombo;
    private JComboBox fontCombo;
    private JCheckBox uppercaseCheck;
    private JLabel orientationLabel;
    private JLabel fontLabel;
    private JLabel printAreaLabel;
    private JLabel noteLabel;
    private JLabel gridLabel;
    private JLabel adjustLabel;
    private JLabel paperWidthLabel;
    private JPanel detailsPanel;
    private JPanel buttonPanel;
    private JPanel generalPanel;
    private JPanel signaturesPanel;
    private JPanel signaturesInnerPanel;
    private JPanel defineButtonPanel;
    private JPanel beforeTextPanel;
    private JPanel mainPanel;
    private JPanel afterTextPanel;
    private JPanel stylePanel;
    private JPanel sheetPanel;
    private JScrollPane beforeTextScroll;
    private JScrollPane afterTextScroll;
    private JScrollPane tableScroll;
    private JTabbedPane tabs;
    private javax.swing.ButtonGroup otherGroup;
    private javax.swing.ButtonGroup orientationGroup;
    private JRadioButton horizontalRadio;
    private JRadioButton verticalRadio;
    private JTable signatureTable;
    private JTextField adjustXField;
    private JTextField adjustYField;
    private JTextField paperWidthField;
    private JTextField paperHeightField;
    private JTextArea afterTextArea;
    private JTextArea beforeTextArea;
    private JTextField printAreaField;
}
