/*
 * A Swing dialog for looking up, creating, editing and deleting classification records through
 * AppContext.DataAccess, using the shared AppContext.Session. The mode field selects which
 * controls are usable; each action handler first changes the record or the mode, then calls
 * updateButtonStates. loadRecord fills the shared classification field and the form from the
 * store, and save copies the form back into that object before inserting or updating it. When
 * lookupOnly is set, the dialog opens directly in ADD and disposes itself as soon as the mode
 * leaves ADD. The saved record is then available from getResult.
 */
package facturacion.cliente;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Classification;
import reutil.Util;
import reutil.UtilI;

public class ClassificationDialog extends JDialog implements ActionListener, WindowListener {

  /** Editing states of the dialog. */
  private static final class Mode {
    /**
     * In BROWSE no record is chosen and the form is blank. In INSPECT a loaded record is shown
     * read-only. ADD and EDIT make the form editable for a new or an existing record.
     */
    static final int BROWSE = 1;
    static final int INSPECT = 2;
    static final int ADD = 3;
    static final int EDIT = 4;
  }

  private int mode = Mode.BROWSE;
  /**
   * This is the record the form reflects, replaced as a whole object by loadRecord. onSearchClick
   * relies on that identity to detect a failed read.
   */
  private Classification classification;
  private boolean lookupOnly = false;
  /**
   * This is set only by a successful save and stays null if nothing was saved.
   */
  private Object result;
  private JButton addButton;
  private JButton searchButton;
  private JButton cancelButton;
  private JButton deleteButton;
  private ButtonGroup yesNoGroup;
  private JButton saveButton;
  private JButton editButton;
  private JCheckBox activeCheckBox;
  private JLabel nameLabel;
  private JLabel categoryLabel;
  private JLabel brandLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JRadioButton noRadio;
  private JRadioButton yesRadio;
  private JTextField nameField;

  public ClassificationDialog(JDialog owner, boolean modal,
      boolean lookupOnly) {
    super(owner, modal);
    this.lookupOnly = lookupOnly;
    initialize();
  }

  private void initialize() {
    // Components must exist before loadRecord, because loadRecord writes into the check box and
    // the text field.
    createComponents();
    loadRecord(-1);
    // Lookup mode must enter ADD before updateButtonStates runs; otherwise updateButtonStates
    // would close the dialog at once.
    if (lookupOnly) {
      onAddClick(null);
    }
    updateButtonStates();
    UtilI.showWindow(this);
  }

  private void updateButtonStates() {
    // In lookup mode, any change out of ADD ends the dialog. A successful save sets INSPECT and a
    // cancel sets BROWSE, so both close it.
    if (lookupOnly && mode != Mode.ADD) {
      setVisible(false);
      dispose();
      return;
    }
    // Enable controls according to the current mode
    searchButton.setEnabled(mode == Mode.INSPECT || mode == Mode.BROWSE);
    addButton.setEnabled(mode == Mode.INSPECT || mode == Mode.BROWSE);
    cancelButton.setEnabled(mode == Mode.ADD || mode == Mode.EDIT);
    // A record whose id is 1 can never be modified or deleted from here. While the mode is not
    // INSPECT, the mode test fails first, so the blank record's id never decides this.
    editButton.setEnabled(mode == Mode.INSPECT && classification.classificationId != 1);
    deleteButton.setEnabled(mode == Mode.INSPECT && classification.classificationId != 1);
    saveButton.setEnabled(mode == Mode.ADD || mode == Mode.EDIT);
    activeCheckBox.setEnabled(mode == Mode.ADD || mode == Mode.EDIT);
    nameField.setEditable(mode == Mode.ADD || mode == Mode.EDIT);
    yesRadio.setEnabled(mode == Mode.ADD || mode == Mode.EDIT);
    noRadio.setEnabled(mode == Mode.ADD || mode == Mode.EDIT);
  }

  /**
   * An id of -1 means a new blank record, and any other id reads that record from the store. If
   * the read fails, an error is shown, and both the previous record and the form are left
   * untouched.
   */
  private void loadRecord(int classificationId) {

    // Blank record
    if (classificationId == -1) {
      classification = new Classification();
      activeCheckBox.setSelected(false);
      nameField.setText("");
      return;
    }

    // Existing record by id
    try {
      classification = AppContext.DataAccess.getClassification(AppContext.Session, classificationId);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // Status is stored inverted: 0 means active, and save writes the same encoding back.
    activeCheckBox.setSelected(classification.status == 0);
    nameField.setText(classification.name);

    // Only the value 1 selects "yes"; any other value shows "no".
    if (classification.categoriesAreBrands == 1) {
      yesRadio.setSelected(true);
    } else {
      noRadio.setSelected(true);
    }
  }

  private void createComponents() {
    yesNoGroup = new ButtonGroup();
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
    categoryLabel = new JLabel();
    brandLabel = new JLabel();
    yesRadio = new JRadioButton();
    noRadio = new JRadioButton();
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Definición de Clasificaciones");
    addWindowListener(this);
    // Every component is placed at fixed pixel coordinates with the NetBeans absolute layout.
    getContentPane().setLayout(new AbsoluteLayout());
    mainPanel.setLayout(new AbsoluteLayout());
    nameLabel.setText("Nombre");
    mainPanel.add(nameLabel, new AbsoluteConstraints(36, 36, -1, -1));
    // Pressing Enter in the name field saves, but only while saving is allowed (ADD or EDIT), as
    // onNameFieldAction checks.
    nameField.addActionListener(this);
    mainPanel.add(nameField, new AbsoluteConstraints(153, 36, 280, -1));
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
    mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 126, 531, 36));
    activeCheckBox.setText("Activa");
    activeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    activeCheckBox.setMargin(new Insets(0, 0, 0, 0));
    mainPanel.add(activeCheckBox, new AbsoluteConstraints(468, 9, -1, -1));
    categoryLabel.setText("Categorías son");
    mainPanel.add(categoryLabel, new AbsoluteConstraints(36, 63, -1, -1));
    brandLabel.setText("MARCAS?");
    mainPanel.add(brandLabel, new AbsoluteConstraints(36, 81, -1, -1));
    // The button group makes the two radios exclusive, and "no" is the initial choice.
    yesNoGroup.add(yesRadio);
    yesRadio.setText("SÍ");
    mainPanel.add(yesRadio, new AbsoluteConstraints(153, 63, -1, -1));
    yesNoGroup.add(noRadio);
    noRadio.setSelected(true);
    noRadio.setText("NO");
    mainPanel.add(noRadio, new AbsoluteConstraints(207, 63, -1, -1));
    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 531, 171));
    pack();
  }

  @Override
  public void actionPerformed(ActionEvent evt) {

    // A single listener serves all controls, so the handler is chosen by comparing the event
    // source.
    if (evt.getSource() == nameField) {
      onNameFieldAction(evt);
    } else if (evt.getSource() == searchButton) {
      onSearchClick(evt);
    } else if (evt.getSource() == deleteButton) {
      onDeleteClick(evt);
    } else if (evt.getSource() == addButton) {
      onAddClick(evt);
    } else if (evt.getSource() == editButton) {
      onEditClick(evt);
    } else if (evt.getSource() == saveButton) {
      onSaveClick(evt);
    } else if (evt.getSource() == cancelButton) {
      onCancelClick(evt);
    }
  }

  @Override
  public void windowActivated(WindowEvent evt) {
  }

  @Override
  public void windowClosed(WindowEvent evt) {
  }

  @Override
  public void windowClosing(WindowEvent evt) {
    // Closing through the window frame only hides and disposes the dialog, so result keeps
    // whatever was last saved.
    if (evt.getSource() == this) {
      closeWindow(evt);
    }
  }

  @Override
  public void windowDeactivated(WindowEvent evt) {
  }

  @Override
  public void windowDeiconified(WindowEvent evt) {
  }

  @Override
  public void windowIconified(WindowEvent evt) {
  }

  @Override
  public void windowOpened(WindowEvent evt) {
  }

  private void onNameFieldAction(ActionEvent evt) {
    if (saveButton.isEnabled()) {
      save();
    }
  }

  private void onSearchClick(ActionEvent evt) {
    // The list dialog is modal. A null selection means the user picked nothing, and the current
    // state is kept.
    ClassificationListDialog browseDialog = new ClassificationListDialog(this, true);
    if (browseDialog.getSelectedValue() == null) {
      return;
    }
    Classification previous = classification;
    loadRecord(browseDialog.getSelectedValue().classificationId);
    // If the read failed, the previous record is still loaded and the current state is kept.
    if (classification == previous) {
      return;
    }
    mode = Mode.INSPECT;
    updateButtonStates();
  }

  private void onAddClick(ActionEvent evt) {
    loadRecord(-1);
    mode = Mode.ADD;
    updateButtonStates();
    // New records default to active and "no". These are set after loadRecord(-1), which clears the
    // check box.
    noRadio.setSelected(true);
    activeCheckBox.setSelected(true);
    nameField.requestFocus();
  }

  private void onEditClick(ActionEvent evt) {
    // Editing reuses the record already loaded in INSPECT; only the control states change.
    mode = Mode.EDIT;
    updateButtonStates();
  }

  private void onDeleteClick(ActionEvent evt) {
    if (!UtilI.confirm(this, "Está seguro de eliminarla?")) {
      return;
    }
    try {
      AppContext.DataAccess.deleteClassification(AppContext.Session, classification.classificationId);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // After a successful delete, the form is cleared and the dialog returns to BROWSE. On failure,
    // the record stays shown in INSPECT.
    loadRecord(-1);
    mode = Mode.BROWSE;
    updateButtonStates();
  }

  private void onCancelClick(ActionEvent evt) {
    // Cancelling an edit re-reads the record by id, discarding the typed changes. Cancelling an
    // add just blanks the form.
    if (mode == Mode.EDIT) {
      loadRecord(classification.classificationId);
      mode = Mode.INSPECT;
    } else {
      loadRecord(-1);
      mode = Mode.BROWSE;
    }
    updateButtonStates();
  }

  private void onSaveClick(ActionEvent evt) {
    save();
  }

  private void save() {
    // The formatted text is written back to the field, so the user sees exactly what will be
    // stored. A name that is empty after formatting is rejected before anything changes.
    nameField.setText(Util.formatear(nameField.getText()));
    if (nameField.getText().length() == 0) {
      UtilI.showWarning(this, "Debe indicar un nombre.");
      return;
    }
    classification.name = nameField.getText();
    // Status defaults to 1 (inactive) and becomes 0 only when the box is checked, matching
    // loadRecord's reading.
    classification.status = 1;
    if (activeCheckBox.isSelected()) {
      classification.status = 0;
    }
    classification.categoriesAreBrands = 0;
    if (yesRadio.isSelected()) {
      classification.categoriesAreBrands = 1;
    }
    try {
      // An insert stores the returned id in the record, so a later edit, delete or cancel targets
      // the new row. EDIT updates the record under its existing id.
      if (mode == Mode.ADD) {
        classification.classificationId = AppContext.DataAccess.insertClassification(AppContext.Session,
            classification);
      } else {
        AppContext.DataAccess.updateClassification(AppContext.Session,
            classification);
      }
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // Result is set only after the store call succeeds. Switching to INSPECT then shows the record
    // read-only, and in lookup mode it closes the dialog.
    result = classification;
    mode = Mode.INSPECT;
    updateButtonStates();
  }

  /**
   * This returns the last successfully saved Classification as an Object, or null if no save
   * succeeded.
   */
  public Object getResult() {
    return result;
  }

  private void closeWindow(WindowEvent evt) {
    setVisible(false);
    this.dispose();
  }

}
