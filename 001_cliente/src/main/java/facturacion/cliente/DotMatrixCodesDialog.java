/*
 * A Swing dialog for keeping records of dot-matrix printer codes (CodImp): it finds, adds, edits,
 * deletes and saves them through AppContext.DataAccess with AppContext.Session. An integer mode
 * drives the form: each button handler changes the form contents and the mode, then calls
 * refreshControls, which turns buttons and inputs on or off for that mode. loadRecord copies a
 * record into the inputs, and onSave checks the inputs and copies them back into the shared config
 * object before inserting or updating it. In select-only mode the dialog opens straight into
 * adding and closes once it leaves that mode, returning any newly inserted record through
 * getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import reutil.Validador;
import reutil.CodImp;
import reutil.Util;
import reutil.UtilI;

/**
 * Manejo de codigos de impresoras de matriz de puntos.
 */
public class DotMatrixCodesDialog extends JDialog implements ActionListener, MouseListener {

    /**
     * Form state read by refreshControls: 1 means a blank form with no record, 2 a stored record
     * shown read-only, 3 a new record being entered, 4 a stored record being changed. Every
     * handler that sets it calls refreshControls afterwards.
     */
    private int mode = 1;
    /**
     * The record the form belongs to. loadRecord replaces it, onSave writes the inputs into it,
     * and onEdit, onCancel and onDelete use its id, so in mode 2 or 4 it must hold a stored record
     * with a valid id.
     */
    private CodImp config;
    /**
     * When true, refreshControls closes the dialog as soon as the mode is not 3, so the dialog
     * lives only for one add.
     */
    private boolean selectOnly = false;

    /**
     * Set only by a successful insert in onSave; it stays null after a cancel, a failed insert or
     * an update.
     */
    private Object result = null;
    /** Creates new form DotMatrixCodesDialog */
    public DotMatrixCodesDialog(JFrame parent, boolean modal) {
        // Full maintenance mode: starts on a blank form in mode 1.
        super(parent, modal);
        init(false);
    }

    //solo seleccion de registros
    public DotMatrixCodesDialog(JDialog parent, boolean modal, boolean selectOnly) {
        // Pass true to open straight into add mode, where the caller reads the saved record from
        // getResult.
        super(parent, modal);
        init(selectOnly);
    }

    private void init(boolean selectOnly) {
        // The components must exist before anything below touches the inputs.
        initComponents();
        // Assigned before onAdd because onAdd calls refreshControls, which reads this flag; onAdd
        // sets mode 3, so the dialog is not closed at that point.
        this.selectOnly = selectOnly;
        if (selectOnly) {
            onAdd(null);
        } else {
            loadRecord(-1);
        }
        // The onAdd path has already refreshed; the blank-form path has not, and mode is still 1
        // there.
        refreshControls();
        UtilI.showWindow(this);
    }

    private void refreshControls() {
        // In select-only mode, leaving mode 3 closes the dialog: saving a new record sets mode 2
        // and cancelling sets mode 1, so both end the dialog, and a save leaves the new record in
        // result.
        if (selectOnly && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }

        // Search and Add work only while nothing is being entered; Edit and Delete need a record
        // shown in mode 2; Save and Cancel only apply while entering in mode 3 or 4.
        searchButton.setEnabled(mode == 1 || mode == 2);
        addButton.setEnabled(mode == 1 || mode == 2);
        editButton.setEnabled(mode == 2);
        deleteButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        cancelButton.setEnabled(mode == 3 || mode == 4);

        // The inputs accept changes only in modes 3 and 4, so a shown record cannot be altered
        // without going through Edit.
        nameField.setEditable(mode == 3 || mode == 4);
        pitchField.setEditable(mode == 3 || mode == 4);
        columnsField.setEditable(mode == 3 || mode == 4);
        spacingDenField.setEditable(mode == 3 || mode == 4);
        spacingNumField.setEditable(mode == 3 || mode == 4);
        paperSensorBox.setEnabled(mode == 3 || mode == 4);
        fontCombo.setEnabled(mode == 3 || mode == 4);
        sizeCombo.setEnabled(mode == 3 || mode == 4);
        specialCharsField.setEditable(mode == 3 || mode == 4);
        specialCodesField.setEditable(mode == 3 || mode == 4);
        initCodesField.setEditable(mode == 3 || mode == 4);
        notesArea.setEditable(mode == 3 || mode == 4);
    }

    //posAModificacion==-1 si va a ser nueva
    private void loadRecord(int posAModificacion) {
        // The -1 path replaces config with a new CodImp, so a later save in mode 3 fills that
        // object and not the last record shown.
        if (posAModificacion==-1) {
            config = new CodImp();
            nameField.setText("");
            pitchField.setText("");
            columnsField.setText("");
            spacingDenField.setText("");
            spacingNumField.setText("");
            // Defaults for a new record: sensor on, the first font in the list (SansSerif) and
            // size index 3, which is "10" in sizeCombo.
            paperSensorBox.setSelected(true);
            fontCombo.setSelectedIndex(0);
            sizeCombo.setSelectedIndex(3);
            initCodesField.setText("");
            specialCharsField.setText("");
            specialCodesField.setText("");
            notesArea.setText("");
            return;
        }
        // On a failed load the error is shown and the inputs keep whatever they held before.
        try {
            config = AppContext.DataAccess.loadPrinterConfig
                    (AppContext.Session, posAModificacion);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        nameField.setText(config.nombre);
        pitchField.setText("" + config.pitch);
        columnsField.setText("" + config.cols);
        spacingDenField.setText("" + config.interlineadoPulgadas);
        spacingNumField.setText("" + config.interlineadoLineas);
        paperSensorBox.setSelected(config.sensorPapel==1);
        // sizeCombo holds two-digit strings, so values under 10 get a leading zero: 7 becomes "07"
        // and 12 stays "12". A size outside 7 to 14 matches no item, and the non-editable combo
        // keeps its current selection.
        if (config.porteLetra < 10) {
            sizeCombo.setSelectedItem("0" + config.porteLetra);
        } else {
            sizeCombo.setSelectedItem("" + config.porteLetra);
        }
        // Fonts are matched by name ignoring case, e.g. "courier new" selects "Courier New"; with
        // no match the combo keeps its previous selection.
        for (int k = 0; k < fontCombo.getItemCount(); k++) {
            if (("" + fontCombo.getItemAt(k)).equalsIgnoreCase(config.fuente)) {
                fontCombo.setSelectedIndex(k);
                break;
            }
        }
        initCodesField.setText(config.codigosIni);
        specialCharsField.setText(config.CE);
        specialCodesField.setText(config.codigosCE);
        // Stored notes go through Util.toDisplayText here, the counterpart of the Util.formatear
        // call in onSave.
        notesArea.setText(Util.toDisplayText(config.obs));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
private void initComponents() {

    // Builds two tabs on absolute layouts: "Opciones" with the record inputs and "Ayuda" with help
    // text, plus a row of buttons below them.
    buttonGroup = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    tabs = new javax.swing.JTabbedPane();
    optionsPanel = new javax.swing.JPanel();
    nameLabel = new javax.swing.JLabel();
    nameField = new javax.swing.JTextField();
    initCodesLabel = new javax.swing.JLabel();
    pitchLabel = new javax.swing.JLabel();
    pitchField = new javax.swing.JTextField();
    columnsLabel = new javax.swing.JLabel();
    columnsField = new javax.swing.JTextField();
    lineSpacingLabel = new javax.swing.JLabel();
    spacingNumField = new javax.swing.JTextField();
    spacingDenField = new javax.swing.JTextField();
    slashLabel = new javax.swing.JLabel();
    specialCharsLabel = new javax.swing.JLabel();
    specialCharsField = new javax.swing.JTextField();
    specialCodesField = new javax.swing.JTextField();
    specialCodesLabel = new javax.swing.JLabel();
    initCodesField = new javax.swing.JTextField();
    notesLabel = new javax.swing.JLabel();
    scrollPane = new javax.swing.JScrollPane();
    notesArea = new javax.swing.JTextArea();
    fontTypeLabel = new javax.swing.JLabel();
    fontCombo = new javax.swing.JComboBox<>();
    fontSizeLabel = new javax.swing.JLabel();
    fontSizeHintLabel = new javax.swing.JLabel();
    sizeCombo = new javax.swing.JComboBox<>();
    pitchHintLabel = new javax.swing.JLabel();
    columnsHintLabel = new javax.swing.JLabel();
    spacingHintLabel = new javax.swing.JLabel();
    fontHintLabel = new javax.swing.JLabel();
    paperSensorBox = new javax.swing.JCheckBox();
    helpPanel = new javax.swing.JPanel();
    advancedNoteLabel = new javax.swing.JLabel();
    helpLinkLabel = new javax.swing.JLabel();
    warningLabel = new javax.swing.JLabel();
    previewNoteLabel = new javax.swing.JLabel();
    codesNoteLabel = new javax.swing.JLabel();
    printerNoteLabel = new javax.swing.JLabel();
    noEffectLabel = new javax.swing.JLabel();
    directModeLabel = new javax.swing.JLabel();
    buttonPanel = new javax.swing.JPanel();
    searchButton = new javax.swing.JButton();
    deleteButton = new javax.swing.JButton();
    addButton = new javax.swing.JButton();
    editButton = new javax.swing.JButton();
    saveButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();

    // Closing the window disposes it, which in select-only mode leaves result as it was.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Códigos para soportar Impresoras de Matriz de Puntos");
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    optionsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    nameLabel.setText("Nombre");
    optionsPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
    optionsPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, 378, -1));

    initCodesLabel.setText("Códigos de Inicialización (pitch, interlineado, tipo de letra, ...)");
    optionsPanel.add(initCodesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, -1, -1));

    pitchLabel.setText("Pitch");
    optionsPanel.add(pitchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));
    optionsPanel.add(pitchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, 45, -1));

    columnsLabel.setText("Columnas");
    optionsPanel.add(columnsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));
    optionsPanel.add(columnsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 72, 45, -1));

    lineSpacingLabel.setText("Interlineado");
    optionsPanel.add(lineSpacingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));
    optionsPanel.add(spacingNumField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 99, 45, -1));
    optionsPanel.add(spacingDenField, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 99, 45, -1));

    slashLabel.setText("/");
    optionsPanel.add(slashLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 99, -1, -1));

    specialCharsLabel.setText("Caracteres especiales");
    optionsPanel.add(specialCharsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, -1, -1));
    optionsPanel.add(specialCharsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, 477, -1));
    optionsPanel.add(specialCodesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 288, 477, -1));

    specialCodesLabel.setText("Códigos de caracteres especiales");
    optionsPanel.add(specialCodesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, -1, -1));
    optionsPanel.add(initCodesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, 477, -1));

    notesLabel.setText("Observaciones / Compatible con");
    optionsPanel.add(notesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 315, -1, -1));

    notesArea.setColumns(20);
    notesArea.setLineWrap(true);
    notesArea.setRows(5);
    scrollPane.setViewportView(notesArea);

    optionsPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 333, 477, 54));

    fontTypeLabel.setText("Tipo de Letra");
    optionsPanel.add(fontTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

    // The order matters: loadRecord picks index 0 as the default font for a new record.
    fontCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "SansSerif", "MS Sans Serif", "Courier", "Courier New" }));
    optionsPanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 126, 135, -1));

    fontSizeLabel.setText("Porte de Letra");
    optionsPanel.add(fontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, -1, -1));

    fontSizeHintLabel.setText("(por ej. 10)");
    optionsPanel.add(fontSizeHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 153, -1, -1));

    // These strings must stay two-digit, since loadRecord pads sizes to match them and onSave
    // parses the chosen item back to an int, e.g. "08" gives 8.
    sizeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "07", "08", "09", "10", "11", "12", "13", "14" }));
    optionsPanel.add(sizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 153, 60, -1));

    pitchHintLabel.setText("(caracteres por pulgada)");
    optionsPanel.add(pitchHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 45, -1, -1));

    columnsHintLabel.setText("(considerando el pitch)");
    optionsPanel.add(columnsHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 72, -1, -1));

    spacingHintLabel.setText("(por ej. 2 / 216)");
    optionsPanel.add(spacingHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 99, -1, -1));

    fontHintLabel.setText("(por ej. SansSerif)");
    optionsPanel.add(fontHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 126, -1, -1));

    paperSensorBox.setText("Sensor de papel");
    paperSensorBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    paperSensorBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
    optionsPanel.add(paperSensorBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 126, -1, -1));

    tabs.addTab("Opciones", optionsPanel);

    helpPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    advancedNoteLabel.setText("Estas opciones son AVANZADAS, con tal de soportar nuevas impresoras.");
    helpPanel.add(advancedNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

    helpLinkLabel.setForeground(new java.awt.Color(0, 0, 255));
    helpLinkLabel.setText("http://www.soporte.example/ayuda/ayuda_impresoras.html");
    // Clicks on this label reach mouseClicked, which opens the help address.
    helpLinkLabel.addMouseListener(this);
    helpPanel.add(helpLinkLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, -1, -1));

    warningLabel.setText("No modifique códigos sin leer ayuda :");
    helpPanel.add(warningLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

    previewNoteLabel.setText("El Tipo y Porte de Letra que se puede elegir de las listas es sólo para los PREVIEWS,");
    helpPanel.add(previewNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, -1, -1));

    codesNoteLabel.setText("Hay una serie de códigos ya que estos códigos se envían directamente a la impresora,");
    helpPanel.add(codesNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

    printerNoteLabel.setText("y no todas las impresoras de matriz de puntos se manejan igual.");
    helpPanel.add(printerNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

    noEffectLabel.setText("no tienen ningún efecto en la impresión.");
    helpPanel.add(noEffectLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, -1, -1));

    directModeLabel.setText("La impresora debe estar registrada en modo de impresión \"Directo\".");
    helpPanel.add(directModeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

    tabs.addTab("Ayuda", helpPanel);

    mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 522, 432));

    searchButton.setText("Buscar");
    // Every button sends its event to actionPerformed, which tells them apart by source.
    searchButton.addActionListener(this);
    buttonPanel.add(searchButton);

    deleteButton.setText("Eliminar");
    deleteButton.addActionListener(this);
    buttonPanel.add(deleteButton);

    addButton.setText("Agregar");
    addButton.addActionListener(this);
    buttonPanel.add(addButton);

    editButton.setText("Modificar");
    editButton.addActionListener(this);
    buttonPanel.add(editButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 450, 531, 36));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(1, 1, 531, 486));

    pack();
}// </editor-fold>


    /**
     * Sends each button's event to its handler by comparing the source with each button by
     * identity.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource()==searchButton) {
            onSearch (evt);
        } else if (evt.getSource()==deleteButton) {
            onDelete (evt);
        } else if (evt.getSource()==addButton) {
            onAdd (evt);
        } else if (evt.getSource()==editButton) {
            onEdit(evt);
        } else if (evt.getSource()==saveButton) {
            onSave(evt);
        } else if (evt.getSource()==cancelButton) {
            onCancel(evt);
        }
    }

    /**
     * Only clicks on the help label do anything; the other MouseListener methods below are empty.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource()==helpLinkLabel) {
            openHelpLink (e);
        }
    }

    /**
     * Required by MouseListener; nothing to do on hover, press or release.
     */
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    private void openHelpLink(MouseEvent e) {
        // The address is repeated here and not read from helpLinkLabel, so the two literals must
        // be changed together.
        UtilI.openUrl("http://www.soporte.example/ayuda/ayuda_impresoras.html");
    }

    private void onSearch(ActionEvent evt) {
        // The search dialog runs before this line is reached; a null result means nothing was
        // chosen and the form stays as it was.
        PrinterEncodingDialog dlg = new PrinterEncodingDialog(this, true);
        if (dlg.getResult()==null) {
            return;
        }
        config = (CodImp) dlg.getResult();
        // The found record is read again from storage by its id, so the form shows the stored
        // values and config is replaced by the loaded record.
        loadRecord(config.id);
        mode = 2;
        refreshControls();
    }

    private void onEdit(ActionEvent evt) {
        // Only the inputs unlock; config keeps the shown record, so onSave updates it by id.
        mode = 4;
        refreshControls();
    }

    private void onCancel(ActionEvent evt) {
        // Cancel is enabled only in modes 3 and 4. A new record is thrown away and the form
        // blanked; an edit is dropped by reloading the stored record by id, which undoes all input
        // changes.
        if (mode==3) {
            loadRecord(-1);//nuevo
            mode = 1;
        }else {//es 4:
            loadRecord(config.id);
            mode = 2;
        }
        refreshControls();
    }

    private void onDelete(ActionEvent evt) {
        // Delete is enabled only in mode 2, so config holds a stored record whose id is used here.
        if (!UtilI.confirm(this, "Está seguro de eliminar?")) {
            return;
        }
        try {
            AppContext.DataAccess.deletePrinterConfig(AppContext.Session, config.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // After a delete the form is blanked and goes back to mode 1; on error the record stays
        // shown in mode 2.
        loadRecord(-1);
        mode = 1;
        refreshControls();
    }

    private void onSave(ActionEvent evt) {
        UtilI.commitEdits(this);
        // Checks run in form order and stop at the first failure, showing its message; nothing is
        // written to config until all checks pass.
        if (nameField.getText().length()==0) {
            UtilI.showMessage(this, "Debe indicar un Nombre");
            return;
        }
        // Pitch, columns and both spacing parts must pass Validador.esInt, because the parseInt
        // calls below assume it.
        if (!Validador.esInt(
        pitchField.getText(), 10)) {
            UtilI.showMessage(this, "Indique el Pitch (10, 12, ...)");
            return;
        }
        if (!Validador.esInt(columnsField.getText(),1)) {
            UtilI.showMessage(this, "Indique el ancho en columnas");
            return;
        }
        if (!Validador.esInt(
        spacingDenField.getText(), 1)) {
            UtilI.showMessage(this, "Indique el interlineado");
            return;
        }
        if (!Validador.esInt(
        spacingNumField.getText(), 1)) {
            UtilI.showMessage(this, "Indique el interlineado");
            return;
        }
        if (initCodesField.getText().length()==0) {
            UtilI.showMessage(this, "Debe indicar los códigos de inicialización.");
            return;
        }
        if (specialCharsField.getText().length()==0) {
            UtilI.showMessage(this, "Debe indicar los caracteres especiales.");
            return;
        }
        if (specialCodesField.getText().length()==0) {
            UtilI.showMessage(this, "Debe indicar los códigos para los caracteres especiales.");
            return;
        }
        // Init codes are commands split by commas, each split into codes by single spaces. A first
        // code may carry a leading "*", which is removed before the check, and a first code of
        // "LP" in any case is not checked at all. E.g. "27 64,*27 51 24,LP 10" checks 27, 64, 27,
        // 51, 24 and 10. A space after a comma or a double space gives an empty token, which is
        // checked like any other code.
        String[] comandos = initCodesField.getText().split(",");
        for (String comando : comandos) {
            String[] codigos = comando.split(" ");
            for (int k=0; k<codigos.length; k++) {
                String dato = codigos[k];
                // "LP" se acepta como codigo fuera de la primera posicion
                if (k!=0 || !dato.equalsIgnoreCase("LP")) {
                    if (k==0 && dato.length()>1 && dato.startsWith("*")) {
                        dato = dato.substring(1);
                    }
                    // Every code is checked with esInt against 0 and 255, the range the message
                    // states.
                    if (!Validador.esInt(dato, 0, 255)) {
                        UtilI.showMessage(this, "Debe ingresar códigos separados por un espacio para el mismo comando,\n"
                        + "y separados por una coma un comando de otro. De cero a 255 el valor de c/código.\n"
                        + "Hay un error en los comandos de inicialización.");
                        return;
                    }
                }
            }
        }
        // There must be one comma-separated command for each special character: chars "ab" need
        // codes like "*1 2,3". String.split drops trailing empty pieces, so "1,2," counts as two
        // commands.
        String [] comandos2 = specialCodesField.getText().split(",");
        if (comandos2.length!=specialCharsField.getText().length()) {
            UtilI.showMessage(this, "La cantidad de comandos para caracteres especiales (separados por coma)\n"
            + "no coincide con la cantidad de caracteres especiales.");
            return;
        }
        // Same checks as for the init codes, but with no "LP" exception.
        for (String comando : comandos2) {
            String[] sDatos = comando.split(" ");
            for ( int k=0; k<sDatos.length; k++ ) {
                String dato = sDatos[k];
                if ( k==0 && dato.length()>1 && dato.startsWith("*") ) {
                    dato = dato.substring(1);
                }
                if ( !Validador.esInt(dato,0, 255) ) {
                    UtilI.showMessage(this, "Debe ingresar códigos separados por un espacio para el mismo comando,\n"
                    + "y separados por una coma un comando de otro. De cero a 255 el valor de c/código.\n"
                    + "Hay un error en los códigos para caracteres especiales.");
                    return;
                }
            }
        }
        config.nombre = nameField.getText();
        // parseInt cannot fail here because these texts passed esInt above.
        config.pitch = Integer.parseInt(pitchField.getText());
        config.cols = Integer.parseInt(columnsField.getText());
        // spacingDenField, placed right of the slash, fills interlineadoPulgadas, and
        // spacingNumField, placed left of it, fills interlineadoLineas.
        config.interlineadoPulgadas = Integer.parseInt(spacingDenField.getText());
        config.interlineadoLineas= Integer.parseInt(spacingNumField.getText());
        // The check box is stored as an int: 1 when ticked, 0 otherwise, the same scale loadRecord
        // compares with.
        config.sensorPapel = 0;
        if(paperSensorBox.isSelected())
            config.sensorPapel = 1;
        config.porteLetra = Integer.parseInt("" + sizeCombo.getSelectedItem());
        config.fuente = "" + fontCombo.getSelectedItem();
        config.codigosIni = initCodesField.getText();
        config.CE = specialCharsField.getText();
        config.codigosCE = specialCodesField.getText();
        config.obs = Util.formatear(notesArea.getText());

        // Mode 3 inserts and takes the new id from storage, so a later edit or delete in mode 2
        // works on that row; mode 4 updates the row with the existing id.
        if (mode==3) {//nuevo
            try {
                config.id = AppContext.DataAccess.insertPrinterConfig
                        (AppContext.Session, config);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            // Only an insert fills result; in select-only mode the dialog closes right after, when
            // refreshControls sees mode 2.
            result = config;
        } else {//mode=4
            try {
                AppContext.DataAccess.updatePrinterConfig(AppContext.Session, config);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
        // On any storage error the code returned earlier, keeping mode 3 or 4 and the inputs, so
        // the user can retry or cancel.
        mode = 2;
        refreshControls();
    }

    private void onAdd(ActionEvent evt) {
        // Starts from a fresh CodImp so the insert never reuses the id of the record shown before.
        loadRecord(-1);
        mode = 3;
        refreshControls();
        nameField.requestFocus();
    }

    /**
     * Returns the CodImp saved by the last successful insert, or null; update results are never
     * returned here.
     */
    public Object getResult() {
        return result;
    }

    // Variables declaration - do not modify
    private javax.swing.JButton addButton;
    private javax.swing.JLabel advancedNoteLabel;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel codesNoteLabel;
    private javax.swing.JLabel columnsHintLabel;
    private javax.swing.JLabel columnsLabel;
    private javax.swing.JTextField columnsField;
    private javax.swing.JButton deleteButton;
    private javax.swing.JLabel directModeLabel;
    private javax.swing.JButton editButton;
    private javax.swing.JComboBox<String> fontCombo;
    private javax.swing.JLabel fontHintLabel;
    private javax.swing.JLabel fontSizeHintLabel;
    private javax.swing.JLabel fontSizeLabel;
    private javax.swing.JLabel fontTypeLabel;
    private javax.swing.JTextField initCodesField;
    private javax.swing.JLabel initCodesLabel;
    private javax.swing.JLabel lineSpacingLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel noEffectLabel;
    private javax.swing.JTextArea notesArea;
    private javax.swing.JLabel notesLabel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JCheckBox paperSensorBox;
    private javax.swing.JLabel pitchLabel;
    private javax.swing.JTextField pitchField;
    private javax.swing.JLabel pitchHintLabel;
    private javax.swing.JLabel previewNoteLabel;
    private javax.swing.JLabel warningLabel;
    private javax.swing.JLabel printerNoteLabel;
    private javax.swing.JLabel slashLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JButton searchButton;
    private javax.swing.JLabel specialCharsLabel;
    private javax.swing.JTextField specialCharsField;
    private javax.swing.JTextField specialCodesField;
    private javax.swing.JLabel specialCodesLabel;
    private javax.swing.JComboBox<String> sizeCombo;
    /**
     * Fills interlineadoPulgadas in onSave; the field sits right of the slash.
     */
    private javax.swing.JTextField spacingDenField;
    /**
     * Fills interlineadoLineas in onSave; the field sits left of the slash.
     */
    private javax.swing.JTextField spacingNumField;
    private javax.swing.JLabel spacingHintLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JPanel helpPanel;
    private javax.swing.JLabel helpLinkLabel;
}
