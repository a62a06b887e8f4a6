/*
 * Lets the user view and edit commission lists in a Swing dialog. A four-value mode field drives
 * it: 1 nothing selected, 2 viewing, 3 adding, 4 modifying. Each handler changes currentList and
 * mode, then calls updateControls, which sets every button and field from the mode and closes the
 * dialog when closeWhenDone is set and mode is no longer 3. Lists are read, inserted, updated and
 * deleted through AppContext.DataAccess, and rule names come from AppContext.CatalogService. When
 * the user picks a discount rule or a margin rule, the other rule id is set to zero. After a
 * successful save, getResult returns the saved list.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CommissionItem;
import facturacion.ent.CommissionRule;
import facturacion.ent.MarginRule2;
import reutil.UtilI;

/**
 * Handles its own button, Enter-key and window-closing events, so initComponents registers this
 * instance as the listener on each control.
 */
public class CommissionListDialog extends JDialog implements ActionListener, WindowListener {
    
    // 1: sin selección, 2: consultando, 3: agregando, 4: modificando
    private int mode;
    /**
     * The list being shown or edited; in mode 3 it is a fresh CommissionItem, and the rule pickers
     * write their ids straight into it before save copies the name and flag.
     */
    private CommissionItem currentList;
    /**
     * When true the dialog starts in add mode and closes itself as soon as mode leaves 3, that is
     * after a save or a cancel, acting as a popup for adding one list.
     */
    private boolean closeWhenDone;
    /**
     * Set only by a successful save; it stays null if the user cancels or closes without saving,
     * which callers can test through getResult.
     */
    private Object result;

    
    /**
     * Used from a frame: starts with no list selected and does not close after a save.
     */
    public CommissionListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        open(-1, false);
    }
    
    
    /**
     * Used from another dialog; a listId other than -1 opens that list in view mode, while
     * closeWhenDone true switches to add mode instead.
     */
    public CommissionListDialog(JDialog parent, boolean modal, int listId, boolean closeWhenDone) {
        super(parent, modal);
        open(listId, closeWhenDone);
    }
    
    
    /**
     * Components must exist before loadCommissionList fills them, and closeWhenDone must be set
     * before updateControls runs, since that method may dispose the dialog.
     */
    private void open(int listId, boolean closeWhenDone) {
        initComponents();
        this.closeWhenDone = closeWhenDone;
        loadCommissionList(listId);
        // If the fetch failed, currentList is still null from field initialization, so the dialog
        // falls back to mode 1.
        if (listId != -1 && currentList != null)
            mode = 2;
        else
            mode = 1;
        // In close-when-done use, onAdd moves to mode 3 before updateControls runs, which keeps
        // the dialog from disposing itself on open.
        if (closeWhenDone)
            onAdd(null);
        updateControls();
        UtilI.showWindow( this);
    }
    
    
    /**
     * Sets the enabled and editable state of each control from mode; the id tests read currentList
     * only in mode 2, because && stops evaluating once the mode test fails.
     */
    private void updateControls() {
        // In close-when-done use, any mode other than adding hides and disposes the dialog and
        // skips the rest of the method.
        if (closeWhenDone && mode != 3) {
            setVisible(false);
            dispose(); 
            return;
        }
        searchButton.setEnabled(mode == 2 || mode == 1);
        addButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        // Edit and delete need a list that was loaded or saved with a non-zero id.
        editButton.setEnabled(mode == 2 && currentList.id != 0);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2 && currentList.id != 0);
        defaultForNewSellersBox.setEnabled(mode == 3 || mode == 4);
        nameField.setEditable(mode == 3 || mode == 4);
        pickDiscountButton.setEnabled(mode == 3 || mode == 4);
        pickMarginButton.setEnabled(mode == 3 || mode == 4);
        // A clear button is offered only while editing and only for the rule that is set, because
        // the pick handlers leave at most one of the two ids above zero.
        clearDiscountButton.setEnabled((mode == 3 || mode == 4) && 
                                       currentList.discountRuleId > 0);
        clearMarginButton.setEnabled((mode == 3 || mode == 4) && 
                                       currentList.marginRuleId > 0);
    }
    
    /**
     * Fills the form for listId: -1 yields a blank CommissionItem and cleared fields, while any
     * other id is fetched from storage. If the fetch fails, the error is shown and the previous
     * currentList and field contents are kept.
     */
    private void loadCommissionList(int listId) {
        // nueva lista
        if (listId == -1) {            
            currentList = new CommissionItem();
            UtilI.clearFields(this, true);
            defaultForNewSellersBox.setSelected(false);
            return;
        }
        
        // lista existente
        try {
            currentList = AppContext.DataAccess.getCommissionList(AppContext.Session, listId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        nameField.setText(currentList.name);
        defaultForNewSellersBox.setSelected(currentList.defaultForNewSellers == 1);
        // Both rule fields are blanked first so that only the rule the list uses ends up
        // displayed.
        discountField.setText("");
        marginField.setText("");
        try {
            // A non-zero discount rule id takes precedence; otherwise the margin rule name is
            // looked up by marginRuleId.
            if (currentList.discountRuleId != 0) {
                String ruleDescr = AppContext.CatalogService.getDiscountRuleName(AppContext.Session, 
                                                            currentList.discountRuleId);
                discountField.setText(ruleDescr);
            }
            else {
                String ruleDescr = AppContext.CatalogService.getMarginRuleName(AppContext.Session, 
                                                        currentList.marginRuleId);
                marginField.setText(ruleDescr);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
    }

    
    /**
     * Builds the form with absolute pixel positions; every interactive control, including the name
     * field for the Enter key, reports to actionPerformed.
     */
    private void initComponents() {
        ruleGroup = new ButtonGroup();
        formPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        actionPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        ruleLabel = new JLabel();
        discountLabel = new JLabel();
        marginLabel = new JLabel();
        discountField = new JTextField();
        marginField = new JTextField();
        pickDiscountButton = new JButton();
        pickMarginButton = new JButton();
        clearDiscountButton = new JButton();
        clearMarginButton = new JButton();
        defaultForNewSellersBox = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Definición de Listas de Comisiones");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        formPanel.setLayout(new AbsoluteLayout());

        nameLabel.setText("Nombre");
        formPanel.add(nameLabel, new AbsoluteConstraints(45, 36, -1, -1));

        nameField.addActionListener(this);
        formPanel.add(nameField, new AbsoluteConstraints(153, 36, 207, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        actionPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        actionPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        actionPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        actionPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        actionPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        actionPanel.add(cancelButton);

        formPanel.add(actionPanel, new AbsoluteConstraints(0, 207, 522, 36));

        ruleLabel.setText("Regla Comisión por defecto:");
        formPanel.add(ruleLabel, new AbsoluteConstraints(18, 63, -1, -1));

        discountLabel.setText("según Descuento?");
        formPanel.add(discountLabel, new AbsoluteConstraints(45, 90, -1, -1));

        marginLabel.setText("o según Margen?");
        formPanel.add(marginLabel, new AbsoluteConstraints(45, 117, -1, -1));

        // Rule names are read-only text; the rule ids change only through the pick and clear
        // buttons.
        discountField.setEditable(false);
        formPanel.add(discountField, new AbsoluteConstraints(153, 90, 207, -1));

        marginField.setEditable(false);
        formPanel.add(marginField, new AbsoluteConstraints(153, 117, 207, -1));

        pickDiscountButton.setText("...");
        pickDiscountButton.addActionListener(this);
        formPanel.add(pickDiscountButton, new AbsoluteConstraints(360, 90, -1, -1));

        pickMarginButton.setText("...");
        pickMarginButton.addActionListener(this);
        formPanel.add(pickMarginButton, new AbsoluteConstraints(360, 117, -1, -1));

        clearDiscountButton.setText("x");
        clearDiscountButton.addActionListener(this);
        formPanel.add(clearDiscountButton, new AbsoluteConstraints(414, 90, -1, -1));

        clearMarginButton.setText("x");
        clearMarginButton.addActionListener(this);
        formPanel.add(clearMarginButton, new AbsoluteConstraints(414, 117, -1, -1));

        defaultForNewSellersBox.setText("por defecto para Vendedores nuevos");
        formPanel.add(defaultForNewSellersBox, new AbsoluteConstraints(153, 144, -1, -1));

        getContentPane().add(formPanel, new AbsoluteConstraints(0, 0, 522, 252));

        pack();
    }

    
    /**
     * Dispatches by event source to one handler per control.
     */
    public void actionPerformed( ActionEvent e) {
        if (e.getSource() == nameField)
            onNameEntered(e);
        else if (e.getSource() == searchButton)
            onSearch(e);
        else if (e.getSource() == deleteButton)
            onDelete(e);
        else if (e.getSource() == addButton)
            onAdd(e);
        else if (e.getSource() == editButton)
            onModify(e);
        else if (e.getSource() == saveButton)
            onSaveClick(e);
        else if (e.getSource() == cancelButton)
            onCancel(e);
        else if (e.getSource() == pickDiscountButton)
            onPickDiscount(e);
        else if (e.getSource() == pickMarginButton)
            onPickMargin(e);
        else if (e.getSource() == clearDiscountButton)
            onClearDiscount(e);
        else if (e.getSource() == clearMarginButton)
            onClearMargin(e);
    }
    
    
    public void windowActivated(WindowEvent e) { }
    public void windowClosed(WindowEvent e) { }
    /**
     * The close box hides and disposes the dialog; result keeps whatever the last save stored
     * there.
     */
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this)
            closeDialog(e);
    }
    
    public void windowDeactivated(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowOpened(WindowEvent e) { }
    
    
    /**
     * Enter in the name field saves, but save returns at once unless the save button is enabled,
     * which happens only in add or modify mode.
     */
    private void onNameEntered(ActionEvent e) {
        save();
    }
    
    /**
     * The picker is modal, so its constructor returns only after the user chooses or closes it; a
     * null result leaves the current list untouched.
     */
    private void onSearch(ActionEvent e) {
        // mostrar selector de listas
        CommissionListDialog2 picker = new CommissionListDialog2(this, true);
        if (picker.getResult() == null)
            return;
        // Reloads by id from storage rather than using the picked object, so the form shows the
        // stored fields and rule names.
        loadCommissionList(((CommissionItem) picker.getResult()).id);
        mode = 2;
        updateControls();
    }
    
    /**
     * Starts a new unsaved list; a later save sees mode 3 and inserts it.
     */
    private void onAdd(ActionEvent e) {
        loadCommissionList(-1);
        mode = 3;
        updateControls();
        nameField.requestFocus();
    }
    
    /**
     * Edits go straight into currentList, and onCancel undoes them by reloading the list from
     * storage.
     */
    private void onModify(ActionEvent e) {
        mode = 4;
        updateControls();
    }
    
    /**
     * Deletes by id after confirmation. Only on success does the form return to a blank list with
     * nothing selected; a failed delete leaves the list shown in view mode.
     */
    private void onDelete(ActionEvent e)
    {
        if (!UtilI.confirm(this, "Está seguro de eliminarla?"))
            return;
        try {
            AppContext.DataAccess.deleteCommissionList(AppContext.Session, currentList.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadCommissionList(-1);
        mode = 1;
        updateControls();
    }
    
    /**
     * From modify mode the list is reloaded by id, discarding rule picks made since; from add mode
     * the form is reset to a blank list with nothing selected.
     */
    private void onCancel(ActionEvent e) {
        if (mode == 4) {
            loadCommissionList(currentList.id);
            mode = 2;
        } 
        else {
            loadCommissionList( -1);
            mode = 1;
        }
        updateControls();
    }
    
    private void onSaveClick(ActionEvent e) {
        save();
    }
    
    /**
     * The save button and the name field's Enter key both call this. The list needs a name and a
     * discount or margin rule id. Mode 3 inserts the list and stores the returned id, so a later
     * modify updates that same row; mode 4 updates. A failed call keeps the mode so the user can
     * retry. Success sets result and moves to view mode, which in close-when-done use also closes
     * the dialog.
     */
    private void save() {
        if (!saveButton.isEnabled())
            return;
        UtilI.commitEdits(this);
        
        //validaciones basicas
        if (nameField.getText().length() == 0) {
            UtilI.showWarning( this, "Debe indicar un NOMBRE.");
            nameField.requestFocus();
            return;
        }
        if (currentList.discountRuleId == 0 && currentList.marginRuleId == 0) {
            UtilI.showWarning( this, "Debe indicar regla de comisión por defecto.");
            return;
        }
       
        currentList.name = nameField.getText();
        // Stored as an int flag: 1 when the checkbox is ticked, otherwise 0.
        currentList.defaultForNewSellers = 0;
        if (defaultForNewSellersBox.isSelected())
            currentList.defaultForNewSellers = 1;
        
        try {
            if (mode == 3)
                currentList.id = AppContext.DataAccess.insertCommissionList(AppContext.Session, currentList);
            else 
                AppContext.DataAccess.updateCommissionList(AppContext.Session, currentList);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        result = currentList;
        mode = 2;
        updateControls();
    }
    
    
    public Object getResult() {
        return result;
    }
    
    
    private void closeDialog(WindowEvent e) {
        setVisible(false);
        dispose();
    }
    
    
    /**
     * The three-argument picker form is used for discount rules. Picking one zeroes the margin
     * rule id, so the list keeps a single default rule; closing the picker without a choice
     * changes nothing.
     */
    private void onPickDiscount(ActionEvent e) {
        // mostrar selector de reglas de descuento
        SeleccionReglaComisionDialog picker = new SeleccionReglaComisionDialog(this, true, true);
        if (picker.getSelectedValue() == null)
            return;
        CommissionRule rule = (CommissionRule) picker.getSelectedValue();
        currentList.discountRuleId = rule.id;
        currentList.marginRuleId = 0;
        discountField.setText(rule.name);
        marginField.setText("");
        updateControls();
    }

    
    /**
     * Works like onPickDiscount for margin rules: it sets marginRuleId, zeroes discountRuleId and
     * swaps the displayed names.
     */
    private void onPickMargin(ActionEvent e) {
        // mostrar selector de reglas de margen
        SeleccionReglaComisionDialog picker = new SeleccionReglaComisionDialog(this, true);
        if (picker.getSelectedValue() == null)
            return;
        MarginRule2 rule = (MarginRule2) picker.getSelectedValue();
        currentList.marginRuleId = rule.id;
        currentList.discountRuleId = 0;
        marginField.setText(rule.name);
        discountField.setText("");
        updateControls();
    }

    
    /**
     * After clearing, both ids may be zero, and save rejects the list until another rule is
     * picked.
     */
    private void onClearDiscount(ActionEvent e) {
        currentList.discountRuleId = 0;
        discountField.setText("");
        updateControls();
    }

    
    /**
     * Same as onClearDiscount but for the margin rule; the form then shows no margin rule name.
     */
    private void onClearMargin(ActionEvent e) {
        currentList.marginRuleId = 0;
        marginField.setText("");
        updateControls();
    }
    
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton editButton;
    private JButton clearDiscountButton;
    private JButton clearMarginButton;
    private JButton pickDiscountButton;
    private JButton pickMarginButton;
    private ButtonGroup ruleGroup;
    private JCheckBox defaultForNewSellersBox;
    private JLabel nameLabel;
    private JLabel ruleLabel;
    private JLabel discountLabel;
    private JLabel marginLabel;
    private JPanel formPanel;
    private JPanel actionPanel;
    private JTextField nameField;
    private JTextField discountField;
    private JTextField marginField;

}
