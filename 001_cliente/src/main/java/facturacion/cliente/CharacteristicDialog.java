/*
 * A Swing dialog for finding, creating, editing and deleting a product characteristic and managing
 * its list of alternative values, with every read and write going through AppContext.DataAccess
 * with AppContext.Session. The mode field holds the dialog state: each handler sets it and then
 * calls refreshButtons, which enables or disables every control for that mode. The values list
 * lives in an Informe model that reloadValues fetches by the characteristic's id and
 * refreshValuesTable pushes into the table. Each value operation (add simple or compound, rename
 * by double-click, Delete key, reorder, reassign) writes to the store first, then reloads and
 * refreshes. In single-edit mode the dialog closes itself as soon as mode leaves 3.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.AlternativeValue;
import facturacion.ent.Characteristic;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own listener for action, key, mouse and window events, and each callback
 * routes to a handler by comparing the event source.
 */
public class CharacteristicDialog extends javax.swing.JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {

    /**
     * Only refreshButtons reads this. onSave also uses it: mode 3 inserts a new record and any
     * other mode updates the existing one.
     */
    private int mode; // 1: nada, 2: seleccionado listo para modificar, 3: nueva, 4: editando
    /**
     * Record currently shown. Whenever nothing is loaded it is a fresh empty Characteristic. Its
     * id keys every value query and update.
     */
    private Characteristic characteristic;
    /**
     * Only the JDialog constructor sets this; the JFrame constructor leaves it false.
     */
    private boolean singleEdit = false; // single edit indica que el dialogo solo sirve para agregar una caracteristica y se cierra al terminar
    /**
     * Set only after a successful save and returned by getResult, so it stays null if the dialog
     * closes without saving.
     */
    private Object result = null;
    /**
     * Each row also carries the extra ints "id", "nItem" and "esCompuesto", which the value
     * handlers and refreshButtons read by row index.
     */
    private reutil.Informe valuesModel; // para tabla alternativas de valores existentes

    /**
     * Opened from another dialog. An id of -1 starts with an empty form; any other id loads that
     * characteristic.
     */
    public CharacteristicDialog (JDialog dialog, boolean modal, int id, boolean singleEdit) {
        super(dialog,modal);
        this.singleEdit = singleEdit;
        initialize(id);
    }

    /**
     * Opened from a frame. It always starts empty, and singleEdit keeps its default of false.
     */
    public CharacteristicDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    /**
     * buildUi must run first because loadCharacteristic writes into the widgets. The selection
     * listener is attached before loading, so the table fill can trigger refreshButtons.
     */
    private void initialize (int id) {
        buildUi();
        valuesTable.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
        boolean loaded = loadCharacteristic(id);
        // A successful load of a real id enters mode 2. A failed load falls back to a blank form
        // in mode 1.
        if (id != -1 && loaded)
            mode = 2;
        else if (id != -1) {
            loadCharacteristic(-1);
            mode = 1;
        }
        else {
            mode = 1;
            // This is the only path where single-edit starts in new mode (3), which refreshButtons
            // needs in order to keep the dialog open.
            if (singleEdit) onAdd((ActionEvent) null);
        }
        refreshButtons();
        // Shown after refreshButtons so the first paint reflects the final mode.
        UtilI.showWindow(this);
    }

    /**
     * Also called by TableSelectionListener on every settled selection change. Mode 1 allows
     * search and add. Mode 2 adds edit, delete and the value tools. Modes 3 and 4 allow only field
     * editing, save and cancel.
     */
    final void refreshButtons () { // habilitar o deshabilitar botones
        // In single-edit mode, a save (mode 2) or cancel (mode 1) closes the dialog. The return
        // keeps the rest of the method from touching a disposed window.
        if (singleEdit && mode!=3) {this.setVisible(false); this.dispose(); return;} // cerrar dialogo si es dialogo single edit y se termino operacion
        // This follows the radio selection as of this call; changing the radio alone does not
        // rerun the method.
        valuesTab.setVisible(!yesNoRadio.isSelected());
        searchButton.setEnabled(mode==2 || mode==1);
        addButton.setEnabled(mode==2 || mode==1);
        cancelButton.setEnabled(mode==3 || mode==4);
        editButton.setEnabled(mode==2);
        saveButton.setEnabled(mode==3 || mode==4);
        deleteButton.setEnabled(mode==2);
        activeCheckBox.setEnabled(mode==3 || mode==4);
        codeField.setEditable(mode==3 || mode==4);
        nameField.setEditable(mode==3 || mode==4);
        yesNoRadio.setEnabled(mode==3 || mode==4);
        singleChoiceRadio.setEnabled(mode==3 || mode==4);
        multiChoiceRadio.setEnabled(mode==3 || mode==4);
        freeChoiceRadio.setEnabled(mode==3 || mode==4);
        // Value tools need a loaded record (mode 2) whose type has a list, so the yes/no type 1
        // excludes them. Short-circuiting means valueType is read only in mode 2.
        simpleButton.setEnabled(mode==2 && characteristic.valueType!=1);
        compoundButton.setEnabled(mode==2 && characteristic.valueType!=1);
        // Reordering needs at least two rows; for example, one value leaves the item disabled.
        reorderItem.setEnabled(mode==2 && valuesModel.size()>=2 && characteristic.valueType!=1);
        int selrow = valuesTable.getSelectedRow();
        // A selected row is tested first so getExtraInt never receives -1. Only rows flagged
        // esCompuesto=1 can be reassigned.
        reassignItem.setEnabled(mode==2 && selrow!=-1 && valuesModel.getExtraInt(selrow, "esCompuesto")==1 && characteristic.valueType!=1);
    }

    /**
     * Fills characteristic and the form but leaves mode to the caller, except after a failed
     * values load, where it resets to mode 1 itself. Returns false on any fetch failure.
     */
    private boolean loadCharacteristic (int id) {
        if (id==-1) {
            characteristic = new Characteristic();
            activeCheckBox.setSelected(false);
            codeField.setText("");
            nameField.setText("");
            typeGroup.clearSelection();
            // Nulling the model makes refreshValuesTable substitute an empty titled model, which
            // clears the table.
            valuesModel = null;
            refreshValuesTable();
            return true;
        }
        try {
            characteristic = AppContext.DataAccess.getCharacteristic(AppContext.Session, id);
        }
        catch (Exception ex) {
            UtilI.showError (this, ex);
            return false;
        }
        // By this point characteristic has already been replaced, so a failed values load clears
        // everything rather than showing a record with a stale list.
        if (!reloadValues()) {
            loadCharacteristic(-1);
            mode = 1;
            refreshButtons();
            return false;
        }
        // Stored inactive=0 means the box is checked; onSave writes the inverse back.
        activeCheckBox.setSelected(characteristic.inactive==0);
        codeField.setText(characteristic.code);
        nameField.setText(characteristic.name);
        // Types 1 to 3 map to their radios; any other value, not only 4, selects the free-choice
        // radio.
        if (characteristic.valueType==1) yesNoRadio.setSelected(true);
        else if (characteristic.valueType==2) singleChoiceRadio.setSelected(true);
        else if (characteristic.valueType==3) multiChoiceRadio.setSelected(true);
        else freeChoiceRadio.setSelected(true);
        return true;
    }

    /**
     * Creates and positions all widgets with absolute coordinates and registers this dialog as the
     * listener for buttons, menu items, the name field, the table, the "..." button and the
     * window.
     */
    private void buildUi() {
        typeGroup = new javax.swing.ButtonGroup();
        popupMenu = new javax.swing.JPopupMenu();
        reorderItem = new javax.swing.JMenuItem();
        reassignItem = new javax.swing.JMenuItem();
        contentPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        mainTab = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        activeCheckBox = new javax.swing.JCheckBox();
        codeLabel = new javax.swing.JLabel();
        codeField = new javax.swing.JTextField();
        typeLabel = new javax.swing.JLabel();
        abbreviationLabel = new javax.swing.JLabel();
        possibleLabel = new javax.swing.JLabel();
        yesNoRadio = new javax.swing.JRadioButton();
        singleChoiceRadio = new javax.swing.JRadioButton();
        multiChoiceRadio = new javax.swing.JRadioButton();
        rangeLabel = new javax.swing.JLabel();
        freeChoiceRadio = new javax.swing.JRadioButton();
        noRangeLabel = new javax.swing.JLabel();
        valuesTab = new javax.swing.JPanel();
        tablePanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        valuesTable = new javax.swing.JTable();
        addPanel = new javax.swing.JPanel();
        addValueLabel = new javax.swing.JLabel();
        simpleButton = new javax.swing.JButton();
        compoundButton = new javax.swing.JButton();
        moreButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();
        hintLabel2 = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        reorderItem.setText("reordenar");
        reorderItem.addActionListener(this);

        popupMenu.add(reorderItem);

        reassignItem.setText("reasignar valores que representa");
        reassignItem.addActionListener(this);

        popupMenu.add(reassignItem);

        // The window disposes itself on close, and windowClosing also routes to closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Características Posibles con que pueden contar Productos");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameLabel.setText("Nombre");
        mainTab.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        nameField.addActionListener(this);

        mainTab.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 333, -1));

        activeCheckBox.setText("Activa");
        mainTab.add(activeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 9, -1, -1));

        codeLabel.setText("Código");
        mainTab.add(codeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));
        mainTab.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 81, -1));

        typeLabel.setText("Tipo Valores");
        mainTab.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        abbreviationLabel.setText("(o abreviación)");
        mainTab.add(abbreviationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 36, -1, -1));

        possibleLabel.setText("Posibles");
        mainTab.add(possibleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

        typeGroup.add(yesNoRadio);
        yesNoRadio.setText("1.- Sólo toma valores \"Sí\" o \"No\", \"Con\" o \"Sin\"(accesorio etc.)");
        mainTab.add(yesNoRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, -1, -1));

        typeGroup.add(singleChoiceRadio);
        singleChoiceRadio.setText("2.- Puede tomar sólo 1 valor de una lista de alternativas");
        mainTab.add(singleChoiceRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, -1, -1));

        typeGroup.add(multiChoiceRadio);
        multiChoiceRadio.setText("3.- Puede tomar 1 o más valores de una lista de alternativas");
        mainTab.add(multiChoiceRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 144, -1, -1));

        rangeLabel.setText("que forman siempre un rango y se puede mostrar así: desde-hasta");
        mainTab.add(rangeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 171, -1, -1));

        typeGroup.add(freeChoiceRadio);
        freeChoiceRadio.setText("4.- Puede tomar 1 o más valores de una lista de alternativas");
        mainTab.add(freeChoiceRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 189, -1, -1));

        noRangeLabel.setText("y podría no ser un rango o no poder desplegarse así");
        mainTab.add(noRangeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 216, -1, -1));

        tabbedPane.addTab("Datos Principales", mainTab);

        valuesTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        tablePanel.setLayout(new java.awt.BorderLayout());

        // This placeholder 4x4 model is replaced when refreshValuesTable first runs.
        valuesTable.setModel(new javax.swing.table.DefaultTableModel(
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
        valuesTable.addMouseListener(this);
        valuesTable.addKeyListener(this);

        tableScroll.setViewportView(valuesTable);

        tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        addValueLabel.setText("Agregar Valor:");
        addPanel.add(addValueLabel);

        simpleButton.setText("Simple");
        simpleButton.addActionListener(this);

        addPanel.add(simpleButton);

        compoundButton.setText("Compuesto");
        compoundButton.addActionListener(this);

        addPanel.add(compoundButton);

        moreButton.setText("...");
        // A mouse listener rather than an action listener, so the popup can open at the press
        // coordinates.
        moreButton.addMouseListener(this);

        addPanel.add(moreButton);

        tablePanel.add(addPanel, java.awt.BorderLayout.SOUTH);

        valuesTab.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, 441, 216));

        hintLabel.setText("Al agregar se insertará el valor en la fila que ud tenga seleccionada,");
        valuesTab.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

        hintLabel2.setText("o al final si no hay selección.");
        valuesTab.add(hintLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 279, -1, -1));

        tabbedPane.addTab("Lista Valores Alternativos", valuesTab);

        contentPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 531, 333));

        searchButton.setText("Buscar");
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

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 342, 531, 36));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, 387));

        pack();
    }

    /**
     * Exactly one branch runs per event. Sources not listed are ignored.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource()==nameField) onNameEntered(evt);
        else if (evt.getSource()==simpleButton) onAddSimple(evt);
        else if (evt.getSource()==compoundButton) onAddCompound(evt);
        else if (evt.getSource()==searchButton) onSearch(evt);
        else if (evt.getSource()==deleteButton) onDelete(evt);
        else if (evt.getSource()==addButton) onAdd(evt);
        else if (evt.getSource()==editButton) onEdit(evt);
        else if (evt.getSource()==saveButton) onSave(evt);
        else if (evt.getSource()==cancelButton) onCancel(evt);
        else if (evt.getSource()==reorderItem) onReorder(evt);
        else if (evt.getSource()==reassignItem) onReassign(evt);
    }
    /**
     * Every key press on the table goes to onDeleteKey, which filters for the Delete key itself.
     */
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource()==valuesTable) onDeleteKey(evt);
    }
    public void keyReleased(KeyEvent evt) {
    }
    public void keyTyped(KeyEvent evt) {
    }
    public void mouseClicked(MouseEvent evt) {
        // Every click is forwarded; the handler filters for double-clicks.
        if (evt.getSource()==valuesTable) onTableDoubleClick(evt);
    }
    public void mouseEntered(MouseEvent evt) {
    }
    public void mouseExited(MouseEvent evt) {
    }
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource()==moreButton) showPopup (evt);
    }
    public void mouseReleased(MouseEvent evt) {
    }
    public void windowActivated(WindowEvent evt) {
    }
    public void windowClosed(WindowEvent evt) {
    }
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource()==this) closeDialog(evt);
    }
    public void windowDeactivated(WindowEvent evt) {
    }
    public void windowDeiconified(WindowEvent evt) {
    }
    public void windowIconified(WindowEvent evt) {
    }
    public void windowOpened(WindowEvent evt) {
    }

    /**
     * Enter in the name field saves only while save is enabled, i.e. in modes 3 or 4.
     */
    private void onNameEntered(ActionEvent evt) {
        if (saveButton.isEnabled()) onSave((ActionEvent) null);
    }
    /**
     * Opens the modal search dialog; a selected id of -1 means the user picked nothing. If loading
     * fails, mode is not set to 2.
     */
    private void onSearch(ActionEvent evt) {
        CharacteristicDialog2 dialog = new CharacteristicDialog2(this, true);
        if (dialog.getSelectedId()==-1) return;
        if (!loadCharacteristic(dialog.getSelectedId())) return;
        mode=2;
        refreshButtons();
    }
    /**
     * New records default to active, and focus goes to the code field because it is validated
     * first on save.
     */
    private void onAdd(ActionEvent evt) {
        loadCharacteristic(-1);
        activeCheckBox.setSelected(true);
        mode=3;
        refreshButtons();
        codeField.requestFocus();
    }
    /**
     * Only the mode changes; the fields keep the loaded values and simply become editable.
     */
    private void onEdit(ActionEvent evt) {
        mode=4;
        refreshButtons();
    }
    /**
     * Requires confirmation. If the store rejects the delete, the record stays loaded in mode 2.
     */
    private void onDelete(ActionEvent evt) {
        if (!UtilI.confirm(this,"ESTÁ SEGURO de eliminarla?")) return;
        try { AppContext.DataAccess.deleteCharacteristic(AppContext.Session, characteristic.id);}
        catch (Exception ex) {UtilI.showError(this,ex); return;}
        loadCharacteristic(-1);
        mode=1;
        refreshButtons();
    }
    /**
     * Cancelling an edit (mode 4) reloads the stored record, discarding changes; if that reload
     * fails, the method returns without refreshing. Cancelling a new record clears to mode 1. In
     * single-edit, mode 1 closes the dialog.
     */
    private void onCancel(ActionEvent evt) {
        if (mode==4) {if (!loadCharacteristic(characteristic.id)) return; mode=2;}
        else {loadCharacteristic(-1); mode=1;}
        refreshButtons();
    }
    private void onSave(ActionEvent evt) {
        // Called before any field is read.
        UtilI.commitEdits(this);
        // Validation runs in order (code, then name, then type), and the first failure returns
        // with mode unchanged. For example, code "AB" with a blank name stops at the name check.
        if (codeField.getText().length()==0) {
            UtilI.showMessage(this,"Debe indicar un CÓDIGO para la característica");
            codeField.requestFocus();
            return;
        }
        if (UtilI.warnIfEmpty(this,nameField, "Debe indicar un NOMBRE")) return;
        if (yesNoRadio.isSelected()) characteristic.valueType = 1;
        else if (singleChoiceRadio.isSelected()) characteristic.valueType = 2;
        else if (multiChoiceRadio.isSelected()) characteristic.valueType = 3;
        else if (freeChoiceRadio.isSelected()) characteristic.valueType = 4;
        else {
            UtilI.showMessage(this, "Por favor indique tipo de selección de valores");
            return;
        }
        characteristic.inactive = activeCheckBox.isSelected()? 0:1;
        characteristic.code = codeField.getText();
        characteristic.name = nameField.getText();
        try {
            // An insert stores the returned id so later value operations and a mode-4 cancel use
            // it. Any failure keeps mode 3 or 4 so the user can retry.
            if (mode==3) characteristic.id = AppContext.DataAccess.insertCharacteristic(AppContext.Session, characteristic);
            else AppContext.DataAccess.updateCharacteristic(AppContext.Session, characteristic);
        }
        catch (Exception ex) {UtilI.showError(this,ex); return;}
        // Switching to mode 2 here is what makes a single-edit dialog close in refreshButtons.
        result = characteristic;
        mode = 2;
        refreshButtons();
    }
    public Object getResult () {
        return result;
    }
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    /**
     * The new value takes the selected row's nItem as its position, or 0 when nothing is selected.
     * Only a null reply counts as cancel, so an empty string is still inserted.
     */
    private void onAddSimple (ActionEvent evt) {
        // crear y agregar
        int row = valuesTable.getSelectedRow();
        int nItem = 0;
        if (row != -1) nItem = valuesModel.getExtraInt(row, "nItem");
        java.lang.String value = UtilI.askText(this, "Valor de Alternativa?");
        if (value==null) return;
        AlternativeValue alternativeValue = new AlternativeValue();
        alternativeValue.value = value;
        alternativeValue.characteristicId = characteristic.id; // charId
        alternativeValue.itemNumber = nItem;
        try {AppContext.DataAccess.insertAlternativeValue(AppContext.Session, alternativeValue);}
        catch (Exception ex) {UtilI.showError(this, ex); return;}
        reloadValues();
        refreshButtons();
    }
    /**
     * Deletes immediately, without confirmation, and only in mode 2, with a row selected and the
     * Delete key pressed.
     */
    private void onDeleteKey (KeyEvent evt) {
        if (mode!=2) return;
        int row = valuesTable.getSelectedRow();
        if (row==-1 || evt.getKeyCode()!=KeyEvent.VK_DELETE) return;
        int id = valuesModel.getExtraInt(row, "id");
        try {AppContext.DataAccess.deleteAlternativeValue(AppContext.Session, id);}
        catch (Exception ex) {UtilI.showError(this, ex); return;}
            reloadValues();
            refreshButtons();
    }
    /**
     * Same as onAddSimple, but it then asks which values the new one represents, starting with
     * nothing preselected. If that dialog returns -1, nothing is inserted.
     */
    private void onAddCompound (ActionEvent evt) {
        // crear
        int row = valuesTable.getSelectedRow();
        int nItem = 0;
        if (row != -1) nItem = valuesModel.getExtraInt(row, "nItem");
        java.lang.String value = UtilI.askText(this, "Valor de Alternativa?");
        if (value==null) return;
        AlternativeValue alternativeValue = new AlternativeValue();
        alternativeValue.value = value;
        alternativeValue.characteristicId = characteristic.id; // charId
        alternativeValue.itemNumber = nItem;
        // identificar caracteristicas secundarias
        ValorCaracteristicaDialog dlg = new ValorCaracteristicaDialog (this, true, characteristic.id, true, new int[0]);
        if (dlg.getIdSeleccionado()==-1) return;
        alternativeValue.representedIds = dlg.getIdsSeleccionados();
        // agregar
        try {AppContext.DataAccess.insertAlternativeValue(AppContext.Session, alternativeValue);}
        catch (Exception ex) {UtilI.showError(this, ex); return;}
        reloadValues();
        refreshButtons();
    }
    /**
     * The popup opens at the press point relative to the "..." button.
     */
    private void showPopup (MouseEvent evt) {
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }
    /**
     * Renames the value by its row id. The prompt is prefilled with column 0's text, and a null or
     * empty reply aborts.
     */
    private void onTableDoubleClick (MouseEvent evt) {
        int row = valuesTable.getSelectedRow();
        if (row==-1 || evt.getClickCount()!=2) return;
        int id = valuesModel.getExtraInt(row, "id");
        String  nuevoValor = UtilI.askText(this,"Glosa/Valor?","" + valuesModel.get(row, 0));
        if (nuevoValor==null || nuevoValor.length() == 0) return;
        try {AppContext.DataAccess.updateAlternativeValueText(AppContext.Session, characteristic.id, id, nuevoValor);}
        catch (Exception ex) {UtilI.showError(this, ex); return;}
        reloadValues();
        refreshButtons();
    }
    /**
     * Non-compound rows (esCompuesto=0) are ignored. The stored represented ids are fetched first
     * so the picker opens with them preselected.
     */
    private void onReassign (ActionEvent evt) {
        int row = valuesTable.getSelectedRow();
        if (row==-1 || valuesModel.getExtraInt(row, "esCompuesto")==0) return;
        int id = valuesModel.getExtraInt(row, "id");
        AlternativeValue alternativeValue;
        // obtener alternativa
        try {alternativeValue = AppContext.DataAccess.getAlternativeValue(AppContext.Session, id);}
        catch (Exception ex) {UtilI.showError(this, ex); return;}
        // seleccionar los valores que esta alternativa representa
        ValorCaracteristicaDialog dlg = new ValorCaracteristicaDialog(this, true, characteristic.id, true, alternativeValue.representedIds);
        if (dlg.getIdSeleccionado()==-1) return;
        // asignar grupo de valores
        try {AppContext.DataAccess.setRepresentedValues(AppContext.Session, characteristic.id, alternativeValue.id, dlg.getIdsSeleccionados());}
        catch (Exception ex) {UtilI.showError(this, ex); return;}
        reloadValues();
        refreshButtons();
    }
    /**
     * The reorder dialog receives the current model. The list is reloaded afterwards whatever the
     * user did there.
     */
    private void onReorder (ActionEvent evt) {
        new ReorderDialog(this, true, characteristic.id, valuesModel);
        reloadValues();
        refreshButtons();
    }
    /**
     * Replaces the model from the store using characteristic.id. On failure the old model and
     * table stay as they were and false is returned.
     */
    private boolean reloadValues () {
        try {valuesModel = AppContext.DataAccess.getAlternativeValues(AppContext.Session, characteristic.id);}
        catch (Exception ex) {UtilI.showError(this, ex); return false;}
        refreshValuesTable();
        return true;
    }
    private void refreshValuesTable() {
        // The percentages split the table width 30/70 across the value column and the
        // represented-values column.
        int[] widthPercents = {30,70};
        // fillTable always receives a titled model, even when the form has just been cleared.
        if (valuesModel==null) {
            valuesModel = new Informe ();
            valuesModel.setTitulosColumnas(new String[]{"Valor", "Valores que representa"});
        }
        UtilI.fillTable(valuesTable, widthPercents, valuesModel);
    }

    private javax.swing.JCheckBox activeCheckBox;
    private javax.swing.JButton addButton;
    private javax.swing.JPanel addPanel;
    private javax.swing.JLabel addValueLabel;
    private javax.swing.JLabel abbreviationLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField codeField;
    private javax.swing.JLabel codeLabel;
    private javax.swing.JButton compoundButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton simpleButton;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JLabel hintLabel2;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel mainTab;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JButton moreButton;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel noRangeLabel;
    private javax.swing.JLabel possibleLabel;
    private javax.swing.JLabel rangeLabel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTable valuesTable;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JMenuItem reassignItem;
    private javax.swing.JMenuItem reorderItem;
    private javax.swing.JPanel valuesTab;
    /**
     * The group keeps the four type radios mutually exclusive; clearSelection leaves none
     * selected.
     */
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JRadioButton yesNoRadio;
    private javax.swing.JRadioButton singleChoiceRadio;
    private javax.swing.JRadioButton multiChoiceRadio;
    private javax.swing.JRadioButton freeChoiceRadio;
}
