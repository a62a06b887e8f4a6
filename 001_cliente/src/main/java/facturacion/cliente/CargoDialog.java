/*
 * Swing dialog for finding, adding, editing and deleting a cargo record through
 * AppContext.DataAccess, driven by an integer mode field. Each action handler first reloads or
 * clears the current cargo with loadCargo, then sets mode, then calls updateButtons, which enables
 * only the controls that fit that mode. When selectOnly is set, the dialog opens straight in add
 * mode and closes itself as soon as the mode leaves add. This happens after a save or a cancel,
 * and a caller can then read any saved cargo from getResult. Every button, Enter in the name field
 * and window closing all arrive through this one listener.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Cargo;
import reutil.UtilI;

public class CargoDialog
    extends JDialog
    implements ActionListener, WindowListener {
  // modos del dialogo
  private static final int MODE_SEARCH = 1;
  /**
   * Search is the idle state with a blank form, view shows a loaded record, and add and edit make
   * the name editable and enable save and cancel.
   */
  private static final int MODE_VIEW = 2;
  private static final int MODE_ADD = 3;
  private static final int MODE_EDIT = 4;

  /**
   * Holds one of the MODE constants; handlers change it before calling updateButtons so the
   * controls match.
   */
  int mode;
  /**
   * Record on screen; in search and add modes it is a blank Cargo created by loadCargo(-1).
   */
  Cargo cargo;
  boolean selectOnly;
  /**
   * Set only by a successful save, so it stays null if the user never saves.
   */
  Object result;

  // componentes de la interfaz
  private JButton btnAdd;
  private JButton btnSearch;
  private JButton btnCancel;
  private JButton btnDelete;
  private JButton btnSave;
  private JButton btnEdit;
  private ButtonGroup buttonGroup;
  private JLabel lblName;
  private JPanel pnlTop;
  private JPanel pnlButtons;
  private JTextField txtName;

  /**
   * Opens with no record, in search mode and not select-only.
   */
  public CargoDialog(JFrame frame, boolean modal) {
    super(frame, modal);
    init(-1, false);
  }

  /**
   * An id of -1 means no record to preload.
   */
  public CargoDialog(JDialog owner, boolean modal, int id, boolean selectOnly) {
    super(owner, modal);
    init(id, selectOnly);
  }

  /**
   * buildUi must run before loadCargo, because loadCargo writes into txtName. A found record opens
   * in view mode, anything else in search mode, and selectOnly then overrides both through onAdd.
   * showWindow runs last so the dialog appears with its final button state.
   */
  private void init(int id, boolean selectOnly) {
    this.buildUi();
    this.selectOnly = selectOnly;
    loadCargo(id);
    if (id != -1 && cargo != null) {
      mode = MODE_VIEW;
    }
    else {
      mode = MODE_SEARCH;
    }
    if (selectOnly) {
      onAdd(null);
    }

    updateButtons();
    UtilI.showWindow(this);
  }

  /**
   * In select-only use any mode other than add closes the dialog, e.g. save moves to view and so
   * closes it. Edit and delete also require an id other than Cargo.NEW_ID, so a blank record
   * cannot be edited or deleted.
   */
  private void updateButtons() {
    if (selectOnly) {
      if (mode != MODE_ADD) {
        this.setVisible(false);
        this.dispose();
        return;
      }
    }

    btnSearch.setEnabled(mode==MODE_VIEW || mode==MODE_SEARCH);
    btnAdd.setEnabled(mode==MODE_VIEW || mode==MODE_SEARCH);
    btnCancel.setEnabled(mode==MODE_ADD || mode==MODE_EDIT);
    btnEdit.setEnabled(mode==MODE_VIEW && cargo.id != Cargo.NEW_ID);
    btnDelete.setEnabled(mode==MODE_VIEW && cargo.id != Cargo.NEW_ID);
    btnSave.setEnabled(mode==MODE_ADD || mode==MODE_EDIT);
    txtName.setEditable(mode==MODE_ADD || mode==MODE_EDIT);
  }

  /** Cargar cargo id. Si id es -1, se crea un cargo nuevo vacio.
   *  Si falla la lectura, se muestra el error.
   */
  private void loadCargo(int id) {
    // -1 resets to a blank record and an empty name field without touching the data layer.
    if (id == -1) {
      cargo = new Cargo();
      txtName.setText("");
      return;
    }
    // If the read throws, cargo and the name field keep their previous values.
    try {
      cargo = AppContext.DataAccess.findCargo(AppContext.Session, id);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    txtName.setText(cargo.name);
  }

  // construye la interfaz
  private void buildUi() {
    buttonGroup = new ButtonGroup();
    pnlTop = new JPanel();
    lblName = new JLabel();
    txtName = new JTextField();
    pnlButtons = new JPanel();
    btnSearch = new JButton();
    btnDelete = new JButton();
    btnAdd = new JButton();
    btnEdit = new JButton();
    btnSave = new JButton();
    btnCancel = new JButton();

    getContentPane().setLayout(new AbsoluteLayout());

    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle("Definición de Cargos");
    this.addWindowListener(this);
    pnlTop.setLayout(new AbsoluteLayout());

    lblName.setText("Nombre");
    pnlTop.add(lblName, new AbsoluteConstraints(63, 36, -1, -1));

    // Enter in the name field fires an action event, which onNameAction treats as save.
    txtName.addActionListener(this);

    pnlTop.add(txtName, new AbsoluteConstraints(126, 36, 306, -1));

    btnSearch.setText("Buscar");
    btnSearch.addActionListener(this);

    pnlButtons.add(btnSearch);

    btnDelete.setText("Eliminar");
    btnDelete.addActionListener(this);

    pnlButtons.add(btnDelete);

    btnAdd.setText("Agregar");
    btnAdd.addActionListener(this);

    pnlButtons.add(btnAdd);

    btnEdit.setText("Modificar");
    btnEdit.addActionListener(this);

    pnlButtons.add(btnEdit);

    btnSave.setText("Guardar");
    btnSave.addActionListener(this);

    pnlButtons.add(btnSave);

    btnCancel.setText("Cancelar");
    btnCancel.addActionListener(this);

    pnlButtons.add(btnCancel);

    pnlTop.add(pnlButtons, new AbsoluteConstraints(0, 90, 522, 36));

    getContentPane().add(pnlTop, new AbsoluteConstraints(0, 0, 522, 126));

    pack();
  }

  // -- ActionListener --
  public void actionPerformed(ActionEvent e) {
    // Finds the clicked component by identity and calls its handler; other sources are ignored.
    if (e.getSource() == txtName) {
      onNameAction(e);
    }
    else if (e.getSource() == btnSearch) {
      onSearch(e);
    }
    else if (e.getSource() == btnDelete) {
      onDelete(e);
    }
    else if (e.getSource() == btnAdd) {
      onAdd(e);
    }
    else if (e.getSource() == btnEdit) {
      onEdit(e);
    }
    else if (e.getSource() == btnSave) {
      onSave(e);
    }
    else if (e.getSource() == btnCancel) {
      onCancel(e);
    }
  }

  // -- WindowListener --
  public void windowActivated(WindowEvent e)  {
  }

  public void windowClosed(WindowEvent e)  {
  }

  public void windowClosing(WindowEvent e)  {
    if (e.getSource() == this) {
      closeWindow(e);
    }
  }

  public void windowDeactivated(WindowEvent e)  {
  }

  public void windowDeiconified(WindowEvent e)  {
  }

  public void windowIconified(WindowEvent e)  {
  }

  public void windowOpened(WindowEvent e)  {
  }

  // -- actions ---
  private void onNameAction(ActionEvent e) {
    // Enter saves only while the field is editable, which is in add or edit mode.
    if (txtName.isEditable()) {
      saveCargo();
    }
  }

  private void onSearch(ActionEvent e) {
    CargoSelectDialog d;
    d = new CargoSelectDialog(this, true);
    // A null selection leaves the current record and mode unchanged.
    if (d.getSelectedValue() == null) {
      return;
    }
    loadCargo( ( (Cargo) d.getSelectedValue()).id);
    mode = MODE_VIEW;
    updateButtons();
  }

  private void onAdd(ActionEvent e) {
    loadCargo(-1);
    mode = MODE_ADD;
    updateButtons();
    txtName.requestFocus();
  }

  private void onEdit(ActionEvent e) {
    mode = MODE_EDIT;
    updateButtons();
  }

  private void onDelete(ActionEvent e) {
    if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
      return;
    }
    try {
      AppContext.DataAccess.deleteCargo(AppContext.Session, cargo.id);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // After a delete the form clears to a blank record in search mode.
    loadCargo(-1);
    mode = MODE_SEARCH;
    updateButtons();
  }

  private void onCancel(ActionEvent e) {
    // Cancelling an edit rereads the stored record by id, which drops the typed changes;
    // cancelling an add clears the form back to search.
    if (mode == MODE_EDIT) {
      loadCargo(cargo.id);
      mode = MODE_VIEW;
    }
    else {
      loadCargo(-1);
      mode = MODE_SEARCH;
    }
    updateButtons();
  }

  private void onSave(ActionEvent e) {
    saveCargo();
  }

  private void saveCargo() {
    // commitEdits runs before the text is read. An empty name is rejected with a message and the
    // mode stays as it was.
    UtilI.commitEdits(this);
    if (txtName.getText().length() == 0) {
      UtilI.showMessage(this, "Debe indicar un nombre.");
      return;
    }
    cargo.name = txtName.getText();
    try {
      // An insert stores the returned id on cargo, so a later edit updates that same record
      // instead of inserting again.
      if (mode == MODE_ADD) {
        cargo.id = AppContext.DataAccess.insertCargo(AppContext.Session, cargo);
      }
      else {
        AppContext.DataAccess.updateCargo(AppContext.Session, cargo);
      }
    }
    catch (Exception ex) {
      // On failure the mode stays add or edit so the user can retry.
      UtilI.showError(this, ex);
      return;
    }
    // In select-only use, the updateButtons below sees view mode and closes the dialog.
    result = cargo;
    mode = MODE_VIEW;
    updateButtons();
  }

  /* Devuelve el ultimo cargo guardado en el dialogo,
   * o null si no se guardo ninguno.
   */

  public Object getResult() {
    return this.result;
  }

  // -- closeWindow --
  private void closeWindow(WindowEvent e) {
    // Hides and then releases the dialog; a saved result can still be read from getResult.
    this.setVisible(false);
    this.dispose();
  }


}
