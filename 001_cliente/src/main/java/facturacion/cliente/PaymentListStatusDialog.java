/*
 * Maintains payment list status records, held in a Concepto with name, observation, an active flag
 * and a default flag. The form uses four states: 1 no record, 2 loaded, 3 adding, 4 editing. Each
 * handler updates the shared client entity and state, then calls updateButtons to decide what is
 * usable. A save can start from the save button or from Enter in either text field, and save
 * itself does nothing unless the save button is enabled. Search opens a ClienteSearchDialog and
 * reloads the chosen id; with addOnOpen the dialog starts adding and closes once it leaves state
 * 3.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.Concepto;
import reutil.UtilI;

/**
 * Dialog para la mantencion de estados de listas de pagos
 */
public class PaymentListStatusDialog extends JDialog 
  implements ActionListener, WindowListener {
  
  // 1: sin registro, 2: registro cargado, 3: agregando, 4: modificando
  private int state;
  /**
   * Entity behind the form. It is null until the first load succeeds, and replaced on every load
   * or clear.
   */
  private Concepto client;
  /**
   * When true, updateButtons closes the dialog in any state other than 3.
   */
  private boolean addOnOpen;
  /**
   * Not initialised, so it is null until a save succeeds.
   */
  private Object result;
  private JButton addButton;
  private JButton searchButton;
  private JButton cancelButton;
  private JButton deleteButton;
  private JButton saveButton;
  private JButton editButton;
  private ButtonGroup buttonGroup;
  private JCheckBox activeCheckBox;
  private JCheckBox defaultCheckBox;
  private JLabel nameLabel;
  private JLabel observationLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JTextField nameField;
  private JTextField observationField;
  
  /**
   * Creates new form PaymentListStatusDialog
   * @param parent
   * @param modal
   * @param recordId
   * @param addOnOpen
   */
  public PaymentListStatusDialog(JDialog parent, boolean modal, 
    int recordId, boolean addOnOpen) {
    
    super(parent, modal);
    // The only constructor; addOnOpen is passed on to initialize rather than set here.
    initialize(recordId, addOnOpen);
  }
  
  /**
   * addOnOpen is assigned after buildUi but before onAdd, because updateButtons reads it. State 2
   * needs both an id other than -1 and a loaded client; a failed fetch leaves client null and
   * gives state 1.
   */
  private void initialize(int recordId, boolean addOnOpen) {
    // Crear componentes en pantalla
    buildUi();
    this.addOnOpen = addOnOpen;
    loadRecord(recordId);
    
    // Establecer estado
    if( recordId != -1 && client != null ) {
      state = 2;
    }
    else {
      state = 1;
    }
    
    // In add-on-open mode, onAdd runs even when a record was loaded, replacing it with a blank
    // entity in state 3.
    if( addOnOpen ) {
      // Llamar directamente al metodo onAdd
      onAdd(null);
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
    searchButton.setEnabled(state == 2 || state == 1);
    addButton.setEnabled(state == 2 || state == 1);
    cancelButton.setEnabled(state == 3 || state == 4);
    // Edit and delete also need a nonzero client.id. The && skips client.id outside state 2, where
    // client may still be null after a failed first fetch.
    editButton.setEnabled(state == 2 && client.id != 0);
    saveButton.setEnabled(state == 3 || state == 4);
    deleteButton.setEnabled(state == 2 && client.id != 0);
    activeCheckBox.setEnabled(state == 3 || state == 4);
    nameField.setEditable(state == 3 || state == 4);
    observationField.setEditable(state == 3 || state == 4);
    defaultCheckBox.setEnabled(state == 3 || state == 4);
  }
  
  private void loadRecord(int recordId) {
    // Si id == -1 -> nuevo registro
    if( recordId == -1 ) {
      // A new Concepto replaces the previous entity, so an insert never reuses an earlier id or
      // values.
      client = new Concepto();
      activeCheckBox.setSelected(false);
      nameField.setText("");
      observationField.setText("");
      defaultCheckBox.setSelected(false);
      return;
    }
    
    // Obtener registro desde la BD
    try {
      client =
        AppContext.DataAccess.getPaymentListStatus(
        AppContext.Session, recordId);
    }
    catch(Exception ex) {
      // The error is shown, and client and the fields keep their previous values.
      UtilI.showError(this, ex);
      return;
    }
    
    // Mostrar registro
    activeCheckBox.setSelected(client.inactivo == 0);
    nameField.setText(client.nombre);
    observationField.setText(client.obs);
    defaultCheckBox.setSelected(client.porDefecto == 1);
  }
  
  private void buildUi() {
    buttonGroup = new ButtonGroup();
    mainPanel = new JPanel();
    nameLabel = new JLabel();
    nameField = new JTextField();
    buttonPanel = new JPanel();
    searchButton = new JButton();
    deleteButton = new JButton();
    addButton = new JButton();
    editButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    activeCheckBox = new JCheckBox();
    observationLabel = new JLabel();
    observationField = new JTextField();
    defaultCheckBox = new JCheckBox();

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Mantenci\u00f3n de Estados de Listas de Pagos");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    nameLabel.setText("Nombre");
    mainPanel.add(nameLabel,
      new AbsoluteConstraints(36, 45, -1, -1));

    nameField.addActionListener(this);
    mainPanel.add(nameField,
      new AbsoluteConstraints(117, 45, 207, -1));

    // buttonPanel keeps the JPanel default layout, a centred FlowLayout.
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
      new AbsoluteConstraints(0, 153, 522, 36));

    activeCheckBox.setText("Activo");
    mainPanel.add(activeCheckBox,
      new AbsoluteConstraints(432, 9, -1, -1));

    observationLabel.setText("Observaci\u00f3n");
    mainPanel.add(observationLabel,
      new AbsoluteConstraints(36, 72, -1, -1));

    observationField.addActionListener(this);
    mainPanel.add(observationField,
      new AbsoluteConstraints(117, 72, 360, -1));

    defaultCheckBox.setText("por defecto");
    // AbsoluteConstraints take x, y, width and height; -1 keeps the preferred size.
    mainPanel.add(defaultCheckBox,
      new AbsoluteConstraints(108, 99, -1, -1));

    getContentPane().add(mainPanel,
      new AbsoluteConstraints(0, 0, 522, 198));

    pack();
  }

  /**
   * Manejador genérico de los eventos ActionEvent
   * @param evt
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    // Dispatches by event source; Enter in the name or observation field arrives as an action
    // event and leads to save.
    if( evt.getSource() == nameField ) {
      onNameFieldAction(evt);
    }
    else if( evt.getSource() == searchButton ) {
      onSearch(evt);
    }
    else if( evt.getSource() == deleteButton ) {
      onDelete(evt);
    }
    else if( evt.getSource() == addButton ) {
      onAdd(evt);
    }
    else if( evt.getSource() == editButton ) {
      onEdit(evt);
    }
    else if( evt.getSource() == saveButton ) {
      onSaveButton(evt);
    }
    else if( evt.getSource() == cancelButton ) {
      onCancel(evt);
    }
    else if( evt.getSource() == observationField ) {
      onObservationAction(evt);
    }
  }
  
  @Override
  public void windowActivated(WindowEvent evt) {}

  @Override
  public void windowClosed(WindowEvent evt) {}

  @Override
  public void windowClosing(WindowEvent evt) {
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

  private void onNameFieldAction(ActionEvent evt) {
    // save checks the save button itself, so Enter here does nothing outside states 3 and 4.
    save();
  }

  private void onSearch(ActionEvent evt) {
    ClienteSearchDialog dialog = new ClienteSearchDialog(
      this, true);
    // A null selection leaves the form unchanged; otherwise the record is fetched again by the
    // selected id.
    if( dialog.getSelectedItem() == null ) {
      return;
    }
    loadRecord(dialog.getSelectedItem().id);
    state = 2;
    updateButtons();
  }

  private void onAdd(ActionEvent evt) {
    loadRecord(-1);
    // New records start active, overriding the unchecked box left by loadRecord(-1).
    activeCheckBox.setSelected(true);
    state = 3;
    updateButtons();
    nameField.requestFocus();
  }

  private void onEdit(ActionEvent evt) {
    state = 4;
    updateButtons();
  }

  private void onDelete(ActionEvent evt) {
    // Nothing is deleted unless the user confirms; a failed delete keeps the record in state 2.
    if( !UtilI.confirm(this, "Est\u00e1 seguro de eliminarlo?") ) {
      return;
    }
    try {
      AppContext.DataAccess.deletePaymentListStatus(
        AppContext.Session, client.id);
    }
    catch(Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    loadRecord(-1);
    state = 1;
    updateButtons();
  }

  private void onCancel(ActionEvent evt) {
    if( state == 4 ) {
      // Cancelling an edit reloads the stored record by id to drop unsaved changes; cancelling an
      // add clears the form to state 1.
      loadRecord(client.id);
      state = 2;
    }
    else {
      loadRecord(-1);
      state = 1;
    }
    updateButtons();
  }

  private void onSaveButton(ActionEvent evt) {
    save();
  }

  private void onObservationAction(ActionEvent evt){
    save();
  }
  
  private void save(){
    // El botón no está disponible
    if( !saveButton.isEnabled() ) {
      return;
    }
    UtilI.commitEdits(this);
    // Validar
    if( nameField.getText().length() == 0 ) {
      UtilI.showMessage(this, "Debe indicar un NOMBRE.");
      nameField.requestFocus();
      return;
    }
    // Bindear
    client.inactivo = 0; // Activo por defecto
    if( !activeCheckBox.isSelected() ) {
      client.inactivo = 1;
    }
    client.nombre = nameField.getText();
    client.obs = observationField.getText();
    client.porDefecto = 0; // No por defecto
    if( defaultCheckBox.isSelected() ) {
      client.porDefecto = 1;
    }
    
    // Guardar
    try {
      // State 3 inserts and keeps the returned id, so edit and delete then work on the new row;
      // state 4 updates the existing id.
      if( state == 3 ) {
        client.id =
        AppContext.DataAccess.insertPaymentListStatus(
          AppContext.Session, client);
      }
      else {
        AppContext.DataAccess.updatePaymentListStatus(
          AppContext.Session, client);
      }
    }
    catch(Exception ex) {
      // On failure the state stays 3 or 4, so the form remains editable for another attempt.
      UtilI.showError(this, ex);
      return;
    }
    // result is set before updateButtons, which closes the dialog in add-on-open mode.
    result = client;

    // Hecho!
    state = 2;
    updateButtons();
  }
  
  /**
   * Para obtener el resultado del dialog
   * @return Object
   */
  public Object getResult() {
    return result;
  }

  private void closeDialog(WindowEvent evt) {
    // Hides and releases the window; the last saved entity stays available through getResult.
    setVisible(false);
    dispose();
  }
  
}
