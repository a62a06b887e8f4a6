/*
 * Maintains holiday records, each a date and an observation, through a four-state form: 1 no
 * record, 2 loaded, 3 adding, 4 editing. Handlers change the shared holiday entity and state, then
 * call updateButtons; when Permiso.ok(1516) is false, updateButtons also turns off add, edit and
 * delete. The date is chosen only through a VObtFecha dialog and written straight into the entity,
 * while the observation is copied at save time. Search opens a FeriadoDialog and shows the
 * selected entity without fetching it again. In add-on-open mode the dialog closes once it leaves
 * state 3, leaving any saved entity in result.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Holiday;
import reutil.VObtFecha;
import reutil.Permiso;
import reutil.UtilI;

/**
 * Dialogo para el ingreso del los datos de un feriado
 */
public class HolidayDialog extends JDialog implements ActionListener, WindowListener {
  
  // 1: sin registro, 2: registro cargado, 3: agregando, 4: modificando
  private int state;
  /**
   * Entity shown in the form. The date picker writes into it directly, and save copies the
   * observation into it.
   */
  private Holiday holiday;
  /**
   * When true, updateButtons closes the dialog in any state other than 3.
   */
  private boolean addOnOpen = false;
  /**
   * Last entity saved successfully, or null if nothing was saved.
   */
  private Object result = null;
  private JButton addButton;
  private JButton searchButton;
  private JButton cancelButton;
  private JButton deleteButton;
  private JButton dateButton;
  private JButton saveButton;
  private JButton editButton;
  private JLabel observationLabel;
  private JLabel dateLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JTextField dateField;
  private JTextField observationField;

  /**
   * Creates new form HolidayDialog
   * @param parent
   * @param model
   * @param recordId
   * @param addOnOpen
   */
  public HolidayDialog(JDialog parent, boolean model, int recordId, boolean addOnOpen) {
    super(parent, model);
    // The flag is assigned before initialize, which may call onAdd and updateButtons.
    this.addOnOpen = addOnOpen;
    initialize(recordId);
  }

  public HolidayDialog(JFrame parent, boolean model) {
    super(parent, model);
    initialize(-1);
  }

  /**
   * If the fetch for recordId fails, holiday is still null from construction, so the dialog opens
   * in state 1 instead of 2.
   */
  private void initialize(int recordId) {
    // Crear componentes en pantalla
    buildUi();
    loadRecord(recordId);

    // Estblecer estado
    if( recordId != -1 ) {
      state = holiday != null ? 2 : 1;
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

  /**
   * Estable los botones
   */
  private void updateButtons() {
    // En modo agregar directo, el dialogo se cierra al salir del estado de agregar
    if( addOnOpen && state != 3 ) {
      // A save (state 2) or a cancel (state 1) in add-on-open mode ends here, closing the dialog.
      setVisible(false);
      dispose();
      return;
    }
    searchButton.setEnabled(state == 2 || state == 1);
    addButton.setEnabled(state == 2 || state == 1);
    cancelButton.setEnabled(state == 3 || state == 4);
    editButton.setEnabled(state == 2);
    saveButton.setEnabled(state == 3 || state == 4);
    deleteButton.setEnabled(state == 2);
    dateButton.setEnabled(state == 3 || state == 4);
    observationField.setEditable(state == 3 || state == 4);
    // Manejo de permisos
    if( !Permiso.ok(1516) ) {
      addButton.setEnabled(false);
      editButton.setEnabled(false);
      deleteButton.setEnabled(false);
    }
  }

  /**
   * Carga un registro de la BD
   * @param recordId
   */
  private void loadRecord(int recordId) {
    // Si id == -1 -> nuevo registro
    if( recordId == -1 ) {
      // A fresh Holiday replaces the previous one, so a later insert starts from an entity with no
      // earlier values.
      holiday = new Holiday();
      dateField.setText("");
      observationField.setText("");
      return;
    }
    // Obtener registro desde la BD
    try {
      holiday = AppContext.DataAccess.getHoliday(
        AppContext.Session, recordId);
    }
    catch(Exception ex) {
      // On failure the error is shown, and holiday and the fields keep their previous contents.
      UtilI.showError(this, ex);
      return;
    }
    // Mostrar registro
    showRecord();
  }

  /**
   * Muestra el registro en los campos
   */
  private void showRecord() {
    // The date is shown through string concatenation of whatever holiday.date holds.
    dateField.setText(""+ holiday.date);
    observationField.setText(holiday.observation);
  }

  /**
   * Construye la ventana
   */
  private void buildUi() {
    mainPanel = new JPanel();
    observationLabel = new JLabel();
    observationField = new JTextField();
    dateLabel = new JLabel();
    dateField = new JTextField();
    buttonPanel = new JPanel();
    searchButton = new JButton();
    deleteButton = new JButton();
    addButton = new JButton();
    editButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    dateButton = new JButton();

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Registro de Feriados");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    observationLabel.setText("Observaci\u00f3n");
    mainPanel.add(observationLabel,
      new AbsoluteConstraints(27, 63, -1, -1));

    observationField.addActionListener(this);
    mainPanel.add(observationField,
      new AbsoluteConstraints(108, 63, 351, -1));

    dateLabel.setText("Fecha");
    mainPanel.add(dateLabel,
      new AbsoluteConstraints(27, 36, -1, -1));

    // The date field is never editable; its text changes only through the date picker.
    dateField.setEditable(false);
    mainPanel.add(dateField,
      new AbsoluteConstraints(108, 36, 90, -1));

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
      new AbsoluteConstraints(0, 108, 513, 36));

    // The "..." button opens the date picker; updateButtons enables it only in states 3 and 4.
    dateButton.setText("...");
    dateButton.addActionListener(this);
    mainPanel.add(dateButton,
      new AbsoluteConstraints(198, 36, -1, -1));

    getContentPane().add(mainPanel,
      new AbsoluteConstraints(0, 0, 513, 150));

    pack();
  }

  /**
   * Manejador general de los eventos
   * @param evt
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    // Only the observation field saves on Enter; the read-only date field has no listener.
    if( evt.getSource() == observationField ) {
      onObservationAction(evt);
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
    else if( evt.getSource() == searchButton ) {
      onSearch(evt);
    }
    else if( evt.getSource() == dateButton ) {
      onDateButton(evt);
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
  public void windowOpened(WindowEvent evt)  {}

  private void onObservationAction(ActionEvent evt) {
    // Enter saves only while the save button is enabled, that is, in states 3 and 4.
    if( saveButton.isEnabled() ) {
      save();
    }
  }
  
  /**
   * Resets the entity, then opens the date picker at once. If the picker is cancelled, the date
   * stays unset and focus does not move.
   */
  private void onAdd(ActionEvent evt) {
    loadRecord(-1);
    state = 3;
    updateButtons();
    onDateButton(null);
  }
  
  private void onEdit(ActionEvent evt) {
    state = 4;
    updateButtons();
  }

  private void onDelete(ActionEvent evt) {
    // A failed delete shows the error and keeps the record and state 2.
    if( !UtilI.confirm(this, "Est\u00e1 seguro de eliminarlo?")) {
      return;
    }

    try {
      AppContext.DataAccess.deleteHoliday(
        AppContext.Session, holiday.id);
    }
    catch( Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
      loadRecord(-1);
      state = 1;
      updateButtons();
  }

  private void onCancel(ActionEvent evt) {
    // Because the picker writes the date straight into holiday, cancelling an edit must reload the
    // record by id to undo a changed date.
    if( state == 4 ) {
      loadRecord(holiday.id);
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

  /**
   * No field is validated here: the observation is copied, and the entity is saved with whatever
   * date the picker set.
   */
  private void save(){
    UtilI.commitEdits(this);
    holiday.observation = observationField.getText();

    // Guardar
    try {
      // State 3 inserts and keeps the returned id, so a later edit or delete uses the new row;
      // state 4 updates by the existing id.
      if( state == 3 ) {
        holiday.id =
        AppContext.DataAccess.insertHoliday(
          AppContext.Session, holiday);
      }
      else {
        AppContext.DataAccess.updateHoliday(
          AppContext.Session, holiday);
      }
    }
    catch (Exception ex) {
      // On failure the state stays 3 or 4, so the values remain editable for another attempt.
      UtilI.showError(this, ex);
      return;
    }
    // result is stored before updateButtons, which may close the dialog in add-on-open mode.
    result = holiday;

    // Hecho
    state = 2;
    updateButtons();
  }

  public Object getResult() {
    return result;
  }

  private void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }

  private void onSearch(ActionEvent evt) {
    // The selected entity is used as returned, without a new fetch by id; a null selection leaves
    // the form unchanged.
    FeriadoDialog dialog = new FeriadoDialog(this, true);
    if( dialog.getSelected() == null ) {
      return;
    }
    holiday = (Holiday) dialog.getSelected();
    showRecord();
    state = 2;
    updateButtons();
  }

  private void onDateButton(ActionEvent evt) {
    // The picker opens on the entity's current date; a null answer means no date was chosen, and
    // the entity is left as it was.
    VObtFecha dialog =
    new VObtFecha(this, true, holiday.date);
    if( dialog.get() == null ) {
      return;
    }
    holiday.date = dialog.get();
    dateField.setText(""+holiday.date);
    // After a date is picked, focus moves to the observation so Enter can save right away.
    observationField.requestFocus();
  }

}
