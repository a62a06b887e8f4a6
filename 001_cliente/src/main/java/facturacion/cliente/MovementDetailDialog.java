/*
 * Lets a user search, view, add, edit and delete one movement entry, held in a MovementInfo,
 * through a four-state machine. The constructor loads an entry or a blank form, and with a parent
 * category id or readOnly it starts on a new entry instead. Button clicks and Enter in the two
 * value fields reach actionPerformed, which dispatches to handlers that change the state and call
 * refreshState to set which controls are usable. saveMovement validates the form, fills mov,
 * stores it, linking new entries to the parent category, and records it for getResult.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Constants;
import facturacion.ent.MovementInfo;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog listens to its own controls and window, so all handlers share the fields below.
 */
public class MovementDetailDialog extends javax.swing.JDialog implements ActionListener, WindowListener  
{    private static final int ST_NONE = 1;
    private static final int ST_READ = 2;
    private static final int ST_NEW = 3;
    private static final int ST_EDIT = 4;

    /**
     * refreshState enables controls from it, and saveMovement uses it to pick insert-and-link for
     * ST_NEW or update otherwise.
     */
    private int state;
    /**
     * Entry on screen: loaded by loadMovement, filled by saveMovement, and its id used for delete,
     * cancel-reload and update. It stays null if the first fetch fails.
     */
    private MovementInfo mov;
    /**
     * Category that a newly saved entry is linked to; null when no parent id is given or the
     * lookup fails.
     */
    private facturacion.ent.CategoryInfo parentConcept;
    /**
     * When true the dialog only allows entering one new entry and closes once the state leaves
     * ST_NEW.
     */
    private boolean readOnly;
    /**
     * null until the first successful save, then the saved entry.
     */
    private Object result;

    /** Creates the dialog, loading the entry with the given id (-1 for none). */
    public MovementDetailDialog(javax.swing.JDialog parent, boolean modal, int id, int parentConceptId, boolean readOnly) 
    {
        super(parent, modal);
        initComponents();
        this.readOnly = readOnly;
        // loadMovement does not set the state, so it is decided just after.
        loadMovement(id);
        // mov is still null only when the first fetch threw, in which case the form opens in
        // ST_NONE instead of showing nothing as read.
        if (id != -1 && mov != null) state = ST_READ;
        else state = ST_NONE;
        // A lookup error is shown but the dialog still opens, with parentConcept left null.
        if (parentConceptId != -1)
            try { parentConcept = AppContext.DataAccess.findCategory(AppContext.Session, parentConceptId); }
            catch (Exception ex) {UtilI.showError (this, ex); }
        // onAddAction already moves to ST_NEW and refreshes; the lines here repeat that before
        // showing the window.
        if (parentConceptId != -1 || readOnly) 
        {    onAddAction(null);
            state = ST_NEW;
        }
        refreshState();
        UtilI.showWindow(this);
    }

    /**
     * Agregar and Buscar work in ST_NONE and ST_READ, Modificar and Eliminar only in ST_READ, and
     * Guardar, Cancelar and all inputs only in ST_NEW or ST_EDIT.
     */
    private void refreshState ()
    {     if (readOnly && state != ST_NEW)
        {   setVisible(false);
            dispose();
            return;
        }
        addButton.setEnabled ( state == ST_READ || state == ST_NONE );
        cancelButton.setEnabled ( state == ST_NEW || state == ST_EDIT );
        editButton.setEnabled( state == ST_READ );
        saveButton.setEnabled( state == ST_NEW || state == ST_EDIT );
        deleteButton.setEnabled( state == ST_READ );
        searchButton.setEnabled( state == ST_READ || state == ST_NONE);
        activeCheckBox.setEnabled( state == ST_NEW || state == ST_EDIT );
        descriptionField.setEditable( state == ST_NEW || state == ST_EDIT );
        amountField.setEditable( state == ST_NEW || state == ST_EDIT );
        percentField.setEditable( state == ST_NEW || state == ST_EDIT );
        exemptRadio.setEnabled( state == ST_NEW || state == ST_EDIT );
        netRadio.setEnabled( state == ST_NEW || state == ST_EDIT );
        // With Permiso.ok(103) false, add, edit and delete are disabled in every state, while
        // search, save and cancel follow the state alone.
        if (!Permiso.ok(103))
        {   addButton.setEnabled ( false );
            editButton.setEnabled(false);
            deleteButton.setEnabled( false);
        }
    }

    /**
     * id -1 makes a fresh blank entry and clears the form; any other id is fetched and copied into
     * the controls, and a fetch error is shown with mov and the form left unchanged.
     */
    private void loadMovement (int id)
    {   if (id == -1)
        {    mov = new MovementInfo();
            mov.kind = 3;
            // Unchecked for blank entries; onAddAction then checks it for a new one.
            activeCheckBox.setSelected(false);
            netRadio.setSelected(true);
            descriptionField.setText("");
            amountField.setText("");
            percentField.setText("");
            return;
        }
        try {       mov = AppContext.DataAccess.findMovement(AppContext.Session, id);}
        catch (Exception ex)
        {   UtilI.showError(this, ex);
            return;
        }
        // status 0 = active
        activeCheckBox.setSelected( mov.status == 0);
        // vatType 0 = NETO, otherwise EXENTO
        if (mov.vat.vatType == 0) netRadio.setSelected(true);
        else exemptRadio.setSelected(true);
        descriptionField.setText(mov.description);
        // A nonzero amount marks a fixed-amount entry. Otherwise the entry is percentage-based and
        // only the percent field is filled, with the two decimals that saving allows.
        if (mov.ammount.compareTo(new java.math.BigDecimal("0"))!=0)
        {   amountField.setText(""+Util.getCifraConPuntos(mov.ammount, Informe.N_DEC_MIN_VISTOS_PREC));
            percentField.setText("");
        }
        else
        {   amountField.setText("");
            percentField.setText(""+Util.getCifraConPuntos(mov.percent, 2));
        }
    }
    /**
     * Places the controls on absolute layouts: description at left, percent and amount fields with
     * a red "Ó" between them, NETO and EXENTO in one button group, and the six buttons in a row at
     * the bottom.
     */
    private void initComponents () {//GEN-BEGIN:initComponents
        amountField = new JTextField();
        percentField = new JTextField();
        valueLabel = new JLabel();
        percentLabel = new JLabel();
        warningLabel = new JLabel();
        dollarLabel = new JLabel();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        vatLabel = new JLabel();
        netRadio = new JRadioButton();
        exemptRadio = new JRadioButton();
        activeCheckBox = new JCheckBox();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        typeGroup = new ButtonGroup();

        formPanel = new JPanel();

        // windowClosing also hides and disposes, so both paths end the dialog the same way.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Detalles de Movimiento Grúa");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        formPanel.setLayout(new AbsoluteLayout());

        amountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Enter in this field saves through onAmountAction, but only while it is editable.
        amountField.addActionListener(this);

        formPanel.add(amountField, new AbsoluteConstraints(360, 50, 70, -1));

        percentField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        percentField.addActionListener(this);

        formPanel.add(percentField, new AbsoluteConstraints(260, 50, 50, -1));

        valueLabel.setText("Valor en % o en $");
        formPanel.add(valueLabel, new AbsoluteConstraints(260, 30, -1, -1));

        percentLabel.setText("%");
        formPanel.add(percentLabel, new AbsoluteConstraints(310, 50, -1, -1));

        warningLabel.setForeground(new Color(255, 0, 0));
        warningLabel.setText("Ó");
        formPanel.add(warningLabel, new AbsoluteConstraints(330, 50, -1, -1));

        dollarLabel.setText("$");
        formPanel.add(dollarLabel, new AbsoluteConstraints(350, 50, -1, -1));

        descriptionLabel.setText("Descripción");
        formPanel.add(descriptionLabel, new AbsoluteConstraints(20, 30, -1, -1));

        formPanel.add(descriptionField, new AbsoluteConstraints(20, 50, 210, -1));

        vatLabel.setText("Situación frente al IVA :");
        formPanel.add(vatLabel, new AbsoluteConstraints(20, 90, -1, -1));

        typeGroup.add(netRadio);
        netRadio.setSelected(true);
        netRadio.setText("NETO");
        formPanel.add(netRadio, new AbsoluteConstraints(170, 90, -1, -1));

        typeGroup.add(exemptRadio);
        exemptRadio.setText("EXENTO");
        formPanel.add(exemptRadio, new AbsoluteConstraints(170, 120, -1, -1));

        activeCheckBox.setText("Activo");
        formPanel.add(activeCheckBox, new AbsoluteConstraints(477, 9, -1, -1));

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

        formPanel.add(buttonPanel, new AbsoluteConstraints(0, 180, 549, 36));

        getContentPane().add(formPanel, new AbsoluteConstraints(0, 0, 550, 225));

        pack();
    }//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {
        // Routes by comparing the source with each control; unlisted sources are ignored.
        if (e.getSource() == amountField) onAmountAction(e);
        else if (e.getSource() == percentField) onPercentAction(e);
        else if (e.getSource() == searchButton) searchAndLoad(e);
        else if (e.getSource() == deleteButton) onDeleteAction(e);
        else if (e.getSource() == addButton) onAddAction(e);
        else if (e.getSource() == editButton) onEditAction(e);
        else if (e.getSource() == saveButton) onSaveAction(e);
        else if (e.getSource() == cancelButton) onCancelAction(e);
	}

    @Override
    public void windowActivated(java.awt.event.WindowEvent windowEvent) {
    }
    @Override
    public void windowClosed(java.awt.event.WindowEvent windowEvent) {
    }
    @Override
    public void windowClosing(java.awt.event.WindowEvent windowEvent) {
        // Reacts only to this dialog's own window closing.
        if (windowEvent.getSource() == this) closeDialog(windowEvent);
    }
    @Override
    public void windowDeactivated(java.awt.event.WindowEvent windowEvent) {
    }
    @Override
    public void windowDeiconified(java.awt.event.WindowEvent windowEvent) {
    }
    @Override
    public void windowIconified(java.awt.event.WindowEvent windowEvent) {
    }
    @Override
    public void windowOpened(java.awt.event.WindowEvent windowEvent) {
    }

    //<editor-fold desc="Other methods">
    private void searchAndLoad (ActionEvent e)
    {    CraneExpenseSelectDialog sed = new CraneExpenseSelectDialog( this, true);
        // Closing the selector without a choice leaves the form untouched. A chosen entry is
        // loaded and shown in read state.
        if (sed.getSelectedValue() == null) return;
        // A failed fetch leaves mov as the same object, so an unchanged reference means nothing
        // new was loaded and the current state and form are kept.
        MovementInfo prev = mov;
        loadMovement(sed.getSelectedValue().id);
        if (mov == prev) return;
        state = ST_READ;
        refreshState();
    }

    /**
     * Enter in a value field saves only in ST_NEW or ST_EDIT, the only states where the field is
     * editable.
     */
    private void onAmountAction(ActionEvent e)
    {    if (amountField.isEditable()) saveMovement();
    }

    private void onPercentAction(ActionEvent e)
    {    if (percentField.isEditable()) saveMovement();
    }

    /**
     * Starts a blank, active entry in ST_NEW with focus on the description; the constructor calls
     * it with a null event, which is not read.
     */
    private void onAddAction(ActionEvent e)
    {    loadMovement(-1);
        activeCheckBox.setSelected(true);
        state = ST_NEW;
        refreshState();
        descriptionField.requestFocus();
    }

    /**
     * Only changes state; mov keeps its id, so saving updates the same entry.
     */
    private void onEditAction(ActionEvent e)
    {    state = ST_EDIT;
        refreshState();
    }

    /**
     * Needs confirmation; if the delete fails the entry stays shown, otherwise the form resets to
     * ST_NONE.
     */
    private void onDeleteAction(ActionEvent e)
    {    if (!UtilI.confirm(this, "Está SEGURO de eliminarlo?")) return;
        try { AppContext.DataAccess.deleteMovement(AppContext.Session, mov.id); }
        catch (Exception ex) { UtilI.showError (this, ex);  return; }
        loadMovement(-1);
        state = ST_NONE;
        refreshState();
    }

    /**
     * ST_EDIT reloads the stored entry by id to drop edits and returns to ST_READ; ST_NEW discards
     * the blank entry and returns to ST_NONE.
     */
    private void onCancelAction (ActionEvent e)
    {     if (state == ST_EDIT)
        {   loadMovement(mov.id);
            state = ST_READ;
        }
        else
        {   loadMovement(-1);
            state = ST_NONE;
        }
        refreshState();
    }

    private void onSaveAction(ActionEvent e)
    {    saveMovement();
    }

    /**
     * Checks everything before touching mov, so a rejected form leaves mov and the state
     * untouched.
     */
    private void saveMovement()
    {       descriptionField.setText(Util.formatear(descriptionField.getText()));
        // Commas become dots so both decimal marks parse, e.g. "7,5" becomes "7.5" for validation
        // and BigDecimal.
        percentField.setText(percentField.getText().replace(',','.'));
        amountField.setText(amountField.getText().replace(',','.'));
        // The description is checked after Util.formatear has rewritten it.
        if (descriptionField.getText().length() == 0)
        {   UtilI.showWarning(this, "Debe indicar una descripción");
            return;
        }
        // Exactly one value is allowed: both filled is rejected, an amount alone must pass
        // esDouble and esDecimal with Constants.MAX_DECIMALS, and with no amount the percent must
        // be present and pass esPorcentaje with 2 decimals.
        if (amountField.getText().length() != 0)
        {    if (percentField.getText().length() != 0)
            {   UtilI.showWarning(this, "Debe indicar sólo un monto en porcentaje Ó un monto fijo.");
                return;
            }
            if (!reutil.Validador.esDouble( amountField.getText(), 0.0, false) || !reutil.Validador.esDecimal(amountField.getText(), Constants.MAX_DECIMALS))
            {   UtilI.showWarning(this, "Debe indicar un precio. Máximo "+Constants.MAX_DECIMALS+" decimales.");
                return;
            }
        }
        else if (percentField.getText().length() == 0 || !reutil.Validador.esPorcentaje( percentField.getText(), 2, false, true))
        {     UtilI.showWarning(this, "Ingrese un porcentaje de descuento mayor a cero. Máximo 2 decimales.");
            return;
        }
        // Same mapping loadMovement reads: 0 for NETO, 1 for EXENTO.
        if (netRadio.isSelected()) mov.vat.vatType = 0;
        else  mov.vat.vatType = 1;
        // Stored as status 0 when active and 1 when not.
        mov.status = 0;
        if (!activeCheckBox.isSelected()) mov.status = 1;
        mov.description = descriptionField.getText();
        // Zeroing both before parsing the filled one keeps only one value set, e.g. percent "12.5"
        // stores percent 12.5 and ammount 0, which loadMovement relies on to choose the field to
        // show.
        mov.percent = new java.math.BigDecimal("0");
        mov.ammount = new java.math.BigDecimal("0");
        if (amountField.getText().length() != 0)
        {    mov.ammount = new java.math.BigDecimal(amountField.getText());
        }
        else mov.percent = new java.math.BigDecimal(percentField.getText());
        mov.mode = 0;
        mov.type = MovementInfo.TYPE_MOVEMENT;
        // A new entry is inserted and linked to parentConcept, and its returned id is kept in mov
        // so later edits and deletes target it; other states update by id. On error the state
        // stays as it was for a retry.
        try
        {   if (state == ST_NEW) mov.id = AppContext.DataAccess.saveAndLinkMovement(AppContext.Session, mov, parentConcept);
            else AppContext.DataAccess.saveMovement(AppContext.Session, mov);
        }
        catch (Exception ex) { UtilI.showError (this, ex);  return; }
        // Entering ST_READ relocks the form, and in readOnly mode refreshState then closes the
        // dialog.
        result = mov;
        state = ST_READ;
        refreshState();
    }

    /**
     * Returns the most recently saved entry, or null if no save succeeded.
     */
    public Object getResult() { return result; }

    private void closeDialog (java.awt.event.WindowEvent windowEvent)
    {    setVisible(false);
        dispose();
    }

    //</editor-fold>

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addButton;
    private javax.swing.JTextField amountField;
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox activeCheckBox;
    private javax.swing.JLabel vatLabel;
    private javax.swing.JLabel percentLabel;
    private javax.swing.JLabel warningLabel;
    private javax.swing.JLabel valueLabel;
    private javax.swing.JButton editButton;
    /**
     * Groups NETO and EXENTO; netRadio starts selected, so exactly one stays chosen.
     */
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JPanel formPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField descriptionField;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JLabel dollarLabel;
    private javax.swing.JRadioButton exemptRadio;
    private javax.swing.JRadioButton netRadio;
    private javax.swing.JTextField percentField;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton searchButton;

    // Variables declaration - do not modify//GEN-END:variables

}
