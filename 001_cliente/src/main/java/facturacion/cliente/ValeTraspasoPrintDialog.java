/*
 * Shows and edits the print setup for transfer vouchers, kept in one PrintConfig8 object fetched
 * from the catalog service. The constructor builds the controls, fills the font list and calls
 * loadConfig, which copies the object into the fields and puts the dialog in query mode (2).
 * Modificar switches to edit mode (4). Guardar validates the fields, writes them back into the
 * same object and sends it to the service. Cancelar refetches, throwing away edits. The integer
 * mode and printConfig are shared by every handler, and updateEnabledState must run after each
 * mode change so the controls match it.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.PrintConfig8;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ValeTraspasoPrintDialog extends JDialog implements ActionListener, ItemListener {

    // 1 = inicial, 2 = consulta, 4 = edicion
    private int mode = 1;
    /**
     * Object last fetched by loadConfig; saveConfig writes the form values into this same instance
     * before saving it, and onDefineSignatures replaces its signature list in place, so edits live
     * here until the next loadConfig replaces the object.
     */
    private PrintConfig8 printConfig = null;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton defineButton;
    private javax.swing.ButtonGroup group;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton editButton;
    private javax.swing.JComboBox densityCombo;
    private javax.swing.JComboBox fontCombo;
    private javax.swing.JCheckBox uppercaseCheck;
    private javax.swing.JLabel orientationLabel;
    private javax.swing.JLabel fontLabel;
    private javax.swing.JLabel printAreaLabel;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JLabel gridLabel;
    private javax.swing.JLabel adjustLabel;
    private javax.swing.JLabel paperLabel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel buttonBar;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JPanel signaturesPanel;
    private javax.swing.JPanel signaturesBox;
    private javax.swing.JPanel defineBar;
    private javax.swing.JPanel headerTextPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel footerTextPanel;
    private javax.swing.JPanel stylePanel;
    private javax.swing.JPanel sheetPanel;
    private javax.swing.JScrollPane headerScroll;
    private javax.swing.JScrollPane footerScroll;
    private javax.swing.JScrollPane signaturesScroll;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.ButtonGroup spareGroup;
    private javax.swing.ButtonGroup orientationGroup;
    private javax.swing.JRadioButton horizontalRadio;
    private javax.swing.JRadioButton verticalRadio;
    private javax.swing.JTable signaturesTable;
    private javax.swing.JTextField adjustXField;
    private javax.swing.JTextField adjustYField;
    private javax.swing.JTextField paperWidthField;
    private javax.swing.JTextField paperHeightField;
    private javax.swing.JTextArea footerTextArea;
    private javax.swing.JTextArea headerTextArea;
    private javax.swing.JTextField printAreaField;
    /**
     * construye y muestra el formulario de configuracion de impresion de vales de traspaso
     * @param parent ventana padre
     * @param modal TRUE si debe quedar bloqueada la venta padre
     */
    public ValeTraspasoPrintDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // The fonts are added after initComponents and before loadConfig so that setSelectedItem
        // can match the stored name; a name outside these four leaves the selection unchanged,
        // because the combo is not editable.
        fontCombo.addItem("Helvetica");
        fontCombo.addItem("MS Sans Serif");
        fontCombo.addItem("Tahoma");
        fontCombo.addItem("Times New Roman");
        
        // The configuration is loaded before the window is shown so that the dialog opens already
        // filled in.
        loadConfig();
        reutil.UtilI.showWindow(this);
    }

    /**
     * carga la configuraciin en el formulario
     */
    private void loadConfig() {
        
        // obtiene la configuracion
        try {
            // Replaces printConfig with a fresh copy, which is what lets onReset discard unsaved
            // edits.
            printConfig = AppContext.CatalogService.getValeTraspasoConfig(AppContext.Session);
        } catch (Exception e) {
            // On failure the fields, printConfig and mode keep whatever they held before, and the
            // method stops before the mode change at its end.
            UtilI.showError(this, e);
            return;
        }

        // 1 = horizontal
        if (printConfig.orientation == 1)
            horizontalRadio.setSelected(true);
        else
            verticalRadio.setSelected(true);
        
        // area de impresion, solo si difiere del alto de la hoja
        printAreaField.setText("");
        // A print area equal to the paper height is shown blank, and saveConfig turns a blank
        // field back into the paper height: height 279 and area 279 shows "", while area 140 shows
        // "140".
        if (printConfig.paperHeight != printConfig.printArea)
            printAreaField.setText("" + printConfig.printArea);
        
        // cuadricula
        if (printConfig.grid == 0)
            densityCombo.setSelectedIndex(0);
        else if (printConfig.grid == TablaDoc.ESTILORAYAS_SOLO1RAYA)
            densityCombo.setSelectedIndex(1);
        else
            densityCombo.setSelectedIndex(2);
        
        // Stored texts go through Util.toDisplayText for display and are stored again through
        // Util.formatear in saveConfig.
        headerTextArea.setText(Util.toDisplayText(printConfig.headerText));
        footerTextArea.setText(Util.toDisplayText(printConfig.footerText));
        
        // Paper size is filled in after the orientation radios are set, because selecting a radio
        // fires itemStateChanged, whose handler overwrites these two fields with a swap and the
        // value 216; filling them earlier would lose the stored sizes.
        paperWidthField.setText("" + printConfig.paperWidth);
        paperHeightField.setText("" + printConfig.paperHeight);
             
        // showInt shows 0 as an empty field and readInt reads an empty field as 0, so a zero
        // offset makes the round trip as a blank.
        showInt(adjustXField, printConfig.offsetX);
        showInt(adjustYField, printConfig.offsetY);
        
        // Selection matches by equality against the four names added in the constructor.
        fontCombo.setSelectedItem(printConfig.fontName);
        
        // Only the value 1 checks the box; saveConfig writes back 0 or 1, so any other stored
        // value becomes 0 on the next save.
        uppercaseCheck.setSelected(printConfig.uppercase == 1);
        
        // llena firmas
        fillSignatureTable();
        
        // deja en modo consulta
        mode = 2;
        // In query mode every field is read-only and Modificar is the only enabled button.
        updateEnabledState();
    }

    /**
     * determina que controles estan activados
     */
    private void updateEnabledState() {

        // modo edicion
        fontCombo.setEnabled(mode == 4);
        // Each control depends on mode alone. In mode 4 all the editing controls plus Guardar and
        // Cancelar are on. In mode 2 only Modificar is on. In mode 1 every control listed here is
        // off.
        uppercaseCheck.setEnabled(mode == 4);
        headerTextArea.setEditable(mode == 4);
        footerTextArea.setEditable(mode == 4);

        horizontalRadio.setEnabled(mode == 4);
        verticalRadio.setEnabled(mode == 4);
        printAreaField.setEditable(mode == 4);
        densityCombo.setEnabled(mode == 4);
        paperWidthField.setEditable(mode == 4);
        paperHeightField.setEditable(mode == 4);
        adjustXField.setEditable(mode == 4);
        adjustYField.setEditable(mode == 4);
        // Signatures can be redefined only while editing; they are applied to printConfig at once
        // and are lost if Cancelar reloads before Guardar.
        defineButton.setEnabled(mode == 4);
        
        // botones
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 4);
        cancelButton.setEnabled(mode == 4);
    }

    /**
     * llena la tabla de firmas
     */
    private void fillSignatureTable() {
        // Each signature becomes one row, with its etiqueta in the first column and its contenido
        // in the second. The cast expects printConfig.signatures to hold EtiqCont items.
        Informe table = new Informe(new String[] {"Nombre", "Cargo"});
        Vector row;
        for (EtiqCont s : (Vector<EtiqCont>) printConfig.signatures) {
            row = new Vector();
            row.add(s.etiqueta);
            row.add(s.contenido);
            table.agregarFila(row);
        }
        // One alignment value per column, in the same order as the two headers above.
        int[] alignment = new int[] {50,50};
        // Replaces the empty model set in initComponents, so the visible headers become the ones
        // given to the Informe.
        UtilI.fillTable(signaturesTable, alignment, table);
    }

    /**
     * crea los controles del formulario y los posiciona
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        group = new javax.swing.ButtonGroup();
        orientationGroup = new javax.swing.ButtonGroup();
        spareGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        generalPanel = new javax.swing.JPanel();
        stylePanel = new javax.swing.JPanel();
        fontCombo = new javax.swing.JComboBox<String>();
        fontLabel = new javax.swing.JLabel();
        gridLabel = new javax.swing.JLabel();
        densityCombo = new javax.swing.JComboBox<String>();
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
        printAreaLabel = new javax.swing.JLabel();
        printAreaField = new javax.swing.JTextField();
        noteLabel = new javax.swing.JLabel();
        detailsPanel = new javax.swing.JPanel();
        headerTextPanel = new javax.swing.JPanel();
        headerScroll = new javax.swing.JScrollPane();
        headerTextArea = new javax.swing.JTextArea();
        footerTextPanel = new javax.swing.JPanel();
        footerScroll = new javax.swing.JScrollPane();
        footerTextArea = new javax.swing.JTextArea();
        uppercaseCheck = new javax.swing.JCheckBox();
        signaturesPanel = new javax.swing.JPanel();
        signaturesBox = new javax.swing.JPanel();
        signaturesScroll = new javax.swing.JScrollPane();
        signaturesTable = new javax.swing.JTable();
        defineBar = new javax.swing.JPanel();
        defineButton = new javax.swing.JButton();
        buttonBar = new javax.swing.JPanel();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes it without saving; only Guardar sends changes to the
        // service.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuración de Impresión de Vales de Traspaso");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        stylePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Estilo", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        stylePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        stylePanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 162, -1));

        fontLabel.setText("Tipo de Letra");
        stylePanel.add(fontLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        gridLabel.setText("Cuadriculado");
        stylePanel.add(gridLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        // The item order fixes the meaning of each index in loadConfig and saveConfig: 0 is grid
        // value 0, 1 is ESTILORAYAS_SOLO1RAYA and 2 is ESTILORAYAS_NINGUNARAYA. Reordering the
        // items changes what gets saved.
        densityCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "mucho", "poco", "muy poco" }));
        stylePanel.add(densityCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 99, -1));

        generalPanel.add(stylePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 261, 324, 90));

        sheetPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Hoja", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        sheetPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        paperLabel.setText("Porte (mm)");
        sheetPanel.add(paperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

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

        // Both radios share one ButtonGroup so that exactly one orientation stays selected once
        // either is chosen.
        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        // The radios report through itemStateChanged, not actionPerformed, so programmatic
        // setSelected calls in loadConfig also reach the swap handlers.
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

        generalPanel.add(sheetPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 36, 243, 180));

        noteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
        generalPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225, -1, -1));

        tabbedPane.addTab("General", generalPanel);

        detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        headerTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto ANTES de detalles :"));
        headerTextPanel.setLayout(new java.awt.BorderLayout());

        headerTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        headerTextArea.setLineWrap(true);
        headerScroll.setViewportView(headerTextArea);

        headerTextPanel.add(headerScroll, java.awt.BorderLayout.CENTER);

        detailsPanel.add(headerTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 549, 144));

        footerTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto DESPUÉS de detalles y totales :"));
        footerTextPanel.setLayout(new java.awt.BorderLayout());

        footerTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        footerTextArea.setLineWrap(true);
        footerScroll.setViewportView(footerTextArea);

        footerTextPanel.add(footerScroll, java.awt.BorderLayout.CENTER);

        detailsPanel.add(footerTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, 549, 144));

        uppercaseCheck.setText("Imprimir detalles en Mayúsculas");
        detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

        tabbedPane.addTab("Detalles y Totales", detailsPanel);

        signaturesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        signaturesBox.setBorder(javax.swing.BorderFactory.createTitledBorder("Firmas"));
        signaturesBox.setLayout(new java.awt.BorderLayout());

        // This empty model only holds the table until fillSignatureTable installs the real one.
        signaturesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Etiqueta", "Contenido"
            }
        ));
        signaturesScroll.setViewportView(signaturesTable);

        signaturesBox.add(signaturesScroll, java.awt.BorderLayout.CENTER);

        defineBar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        defineButton.setText("Definir...");
        defineButton.addActionListener(this);
        defineBar.add(defineButton);

        signaturesBox.add(defineBar, java.awt.BorderLayout.SOUTH);

        signaturesPanel.add(signaturesBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 72, 360, 216));

        tabbedPane.addTab("Firmas", signaturesPanel);

        contentPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 432));

        buttonBar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonBar.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonBar.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonBar.add(cancelButton);

        contentPanel.add(buttonBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 450, 405, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 486));

        pack();
    }//GEN-END:initComponents


    /**
     * PUBLIC
     * el usuario ha seleccionado un boton;
     * @param evt evento que representa el click
     */
    public void actionPerformed(ActionEvent evt) {
        // Handlers are chosen by comparing the event source with each button, since this dialog is
        // the single listener for all four.
        if (evt.getSource() == defineButton) this.onDefineSignatures(evt);
        else if (evt.getSource() == editButton) this.onEdit(evt);
        else if (evt.getSource() == saveButton) this.saveConfig(evt);
        else if (evt.getSource() == cancelButton) this.onReset(evt);
    }

    /**
     * PUBLIC
     * el usuario ha seleccionado un combo o un checkbox
     * @param evt hace referencia al control y al tipo de evento que modifico su estado
     */
    public void itemStateChanged(ItemEvent evt) {
        // Item events arrive for both selection and deselection; each handler acts only when its
        // own radio is the selected one.
        if (evt.getSource() == horizontalRadio) this.onHorizontalChanged(evt);
        else if (evt.getSource() == verticalRadio) this.onVerticalChanged(evt);
    }

    /**
     * cuando el usuario elige la orientacion vertical, edita el porte
     * @param evt evento que representa el click
     */
    private void onVerticalChanged(ItemEvent evt) {
        // Switching to vertical sets the width to 216 and moves the old width into the height, so
        // 279 x 216 becomes 216 x 279.
        if (verticalRadio.isSelected()) {
            String width = paperWidthField.getText();
            paperWidthField.setText("216");
            paperHeightField.setText(width);
        }
        updateEnabledState();
    }

    /**
     * cuando el usuario elige la orientacion horizontal, edita el porte
     * @param evt evento que representa el click
     */
    private void onHorizontalChanged(ItemEvent evt) {
        // Switching to horizontal sets the height to 216 and moves the old height into the width,
        // so 216 x 279 becomes 279 x 216.
        if (horizontalRadio.isSelected()) {
            String height = paperHeightField.getText();
            paperHeightField.setText("216");
            paperWidthField.setText(height);
        }
        updateEnabledState();
    }
    /**
     * recarga la configuracion descartando los cambios
     * @param evt evento que representa el click
     */
    private void onReset(ActionEvent evt) {
        // Discards edits by fetching the stored configuration again; if the fetch succeeds,
        // loadConfig also returns the dialog to query mode.
        loadConfig();
    }

    /**
     * lee los datos desde el formulario y guarda la configuracion
     * @param evt evento que representa el click
     */
    private void saveConfig(ActionEvent evt) {
        // Pending edits in the controls are committed first so the getText calls below see what
        // the user typed.
        UtilI.commitEdits(this);

        // The texts are formatted now but reach printConfig only if every check below passes.
        String header = Util.formatear(headerTextArea.getText());
        String footer = Util.formatear(footerTextArea.getText());

        // valida los datos
        if (validatePair(paperWidthField, paperHeightField, "Porte"))
            return;
        // Passing the same field twice makes validatePair check a single optional field: blank is
        // accepted and anything else must be a positive integer.
        if (validatePair(printAreaField, printAreaField, "Porte área impresión"))
            return;

        // An empty offset skips the check and is stored as 0 by readInt; a filled X offset is
        // checked against the bounds -150 and 150 given to Validador.esInt.
        if (adjustXField.getText().length() != 0)
            if (!Validador.esInt(adjustXField.getText(), -150, 150)) {
                // A warning is shown and the method returns before printConfig is changed, so the
                // dialog stays in edit mode with the typed values.
                UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
                return;
            }
        // The Y offset follows the same rule with the bounds -200 and 200.
        if (adjustYField.getText().length() != 0)
            if (!Validador.esInt(adjustYField.getText(), -200, 200)) {
                UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
                return;
            }

        // orientacion: 0 = vertical, 1 = horizontal
        printConfig.orientation = 0;
        // Same coding loadConfig reads: 1 selects the horizontal radio, and anything else selects
        // vertical.
        if (horizontalRadio.isSelected())
            printConfig.orientation = 1;

        // aplica los valores
        printConfig.paperWidth = readInt(paperWidthField);
        // Both size fields blank pass validatePair and are stored here as 0 each.
        printConfig.paperHeight = readInt(paperHeightField);
        printConfig.offsetX = readInt(adjustXField);
        printConfig.offsetY = readInt(adjustYField);

        // A blank print area takes the paper height, for example 279, which loadConfig then shows
        // as a blank field again.
        printConfig.printArea = (printAreaField.getText().length() != 0) ?
            readInt(printAreaField) :
            printConfig.paperHeight;

        // Inverse of the grid mapping in loadConfig; a stored grid value other than 0 or
        // ESTILORAYAS_SOLO1RAYA is shown at index 2 and saved back as ESTILORAYAS_NINGUNARAYA.
        if (densityCombo.getSelectedIndex() == 0)
            printConfig.grid = 0;
        else if (densityCombo.getSelectedIndex() == 1)
            printConfig.grid = TablaDoc.ESTILORAYAS_SOLO1RAYA;
        else
            printConfig.grid = TablaDoc.ESTILORAYAS_NINGUNARAYA;

        // The selected combo item is turned into the string that loadConfig will later match.
        printConfig.fontName = "" + fontCombo.getSelectedItem();
        printConfig.uppercase = 0;
        if (uppercaseCheck.isSelected())
            printConfig.uppercase = 1;
        printConfig.footerText = footer;
        printConfig.headerText = header;
        

        // The form values are already in printConfig when this runs, so if it throws, the object
        // keeps the edited values while the dialog stays in edit mode.
        try {
            AppContext.CatalogService.saveValeTraspasoConfig(AppContext.Session, printConfig);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // deja en modo consulta
        mode = 2;
        // Query mode is reached only after the service call returns without an exception.
        updateEnabledState();
    }

    /**
     * valida que dos campos sean enteros positivos, ninguno o ambos
     * @param widthField campo que destermina el ancho
     * @param heightField campo que determina el alto
     * @param validatorName nombre del campo que se muestra en el mensaje
     * @return TRUE si hay un error
     */
    private boolean validatePair(JTextField widthField, JTextField heightField, String validatorName) {
        
        // Both fields empty counts as valid. Example: width "210" with height "" passes neither
        // test and reports an error.
        if (widthField.getText().length() == 0 && heightField.getText().length() == 0)
            return false;
            
        // Both fields must pass Validador.esInt with the lower bound 1.
        if (Validador.esInt(widthField.getText(), 1) && Validador.esInt(heightField.getText(), 1))
            return false;

        UtilI.showError(this, "Deben haber enteros positivos en " + validatorName);
        
        // The result is inverted, true meaning an error was shown, so callers return as soon as it
        // is true.
        return true;
    }

    /**
     * obtiene el valor como entero
     * @param field campo a convertir
     * @return valoe convertido o 0 si es "" (vacio)
     */
    private int readInt(JTextField field) {
        // An empty field gives 0; any other text goes to Integer.parseInt, which throws
        // NumberFormatException on text that is not an integer, so saveConfig validates every
        // field it reads before calling this.
        if (field.getText().length() == 0)
            return 0;
        
        return Integer.parseInt(field.getText());
    }
    
    /**
     * muestra el valor el campo correspondiente
     * @param textfield campo que debe recibir el valor
     * @param value valor a mostrar ( 0 para "")
     */
    private void showInt(JTextField textfield, int value) {
        // Paired with readInt: 0 is displayed as an empty field, so an unset value and a zero look
        // the same.
        if (value == 0) textfield.setText("");
        else textfield.setText("" + value);
    }

    /**
     * el usuario selecciono el boton modificar
     * @param evt evento que representa el click
     */
    private void onEdit(ActionEvent evt) {
        // Only changes the mode; the fields keep their loaded values until the user edits them.
        mode = 4;
        updateEnabledState();
    }

    /**
     * el usuario define las firmas mediante un cuadro de dialogo
     * @param evt evente que representa el boton
     */
    private void onDefineSignatures(ActionEvent evt) {
        // Opens the signature editor modally on the current list, with the same column titles
        // fillSignatureTable uses.
        VObtEtiqConts itemsDialog = new VObtEtiqConts(this, true, printConfig.signatures, new String[] {"Nombre", "Cargo"}, new boolean[] {false, true});
        // A null result leaves the list untouched. Otherwise the new list replaces it in
        // printConfig and the table is rebuilt, and the service is not called until Guardar.
        if (itemsDialog.get() == null)
            return;

        printConfig.signatures = itemsDialog.get();
        fillSignatureTable();
    }
}
