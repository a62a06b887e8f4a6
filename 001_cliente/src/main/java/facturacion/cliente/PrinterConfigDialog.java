/*
 * Swing dialog for looking up, adding, modifying and deleting printer records, each held as an
 * Impresora and stored through AppContext.DataAccess. The integer mode drives the whole dialog:
 * each button handler changes mode and then calls updateEnabledState, which turns controls on or
 * off to match. loadPrinter copies a record (or blank defaults) into the fields, and onSaveClick
 * validates the fields, copies them back into the same Impresora and inserts or updates it. The
 * driver and direct radio buttons trigger listeners that reset dependent fields, so loadPrinter
 * sets those fields only after picking a radio. With the readOnly flag the dialog opens straight
 * into adding and closes itself as soon as mode leaves 3, leaving the inserted record in result.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import reutil.Impresora;
import reutil.Validador;
import reutil.CodImp;
import reutil.Imprimidor;
import reutil.UtilI;

public class PrinterConfigDialog extends JDialog implements ActionListener, ItemListener
{
    // -- modo: 1 consulta, 2 registro cargado, 3 agregando, 4 modificando
    private int mode = 1;
    /**
     * The record being shown or edited; replaced on every load, and the encoding browse handlers
     * write into it directly before any save.
     */
    private Impresora printer;
    /**
     * When true, updateEnabledState closes the dialog once adding ends, whether by save or cancel.
     */
    private boolean readOnly = false;
    /**
     * Set only by a successful insert, so it stays null after a cancel, an update or a failed
     * save.
     */
    private Object result = null;
    
    /**
     * A dialog opened with this constructor always starts in the full lookup mode, never in the
     * add-and-close mode.
     */
    public PrinterConfigDialog (JFrame parent, boolean modal)
    {
        super(parent, modal);
        setup(false);
    }
    
    /**
     * The readOnly argument picks between the lookup mode and the add-and-close mode handled in
     * setup.
     */
    public PrinterConfigDialog (JDialog parent, boolean modal, boolean readOnly)
    {
        super(parent, modal);
        setup(readOnly);
    }
    
    /**
     * Builds the components, hides the book-sketch encoding controls when that option is off, and
     * then opens either in add mode or with an empty record in mode 1.
     */
    private void setup(boolean readOnly)
    {
        // -- istanzio tutti i componenti del form:
        initComponents2();
        
        // -- sin esta opción se ocultan los campos de codificación para el esbozo de libros:
        if (!AppContext.bookSketchEnabled)
        {
            sketchCodeLabel.setVisible(false);
            sketchCodeField.setVisible(false);
            sketchBrowseButton.setVisible(false);
        }
        
        // Must be stored before the branch, because onAddClick ends in updateEnabledState, which
        // reads this flag.
        this.readOnly = readOnly;
        if (readOnly)
        {
            // -- parto directamente agregando una impresora:
            onAddClick(null);
        }
        else
        {
            // -- parto con una impresora nueva vacía:
            loadPrinter(-1);
            // With mode still 1, only search and add are enabled here.
            updateEnabledState();
        }
        
        // Shown last, so the window appears with fields and enablement already set.
        UtilI.showWindow(this);
    }
    
    /**
     * Single place where mode and the selected print radio are turned into control enablement;
     * every handler that changes mode or the radio calls it afterwards.
     */
    private void updateEnabledState()
    {
        // -- en este modo el diálogo se cierra al terminar de agregar:
        if (readOnly)
        {
            // Any mode other than 3 means adding has ended, so the dialog is hidden and disposed
            // instead of having its controls updated.
            if (mode != 3)
            {
                setVisible(false);
                dispose();
                return;
            }
        }
        
        // Modes 3 and 4 are the editing modes, so the edit-only controls test for them, while
        // search and add are offered only while not editing (modes 1 and 2).
        nameBrowseButton.setEnabled(mode == 3 || mode == 4);
        searchButton.setEnabled(mode == 1 || mode == 2);
        addButton.setEnabled(mode == 1 || mode == 2);
        editButton.setEnabled(mode == 2);
        deleteButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        cancelButton.setEnabled(mode == 3 || mode == 4);    
        // Controls for the direct mode also require the direct radio, so they remain disabled in
        // editing modes while driver is selected.
        codeBrowseButton.setEnabled(directRadio.isSelected() && (mode == 3 || mode == 4));
        sketchBrowseButton.setEnabled(directRadio.isSelected() && (mode == 3 || mode == 4));
        driverRadio.setEnabled(mode == 3 || mode == 4);
        directRadio.setEnabled(mode == 3 || mode == 4);
        feedFormRadio.setEnabled(directRadio.isSelected() && (mode == 3 || mode == 4));
        feedLineRadio.setEnabled(directRadio.isSelected() && (mode == 3 || mode == 4));
        // Font, size and right adjust apply only to driver mode, which is the mirror of the
        // direct-only rule above.
        fontCombo.setEnabled(driverRadio.isSelected() && (mode == 3 || mode == 4));
        sizeCombo.setEnabled(driverRadio.isSelected() && (mode == 3 || mode == 4));
        nameField.setEditable(mode == 3 || mode == 4);
        descriptionField.setEditable(mode == 3 || mode == 4);
        
        rightAdjustField.setEditable(driverRadio.isSelected() && (mode == 3 || mode == 4));
        offsetXField.setEditable(mode == 3 || mode == 4);
        offsetYField.setEditable(mode == 3 || mode == 4);
    }
    
    /**
     * An id of -1 resets to a new empty Impresora with default field values; any other id reads
     * the stored record and fills the form from it.
     */
    private void loadPrinter(int id)
    {
        // The blank record defaults to direct mode with form feed, empty encodings and empty
        // (index 0) font and size.
        if (id == -1)
        {
            printer = new Impresora();
            // -- campi principales:
            nameField.setText("");
            descriptionField.setText("");
            // -- codificaciones:
            directRadio.setSelected(true);
            feedFormRadio.setSelected(true);
            codeField.setText("");
            sketchCodeField.setText("");
            fontCombo.setSelectedIndex(0);
            sizeCombo.setSelectedIndex(0);
            rightAdjustField.setText("");
            // -- encuadre:
            offsetXField.setText("");
            offsetYField.setText("");
            return;
        }
        
        try
        {
            // On a read error the message is shown and the method returns before any field is
            // touched.
            printer = AppContext.DataAccess.getPrinter(AppContext.Session, id);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        
        // -- campos principales:
        nameField.setText(printer.nombre);
        descriptionField.setText(printer.descripcion);
        
        // -- codificaciones (modo 1 = driver):
        if (printer.modoDriver == 1)
        {
            // Selecting driver fires onDriverSelected, which writes default font and size, so the
            // stored size and font are set below, after this line, to overwrite them.
            driverRadio.setSelected(true);
            
            // Sizes are zero-padded to match the combo items, for example 9 becomes "09" and 12
            // stays "12".
            if (printer.porteLetra < 10)
            {
                sizeCombo.setSelectedItem("0" + printer.porteLetra);
            }
            else
            {
                sizeCombo.setSelectedItem("" + printer.porteLetra);
            }
            
            codeField.setText("");
            sketchCodeField.setText("");
        }
        else
        {
            // Selecting direct fires onDirectSelected, which clears size, font and right adjust,
            // so the stored font and right adjust are written after this.
            directRadio.setSelected(true);
            sizeCombo.setSelectedIndex(0);
            
            codeField.setText("" + printer.cod.nombre);
            sketchCodeField.setText("" + printer.codLibros.nombre);
            // -- 1 = expulsar hoja al terminar:
            if (printer.ff == 1)
            {
                feedFormRadio.setSelected(true);
            }
            else
            {
                feedLineRadio.setSelected(true);
            }
        }
        
        // Matches the stored font name against the combo items ignoring case; if nothing matches,
        // the selection is left as it was.
        for (int k = 0 ; k < fontCombo.getItemCount(); k++)
        {
            if (("" + fontCombo.getItemAt(k)).equalsIgnoreCase(printer.fuente))
            {
                fontCombo.setSelectedIndex(k);
                break;
            }
        }
        
        // Zero values show as an empty field, matching how readIntField turns an empty field back
        // into zero.
        writeIntField(rightAdjustField, printer.ajusteED);
        
        // -- encuadre:
        writeIntField(offsetXField, printer.ajusteX);
        writeIntField(offsetYField, printer.ajusteY);
    }
    
    /**
     * Builds every component at fixed pixel positions and registers this dialog as the action or
     * item listener; the handlers then tell events apart by source.
     */
    private void initComponents2() {
//GEN-BEGIN:initComponents
        modeGroup = new javax.swing.ButtonGroup();
        feedGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        optionsPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        printModeLabel = new javax.swing.JLabel();
        driverRadio = new javax.swing.JRadioButton();
        directRadio = new javax.swing.JRadioButton();
        offsetLabel = new javax.swing.JLabel();
        offsetXField = new javax.swing.JTextField();
        offsetYField = new javax.swing.JTextField();
        commaLabel = new javax.swing.JLabel();
        unitLabel = new javax.swing.JLabel();
        codeLabel = new javax.swing.JLabel();
        codeField = new javax.swing.JTextField();
        codeBrowseButton = new javax.swing.JButton();
        fontLabel = new javax.swing.JLabel();
        fontCombo = new javax.swing.JComboBox<>();
        sizeCombo = new javax.swing.JComboBox<>();
        sizeLabel = new javax.swing.JLabel();
        rightAdjustLabel = new javax.swing.JLabel();
        rightAdjustField = new javax.swing.JTextField();
        sizeHintLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        descriptionField = new javax.swing.JTextField();
        endActionLabel = new javax.swing.JLabel();
        feedFormRadio = new javax.swing.JRadioButton();
        feedLineRadio = new javax.swing.JRadioButton();
        fontHintLabel = new javax.swing.JLabel();
        nameBrowseButton = new javax.swing.JButton();
        sketchCodeLabel = new javax.swing.JLabel();
        sketchCodeField = new javax.swing.JTextField();
        sketchBrowseButton = new javax.swing.JButton();
        helpPanel = new javax.swing.JPanel();
        helpScroll = new javax.swing.JScrollPane();
        helpText = new javax.swing.JTextArea();
        buttonPanel = new javax.swing.JPanel();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes it, the same way updateEnabledState does in the
        // add-and-close mode.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Impresoras para documentos tributarios");
        // Absolute layout fixes each component by x, y and size; a width or height of -1 lets the
        // component use its preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        optionsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameLabel.setText("Nombre");
        optionsPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        optionsPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 189, -1));

        searchButton.setText("Buscar");
        // All buttons route through actionPerformed, which dispatches on the event source.
        searchButton.addActionListener(this);

        optionsPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 9, -1, -1));

        printModeLabel.setText("Modo Impresión");
        optionsPanel.add(printModeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        // The two print-mode radios share a group, so selecting one deselects the other and both
        // fire item events.
        modeGroup.add(driverRadio);
        driverRadio.setText("Driver");
        driverRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        driverRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        driverRadio.addItemListener(this);

        optionsPanel.add(driverRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 81, -1, -1));

        modeGroup.add(directRadio);
        directRadio.setText("Directo");
        directRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        directRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        directRadio.addItemListener(this);

        optionsPanel.add(directRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 81, -1, -1));

        offsetLabel.setText("Ajuste X, Y");
        optionsPanel.add(offsetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, -1, -1));

        optionsPanel.add(offsetXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 270, 45, -1));

        // Pressing Enter in the Y adjust field triggers onAdjustYEntered, which saves while saving
        // is enabled.
        offsetYField.addActionListener(this);

        optionsPanel.add(offsetYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 270, 45, -1));

        commaLabel.setText(",");
        optionsPanel.add(commaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 279, -1, -1));

        unitLabel.setText("(mm)");
        optionsPanel.add(unitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 270, -1, -1));

        codeLabel.setText("Codificación");
        optionsPanel.add(codeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

        codeField.setEditable(false);
        optionsPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 108, 270, -1));

        codeBrowseButton.setText("...");
        codeBrowseButton.addActionListener(this);

        optionsPanel.add(codeBrowseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 108, -1, -1));

        fontLabel.setText("Tipo de Letra");
        optionsPanel.add(fontLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

        // Item order matters: index 0 is the empty "not chosen" entry checked in onSaveClick, and
        // index 1 is the driver default set in onDriverSelected.
        fontCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "", "MS Sans Serif", "SansSerif", "Courier", "Courier New", "Arial", "Arial Narrow" }));
        optionsPanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 189, 162, -1));

        // Index 0 is the empty "not chosen" entry and index 4 is "10", the default set in
        // onDriverSelected; the items are two-digit so loadPrinter pads sizes below 10.
        sizeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "", "07", "08", "09", "10", "11", "12", "13", "14" }));
        optionsPanel.add(sizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 216, 60, -1));

        sizeLabel.setText("Porte de Letra");
        optionsPanel.add(sizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 216, -1, -1));

        rightAdjustLabel.setText("Ajuste ext.der.");
        optionsPanel.add(rightAdjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

        optionsPanel.add(rightAdjustField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 243, 45, -1));

        sizeHintLabel.setText("(por ej. 9 o 10)");
        optionsPanel.add(sizeHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 216, -1, -1));

        descriptionLabel.setText("Descripción");
        optionsPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        optionsPanel.add(descriptionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, 270, -1));

        endActionLabel.setText("Al terminar");
        optionsPanel.add(endActionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));

        // Form feed starts selected; onSaveClick stores ff as 1 only when this radio is selected
        // in direct mode.
        feedGroup.add(feedFormRadio);
        feedFormRadio.setSelected(true);
        feedFormRadio.setText("Expulsar Hoja (FF)");
        feedFormRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        feedFormRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));

        optionsPanel.add(feedFormRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 162, -1, -1));

        feedGroup.add(feedLineRadio);
        feedLineRadio.setText("Avanzar altura que falte (LF)");
        feedLineRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        feedLineRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));

        optionsPanel.add(feedLineRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 162, -1, -1));

        fontHintLabel.setText("(por ej. MS Sans Serif)");
        optionsPanel.add(fontHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 189, -1, -1));

        nameBrowseButton.setText("...");
        nameBrowseButton.addActionListener(this);

        optionsPanel.add(nameBrowseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 27, -1, -1));

        sketchCodeLabel.setText("Cod.esbozo libros");
        optionsPanel.add(sketchCodeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

        sketchCodeField.setEditable(false);
        optionsPanel.add(sketchCodeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 135, 270, -1));

        sketchBrowseButton.setText("...");
        sketchBrowseButton.addActionListener(this);

        optionsPanel.add(sketchBrowseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 135, -1, -1));

        tabs.addTab("Opciones", optionsPanel);

        helpPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        helpText.setColumns(20);
        helpText.setEditable(false);
        helpText.setFont(new java.awt.Font("Courier New", 0, 11));
        helpText.setLineWrap(true);
        helpText.setRows(5);
        // Static help text shown on the second tab; it is not editable and has no effect on
        // saving.
        helpText.setText("Debe registrar todas las impresoras en que vaya a imprimir documentos tributarios(facturas y otros), o que desee registrar como impresora por defecto para otros documentos(como cotizaciones y órdenes de compra).\n\nNOMBRE:\nDebe ser EL MISMO nombre que tiene la impesora en su computador. Incluso cuando comparta su impresora en la red, el nombre del recurso compartido debe ser este mismo también.\n\nMODALIDAD:\nHay dos disponibles. Para las impresoras de matriz de puntos TRATE SIEMPRE de usar \"Directo\" si es que su impresora es soportada. De lo contrario use \"Driver\". Para saber si es soportada, al estar eligiendo entre las codificaciones aparece abajo la compatibilidad.\nLas impresoras normales (láser, tinta) deben quedar con \"Driver\".\n\nAl usar MODALIDAD \"Driver\" con impresoras de MATRIZ DE PUNTO podrían ocurrir dos cosas, una que la letra salga más grande de lo normal y muy fea, si ocurre eso será necesario seleccionar el tipo de letra \"Arial\" o \"Arial Narrow\" con un porte 7 u 8. Asimismo, si no se respetan correctamente las medidas de la configuración de impresión indicadas por su extremo derecho, se puede introducir un valor en el \"AJUSTE EXT.DER.\", lo cual modificará la posición exacta en que salen impresos esos datos para tratar de que se alinien mejor(un valor menor a 100, por ejemplo 70, mueve todos esos valores más a la izquierda), hay que probar varias veces para poder dar con el valor más aceptable.\n\nAJUSTE X, Y:\nEstos valores mueven la posición de todo lo que se imprime. Valores positivos en X mueven a la derecha, mientras más grandes más a la derecha, negativos a la izquierda. Valores positivos en Y mueven hacia abajo, negativos hacia arriba. En cantidad de milímetros.\nTenga presente que no es normal un valor grande para X. Verifique que esté poniendo usted la factura en la posición cero de su impresora. Las impresoras de matriz de punto no suelen tener el cero todo a la izquierda. En los respaldos para hojas sueltas es donde más claramente sale marcado.\nNótese dos cosas. Si usted está probando con una hoja suelta en blanco, muchas veces el ajuste Y puede tener una diferencia de como 1 milímetro a si usted usa una factura de verdad con todas sus copias.\nAdemás, usando hojas de talonario hay impresoras mañosas que luego de agarrar la hoja podrían no siempre posicionarla en la misma altura. Si eso es un problema habría que fijar la altura inicial de la factura manualmente con la manilla siempre a la misma posición. O al menos recordar la posición habitual y verificar siempre que haya quedado bien tomada. Una técnica que en algunos casos funciona es empujar la hoja con confianza hacia abajo siempre que uno pone la hoja. \nSi va a mover la manilla manualmente, en algunas impresoras es importante hacerlo sólo con la impresora apagada.");
        helpScroll.setViewportView(helpText);

        helpPanel.add(helpScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 432, 279));

        tabs.addTab("Ayuda", helpPanel);

        mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 459, 333));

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 351, 468, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(1, 1, 468, 396));

        // Sizes the dialog to the preferred size of its absolutely placed content.
        pack();
    }//GEN-END:initComponents

    /**
     * One listener for all buttons and the Y adjust field; each source maps to exactly one
     * handler, and unknown sources are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        if (ev.getSource() == searchButton)
        {
            onSearchClick(ev);
        }
        else if (ev.getSource() == offsetYField)
        {
            onAdjustYEntered(ev);
        }
        else if (ev.getSource() == codeBrowseButton)
        {
            onCodeBrowse(ev);
        }
        else if (ev.getSource() == nameBrowseButton)
        {
            onNameBrowse(ev);
        }
        else if (ev.getSource() == sketchBrowseButton)
        {
            onSketchBrowse(ev);
        }
        else if (ev.getSource() == deleteButton)
        {
            onDeleteClick(ev);
        }
        else if (ev.getSource() == addButton)
        {
            onAddClick(ev);
        }
        else if (ev.getSource() == editButton)
        {
            onEditClick(ev);
        }
        else if (ev.getSource() == saveButton)
        {
            onSaveClick(ev);
        }
        else if (ev.getSource() == cancelButton)
        {
            onCancelClick(ev);
        }
    }
    
    /**
     * Enter in the Y field acts as a save shortcut only in editing modes 3 and 4, where the save
     * button is enabled.
     */
    private void onAdjustYEntered(ActionEvent ev)
    {
        if (saveButton.isEnabled())
        {
            onSaveClick(null);
        }
    }
    
    /**
     * Item events arrive both when a radio is selected and when it is deselected, so each handler
     * checks isSelected before acting.
     */
    @Override
    public void itemStateChanged(ItemEvent ev)
    {
        if (ev.getSource() == driverRadio)
        {
            onDriverSelected(ev);
        }
        else if (ev.getSource() == directRadio)
        {
            onDirectSelected(ev);
        }
    }
    
    /**
     * Switching to direct clears the driver-only settings so no stale font, size or right adjust
     * is saved.
     */
    private void onDirectSelected(ItemEvent ev)
    {
        if (directRadio.isSelected())
        {
            // -- dejo todos los valores default:
            sizeCombo.setSelectedIndex(0);
            fontCombo.setSelectedIndex(0);
            rightAdjustField.setText("");
            
            updateEnabledState();
        }
    }
    
    /**
     * Switching to driver drops both encodings from the record itself, not just from the fields,
     * so a later save in driver mode never carries them.
     */
    private void onDriverSelected(ItemEvent ev)
    {
        if (driverRadio.isSelected())
        {
            // -- vacío las codificaciones:
            printer.cod = null;
            printer.codLibros = null;
            codeField.setText("");
            sketchCodeField.setText("");
            
            // -- dejo valores típicos:
            fontCombo.setSelectedIndex(1);
            // Index 1 of the font combo is "MS Sans Serif" and index 4 of the size combo is "10".
            sizeCombo.setSelectedIndex(4);
            
            updateEnabledState();
        }
    }
    
    /**
     * Opens a selection dialog; when an object is chosen, the record is read again by id so the
     * fields reflect the stored data, and the dialog moves to mode 2.
     */
    private void onSearchClick(ActionEvent ev)
    {
        ClientSelectDialog4 d = new ClientSelectDialog4(this, true);
        if (d.getSelectedClient() == null)
        {
            return;
        }
        
        printer = (Impresora)d.getSelectedClient();
        // The selected object only supplies the id; loadPrinter replaces printer with the freshly
        // read record.
        loadPrinter(printer.id);
        mode = 2;
        updateEnabledState();
    }
    
    private void onEditClick(ActionEvent ev)
    {
        mode = 4;
        updateEnabledState();
    }
    
    /**
     * Lets the user pick the main encoding and writes it straight into printer; nothing is stored
     * until a save.
     */
    private void onCodeBrowse(ActionEvent ev)
    {
        PrinterEncodingDialog d = new PrinterEncodingDialog(this, true);
        if (d.getResult() == null)
        {
            return;
        }
        
        printer.cod = (CodImp)d.getResult();
        codeField.setText(printer.cod.nombre);
        // -- coloco la misma codificación para el esbozo de libros:
        if (printer.codLibros == null || AppContext.bookSketchEnabled == false)
        {
            // When the book-sketch option is off its fields are hidden, so the sketch encoding
            // always follows the main one; when on, it is filled only if still empty.
            printer.codLibros = (CodImp)d.getResult();
            sketchCodeField.setText(printer.codLibros.nombre);
        }
    }
    
    /**
     * Adding is abandoned by reloading a blank record and going back to mode 1; modifying is
     * undone by reading the stored record again, which also discards encodings the browse handlers
     * wrote into printer.
     */
    private void onCancelClick(ActionEvent ev)
    {
        if (mode == 3)
        {
            loadPrinter(-1);
            mode = 1;
        }
        else
        {
            loadPrinter(printer.id);
            mode = 2;
        }
        updateEnabledState();
    }
    
    /**
     * Deletes the shown record after confirmation; on a delete error the record and mode stay as
     * they were.
     */
    private void onDeleteClick(ActionEvent ev)
    {
        // -- preguntar:
        if (!UtilI.confirm(this, "Está seguro de eliminar?"))
        {
            return;
        }
        
        try
        {
            AppContext.DataAccess.deletePrinter(AppContext.Session, printer.id);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        // -- vuelvo a modo consulta:
        loadPrinter(-1);
        mode = 1;
        updateEnabledState();
    }
    
    /**
     * Validates in order (name, then font and size for driver or encoding for direct, then the
     * numeric ranges), stopping at the first failure with a message, and only then copies fields
     * into printer and stores it.
     */
    private void onSaveClick(ActionEvent ev)
    {
        // Run before reading any field so the values read below come from the form.
        UtilI.commitEdits(this);
        
        // -- validación de nombre:
        if (nameField.getText().length() == 0)
        {
            UtilI.showMessage(this, "Debe indicar un Nombre");
            return;
        }
        
        // In driver mode the font and size must be chosen (index 0 is the empty entry); in direct
        // mode an encoding must have been picked or loaded into printer.cod.
        if (driverRadio.isSelected())
        {
            // -- el tipo es requerido:
            if (fontCombo.getSelectedIndex() == 0)
            {
                UtilI.showMessage(this, "Debe indicar el Tipo de la letra.");
                return;
            }
            // -- el porte es requerido:
            if (sizeCombo.getSelectedIndex() == 0)
            {
                UtilI.showMessage(this, "Debe indicar el Porte de la letra.");
                return;
            }
        }
        else if (printer.cod == null)
        {
            UtilI.showMessage(this, "Debe indicar la codificación para la impresora");
            return;
        }
        
        // -- validación de algunos campos:
        if (rightAdjustField.getText().length() != 0
        && Validador.esInt(rightAdjustField.getText(), 1, 300) == false)
        {
            // An empty field is allowed and saved as zero; a non-empty one must pass
            // Validador.esInt for 1 to 300, and X and Y below use -150 to 150 and -200 to 200.
            UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste ext.der.(1 a 300)");
            return;
        }
        if (offsetXField.getText().length() != 0
        && Validador.esInt(offsetXField.getText(), -150, 150) == false)
        {
            UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste X.");
            return;
        }
        if (offsetYField.getText().length() != 0
        && Validador.esInt(offsetYField.getText(), -200, 200) == false)
        {
            UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste Y.");
            return;
        }
        
        // -- transformo de campos a objeto:
        printer.nombre = nameField.getText();
        printer.descripcion = descriptionField.getText();
        
        if (driverRadio.isSelected())
        {
            printer.modoDriver = 1;
            printer.porteLetra = Integer.parseInt(""+sizeCombo.getSelectedItem()); // 09 -> 9
            printer.fuente = ""+fontCombo.getSelectedItem();
            // Driver mode stores no encodings, no form feed flag and keeps the right adjust;
            // direct mode below stores empty font and size and zero right adjust instead.
            printer.cod = null;
            printer.codLibros = null;
            printer.ff = 0;
            printer.ajusteED = readIntField(rightAdjustField);
        }
        else
        {
            printer.modoDriver = 0;
            printer.porteLetra = 0;
            printer.fuente = ""; // empty string
            printer.ajusteED = 0;
            printer.ff = 0;
            if (feedFormRadio.isSelected())
            {
                printer.ff = 1;
            }
        }
        
        // The fields were range-checked above, so the parse in readIntField only sees empty text
        // or an accepted integer.
        printer.ajusteX = readIntField(offsetXField);
        printer.ajusteY = readIntField(offsetYField);
        
        if (mode == 3)
        {
            try
            {
                // The id returned by the insert is kept in printer, so a later save in mode 2 or 4
                // updates this same record.
                printer.id = AppContext.DataAccess.insertPrinter(AppContext.Session, printer);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            // The inserted record is what getResult returns to the caller.
            this.result = printer;
        }
        else
        {
            try
            {
                AppContext.DataAccess.updatePrinter(AppContext.Session, printer);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }
        // -- paso a modo búsqueda:
        mode = 2;
        // After either insert or update the dialog is in mode 2; in the add-and-close mode this
        // call closes the dialog.
        updateEnabledState();
    }
    
    /**
     * Starts adding from a blank record; the blank record defaults to direct mode, so saving needs
     * an encoding unless driver is chosen.
     */
    private void onAddClick(ActionEvent ev)
    {
        loadPrinter(-1);
        mode = 3;
        updateEnabledState();
        
        // Focus goes to the name, the first field validated on save.
        nameField.requestFocus();
    }
    
    /**
     * Lets the user pick an installed printer name through Imprimidor, starting from the current
     * name; a null choice leaves the field unchanged.
     */
    private void onNameBrowse(ActionEvent ev)
    {
        String n = null;
        try
        {
            n = Imprimidor.pickImpresora(this, nameField.getText());
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        
        if (n == null)
        {
            return;
        }
        
        nameField.setText(n);
    }
    
    /**
     * Picks only the book-sketch encoding; unlike onCodeBrowse it never touches the main encoding.
     */
    private void onSketchBrowse(ActionEvent ev)
    {
        PrinterEncodingDialog d = new PrinterEncodingDialog(this, true);
        if (d.getResult() == null)
        {
            return;
        }
        
        printer.codLibros = (CodImp)d.getResult();
        sketchCodeField.setText(printer.codLibros.nombre);
    }
    
    /**
     * An empty field reads as 0, otherwise the text is parsed, for example "-5" gives -5; a
     * non-numeric text would throw, which is why onSaveClick validates first.
     */
    private int readIntField(JTextField f)
    {
        // -- si no se especificó, es cero:
        if (f.getText().length() == 0)
        {
            return 0;
        }
        
        return Integer.parseInt(f.getText());
    }
    
    /**
     * Inverse of readIntField: 0 is shown as empty text and any other value as its decimal form,
     * so 0 and blank are treated as the same setting.
     */
    private void writeIntField(JTextField f, int n)
    {
        if (n == 0)
        {
            f.setText("");
        }
        else
        {
            f.setText(""+n);
        }
    }
    
    /**
     * Null unless this dialog inserted a record; updates and deletes do not set it.
     */
    public Object getResult()
    {
        return this.result;
    }
    
    
//GEN-BEGIN:variables
    private javax.swing.JButton addButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton nameBrowseButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton codeBrowseButton;
    private javax.swing.JButton sketchBrowseButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.ButtonGroup feedGroup;
    private javax.swing.ButtonGroup modeGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton editButton;
    private javax.swing.JComboBox fontCombo;
    private javax.swing.JComboBox sizeCombo;
    private javax.swing.JLabel codeLabel;
    private javax.swing.JLabel fontLabel;
    private javax.swing.JLabel offsetLabel;
    private javax.swing.JLabel commaLabel;
    private javax.swing.JLabel printModeLabel;
    private javax.swing.JLabel unitLabel;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel rightAdjustLabel;
    private javax.swing.JLabel endActionLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel sizeHintLabel;
    private javax.swing.JLabel fontHintLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel helpPanel;
    private javax.swing.JScrollPane helpScroll;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JLabel sketchCodeLabel;
    private javax.swing.JRadioButton feedFormRadio;
    private javax.swing.JRadioButton driverRadio;
    private javax.swing.JRadioButton feedLineRadio;
    private javax.swing.JRadioButton directRadio;
    private javax.swing.JTextField rightAdjustField;
    private javax.swing.JTextField offsetXField;
    private javax.swing.JTextField offsetYField;
    private javax.swing.JTextArea helpText;
    private javax.swing.JTextField codeField;
    private javax.swing.JTextField sketchCodeField;
    private javax.swing.JTextField descriptionField;
    private javax.swing.JTextField nameField;
//GEN-END:variables
}
