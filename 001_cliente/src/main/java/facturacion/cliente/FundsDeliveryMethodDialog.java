/*
 * Maintains one funds delivery method record at a time through a form with four states: 1 no
 * record, 2 record loaded, 3 adding, 4 editing. Every handler changes the shared costCenter entity
 * and the state field, then calls updateButtons, which decides from state alone which buttons and
 * fields are usable. Records are read and written through AppContext.DataAccess with
 * AppContext.Session. Search opens a DeliveryFormDialog and reloads the chosen record by id. When
 * opened with addOnOpen, the dialog starts in add mode and disposes itself as soon as it leaves
 * state 3, leaving any saved entity in result for getResult.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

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
import facturacion.ent.CentroCosto;
import reutil.UtilI;

/**
 * Dialogo para el registro de formas de entrega de fondos
 */
public class FundsDeliveryMethodDialog extends JDialog implements ActionListener, WindowListener {
  
  // 1: sin registro, 2: registro cargado, 3: agregando, 4: modificando
  int state;
  /**
   * Entity behind the form. It is replaced on each load, search or clear, and onSaveButton writes
   * the form values back into it.
   */
  CentroCosto costCenter;
  /**
   * When true, the dialog serves a single add: updateButtons closes it in any state other than 3.
   * Only the JDialog constructor sets it.
   */
  boolean addOnOpen = false;
  /**
   * Last entity that was saved successfully. It stays null if nothing was saved, so a caller can
   * tell a cancelled add from a completed one.
   */
  Object result = null;
  private JButton addButton;
  private JButton searchButton;
  private JButton cancelButton;
  private JButton deleteButton;
  private JButton saveButton;
  private JButton editButton;
  private JCheckBox activeCheckBox;
  private JLabel descriptionLabel;
  private JLabel codeLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JTextField codeField;
  private JTextField descriptionField;

  /** Creates new form FundsDeliveryMethodDialog */
  public FundsDeliveryMethodDialog(JDialog parent, boolean modal, int recordId, boolean addOnOpen) {
    // addOnOpen must be assigned before initialize, because initialize may call onAdd, and
    // updateButtons reads the flag.
    super(parent, modal);
    this.addOnOpen = addOnOpen;
    initialize(recordId);
  }

  public FundsDeliveryMethodDialog(JFrame parent, boolean modal) {
    // The JFrame variant opens empty in state 1, with addOnOpen left false.
    super(parent, modal);
    initialize(-1);
  }

  /**
   * Components must exist before loadRecord writes into them, and state must be set before
   * updateButtons reads it. Any id other than -1 opens in state 2. An id of -1 opens empty in
   * state 1 and, in add-on-open mode, goes straight to state 3 through onAdd.
   */
  private void initialize(int recordId) {
      // Crear componentes en pantalla
      buildUi();
      loadRecord(recordId);
      // Establecer estado
      if( recordId != -1 ) {
        state = 2;
      }
      else {
        state = 1;
        if( addOnOpen ) {
          onAdd(null);
        }
      }
      updateButtons();
      UtilI.showWindow(this);
  }

  private void updateButtons() {
    // En modo agregar directo, el dialogo se cierra al salir del estado de agregar
    if( addOnOpen && state != 3 ) {
      setVisible(false);
      dispose();
      return;
    }
    // States 1 and 2 allow browsing (search and add); states 3 and 4 allow only save, cancel and
    // field editing; edit and delete need a loaded record (state 2).
    searchButton.setEnabled(state == 2 || state == 1);
    addButton.setEnabled(state == 2 || state == 1);
    cancelButton.setEnabled(state == 3 || state == 4);
    editButton.setEnabled(state == 2);
    saveButton.setEnabled(state == 3 || state == 4);
    deleteButton.setEnabled(state == 2);
    activeCheckBox.setEnabled(state == 3 || state == 4);
    codeField.setEditable(state == 3 || state == 4);
    descriptionField.setEditable(state == 3 || state == 4);
  }

  private void loadRecord(int recordId) {
    // Si id == -1 -> nuevo registro
    if( recordId == -1 ) {
      // Clearing replaces the entity with a new CentroCosto, so a later insert does not carry the
      // previous record's id or values.
      costCenter = new CentroCosto();
      activeCheckBox.setSelected(false);
      codeField.setText("");
      descriptionField.setText("");
      return;
    }
    // Obtener registro desde la BD
    try {
      costCenter =
      AppContext.DataAccess.getFundsDeliveryMethod(
        AppContext.Session, recordId);
    }
    catch(Exception ex) {
      // On a failed fetch the error is shown, and both the fields and costCenter keep their
      // previous values.
      UtilI.showError(this, ex);
      return;
    }

    // Mostrar registro
    activeCheckBox.setSelected(costCenter.status == 0);
    descriptionField.setText(costCenter.description);
    codeField.setText(costCenter.code);
  }

  private void buildUi() {
    mainPanel = new JPanel();
    descriptionLabel = new JLabel();
    descriptionField = new JTextField();
    codeLabel = new JLabel();
    codeField = new JTextField();
    buttonPanel = new JPanel();
    searchButton = new JButton();
    deleteButton = new JButton();
    addButton = new JButton();
    editButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    activeCheckBox = new JCheckBox();

    // Configuración general del Dialog
    getContentPane().setLayout(new AbsoluteLayout());
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Mantenci\u00f3n de Formas de Entrega de Fondos");
    addWindowListener(this);

    // Configuracion mainPanel
    mainPanel.setLayout(new AbsoluteLayout());

    descriptionLabel.setText("Descripci\u00f3n");
    // AbsoluteConstraints take x, y, width and height; -1 keeps the component's preferred size.
    mainPanel.add(descriptionLabel,
      new AbsoluteConstraints(27, 36, -1, -1));

    descriptionField.addActionListener(this);
    mainPanel.add(descriptionField,
      new AbsoluteConstraints(108, 36, 351, -1));

    codeLabel.setText("C\u00f3digo");
    mainPanel.add(codeLabel,
      new AbsoluteConstraints(27, 63, -1, -1));

    codeField.addActionListener(this);
    mainPanel.add(codeField,
      new AbsoluteConstraints(108, 63, 90, -1));

    // FlowLayout(1, 8, 5) centres the buttons with 8 px horizontal and 5 px vertical gaps.
    buttonPanel.setLayout(new FlowLayout(1, 8, 5));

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

    mainPanel.add(buttonPanel,
      new AbsoluteConstraints(0, 108, 504, 36));

    activeCheckBox.setText("Activa");
    mainPanel.add(activeCheckBox,
      new AbsoluteConstraints(432, 9, -1, -1));

    // Agregar mainPanel en el Dialog
    getContentPane().add(mainPanel,
      new AbsoluteConstraints(0, 0, 504, 150));
    pack();
  }
  
  /**
   * Manejador general de los eventos
   * @param evt
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    // Dispatches by event source; Enter in either text field arrives here as an action event.
    if(evt.getSource() == descriptionField){
      onDescriptionAction(evt);
    }
    else if(evt.getSource() == codeField){
      onCodeAction(evt);
    }
    else if(evt.getSource() == searchButton){
      onSearch(evt);
    }
    else if(evt.getSource() == deleteButton){
      onDelete(evt);
    }
    else if(evt.getSource() == addButton){
      onAdd(evt);
    }
    else if(evt.getSource() == editButton){
      onEdit(evt);
    }
    else if(evt.getSource() == saveButton){
      onSaveButton(evt);
    }
    else if(evt.getSource() == cancelButton){
      onCancel(evt);
    }
  }
  
  @Override
  public void windowActivated(WindowEvent evt){}

  @Override
  public void windowClosed(WindowEvent evt){}

  @Override
  public void windowClosing(WindowEvent evt){
    if( evt.getSource() == this ) {
      closeDialog(evt);
    }
  }

  @Override
  public void windowDeactivated(WindowEvent evt) {}

  @Override
  public void windowDeiconified(WindowEvent evt) {}

  @Override
  public void windowIconified(WindowEvent evt) {}

  @Override
  public void windowOpened(WindowEvent evt) {}

  private void onCodeAction(ActionEvent evt){
    // Enter saves only while adding or editing, judged by whether the save button is currently
    // enabled.
    if(saveButton.isEnabled()){
      onSaveButton(null);
    }
  }

  private void onDescriptionAction(ActionEvent evt){
    if(saveButton.isEnabled()){
      onSaveButton(null);
    }
  }

  private void onSearch(ActionEvent evt){
    // The search dialog is opened modal. A null selection leaves the form unchanged; otherwise the
    // chosen record is fetched again by its id.
    DeliveryFormDialog dialog = new DeliveryFormDialog(this, true);
    if( dialog.getSelected() == null ) {
      return;
    }
    costCenter = (CentroCosto) dialog.getSelected();
    loadRecord(costCenter.id);
    state = 2;
    updateButtons();
  }

  private void onAdd(ActionEvent evt){
    loadRecord(-1);
    // A new record defaults to active, overriding the unchecked box that loadRecord(-1) leaves.
    activeCheckBox.setSelected(true);
    state = 3;
    updateButtons();
    descriptionField.requestFocus();
  }

  private void onEdit(ActionEvent evt){
    state = 4;
    updateButtons();
  }

  private void onDelete(ActionEvent evt){
    // Nothing is deleted unless the user confirms. A failed delete keeps the record shown and
    // stays in state 2.
    if( !UtilI.confirm(this,"Est\u00e1 seguro de eliminarla?")) {
      return;
    }

    try {
      AppContext.DataAccess.deleteFundsDeliveryMethod(
        AppContext.Session, costCenter.id);
    }
    catch( Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    loadRecord(-1);
    state = 1;
    updateButtons();
  }

  private void onCancel(ActionEvent evt){
    // Cancelling an edit reloads the stored record by id to discard unsaved field changes;
    // cancelling an add clears the form back to state 1.
    if(state == 4) {
      loadRecord(costCenter.id);
      state = 2;
    }
    else {
      loadRecord(-1);
      state = 1;
    }
    updateButtons();
  }

  private void onSaveButton(ActionEvent evt){
    // Validation stops at the first field for which UtilI.warnIfEmpty returns true, before
    // anything is copied into costCenter.
    UtilI.commitEdits(this);
    // Validar
    if( UtilI.warnIfEmpty(this,descriptionField,
      "Debe indicar una descripci\u00f3n") ) {
      return;
    }

    if( UtilI.warnIfEmpty(this,codeField,
      "Debe indicar un c\u00f3digo") ) {
      return;
    }

    costCenter.description = descriptionField.getText();
    costCenter.code = codeField.getText();
    // Activo por defecto
    costCenter.status = 0;
    if(!activeCheckBox.isSelected()){
      costCenter.status = 1;
    }

    // Guardar
    try {
      // Only state 3 inserts, and the returned id is kept so that a later edit or delete targets
      // the new row; state 4 updates the existing id.
      if(state == 3){
        costCenter.id =
        AppContext.DataAccess.insertFundsDeliveryMethod(
          AppContext.Session, costCenter);
      }
      else {
        AppContext.DataAccess.updateFundsDeliveryMethod(
          AppContext.Session, costCenter);
      }
    }
    catch(Exception ex){
      // On failure the state stays 3 or 4, so the user can correct the values and save again.
      UtilI.showError(this, ex);
      return;
    }
    // result is set before updateButtons, because in add-on-open mode updateButtons closes the
    // dialog right after.
    result = costCenter;

    // Hecho!
    state = 2;
    updateButtons();
  }

  /**
   * Obtención de un registro desde el resultado
   * @return Object
   */
  public Object getResult() {
    return result;
  }

  /**
   * Hides and releases the window; result is kept and stays readable through getResult.
   */
  private void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }
}
