/*
 * Swing dialog that maintains quote categories, each with a name and an active flag, through
 * AppContext.DataAccess. An integer mode field (search, view, add, edit) decides which controls
 * updateButtons enables. Each handler reloads or clears the current category with loadCategory,
 * then sets mode, then calls updateButtons. The checkbox maps to a status field, where 0 means
 * active and 1 means inactive. When selectOnly is set, the dialog opens in add mode and closes as
 * soon as the mode leaves add. getResult returns the category from the last successful save.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category2;
import reutil.UtilI;

public class QuoteCategoryDialog
    extends JDialog
    implements ActionListener, WindowListener {
  // modos del dialogo
  private static final int MODE_SEARCH = 1;
  private static final int MODE_VIEW = 2;
  private static final int MODE_ADD = 3;
  private static final int MODE_EDIT = 4;

  /**
   * Holds one of the MODE constants; every handler sets it before calling updateButtons.
   */
  private int mode;
  /**
   * Category on screen; after init it is never null, because a failed initial load falls back to a
   * blank one.
   */
  private Category2 category;
  private boolean selectOnly;
  /**
   * Set only by a successful save, so it stays null if nothing was saved.
   */
  private Object result;

  // componentes de la interfaz
  private JButton btnAdd;
  private JButton btnSearch;
  private JButton btnCancel;
  private JButton btnDelete;
  private JButton btnSave;
  private JButton btnEdit;
  private ButtonGroup buttonGroup;
  private JCheckBox chkActive;
  private JLabel lblName;
  private JPanel pnlMain;
  private JPanel pnlButtons;
  private JTextField txtName;

  /**
   * Opens with no category, in search mode and not select-only.
   */
  public QuoteCategoryDialog(JFrame frame, boolean modal) {
    super(frame, modal);
    init(-1, false);
  }

  /**
   * An id of -1 means no category to preload.
   */
  public QuoteCategoryDialog(JDialog owner, boolean modal, int id,
                             boolean selectOnly) {
    super(owner, modal);
    init(id, selectOnly);
  }

  /**
   * buildUi must run first, because loadCategory writes into txtName and chkActive.
   */
  private void init(int id, boolean selectOnly) {
    this.buildUi();
    this.selectOnly = selectOnly;
    loadCategory(id);
    // A failed read leaves category at its starting null, so this test also catches load errors.
    if (id != -1 && category != null) {
      mode = MODE_VIEW;
    }
    else {
      // Resets to a blank category so later handlers can read category fields.
      loadCategory(-1);
      mode = MODE_SEARCH;
    }

    // Select-only use goes straight to add mode, which drops any preloaded category.
    if (selectOnly) {
      onAdd(null);
    }

    updateButtons();
    UtilI.showWindow(this);
  }

  /**
   * In select-only use, any mode other than add closes the dialog instead of updating the
   * controls.
   */
  private void updateButtons() {
    if (selectOnly) {
      if (mode != MODE_ADD) {
        this.setVisible(false);
        this.dispose();
        return;
      }
    }

    btnSearch.setEnabled(mode == MODE_VIEW || mode == MODE_SEARCH);
    btnAdd.setEnabled(mode == MODE_VIEW || mode == MODE_SEARCH);
    btnCancel.setEnabled(mode == MODE_ADD || mode == MODE_EDIT);
    // Edit and delete are enabled for any category in view mode.
    btnEdit.setEnabled(mode == MODE_VIEW);
    btnDelete.setEnabled(mode == MODE_VIEW);
    btnSave.setEnabled(mode == MODE_ADD || mode == MODE_EDIT);
    // The active flag can be changed only while adding or editing.
    chkActive.setEnabled(mode == MODE_ADD || mode == MODE_EDIT);
    txtName.setEditable(mode == MODE_ADD || mode == MODE_EDIT);
  }

  private void loadCategory(int id) {
    // -1 gives a blank category with active checked, without calling the data layer.
    if (id == -1) {
      category = new Category2();
      txtName.setText("");
      chkActive.setSelected(true);
      return;
    }
    // If the read throws, category and the form keep their previous values.
    try {
      category = AppContext.DataAccess.findCategory(AppContext.Session, id);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    txtName.setText(category.name);
    // estado 0 = activa
    chkActive.setSelected(category.status == 0);
  }

  // construye la interfaz
  private void buildUi() {
    buttonGroup = new ButtonGroup();
    pnlMain = new JPanel();
    lblName = new JLabel();
    txtName = new JTextField();
    pnlButtons = new JPanel();
    btnSearch = new JButton();
    btnDelete = new JButton();
    btnAdd = new JButton();
    btnEdit = new JButton();
    btnSave = new JButton();
    btnCancel = new JButton();
    chkActive = new JCheckBox();

    getContentPane().setLayout(new AbsoluteLayout());

    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle("Mantención de Categorías de Cotizaciones");
    this.addWindowListener(this);
    pnlMain.setLayout(new AbsoluteLayout());

    lblName.setText("Nombre");
    pnlMain.add(lblName, new AbsoluteConstraints(63, 36, -1, -1));

    // Enter in the name field fires an action event, which onNameAction treats as save.
    txtName.addActionListener(this);

    pnlMain.add(txtName, new AbsoluteConstraints(126, 36, 306, -1));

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

    pnlMain.add(pnlButtons, new AbsoluteConstraints(0, 90, 522, 36));

    chkActive.setText("Activa");
    chkActive.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkActive.setMargin(new Insets(0, 0, 0, 0));
    pnlMain.add(chkActive, new AbsoluteConstraints(450, 9, -1, -1));

    getContentPane().add(pnlMain, new AbsoluteConstraints(0, 0, 522, 126));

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
    // Enter saves only while the field is editable, in add or edit mode.
    if (txtName.isEditable()) {
      saveCategory();
    }
  }

  private void onSearch(ActionEvent e) {
    CategorySearchDialog d;
    d = new CategorySearchDialog(this, true);
    if (d.getSelected() == null) {
      return;
    }
    // category is set to null so a failed load can be detected. If findCategory throws, category
    // stays null, the previous category is restored and mode stays unchanged, so the form still
    // matches the old record.
    Category2 previous = category;
    category = null;
    loadCategory(( (Category2) d.getSelected()).id);
    if (category == null) {
      category = previous;
      return;
    }
    mode = MODE_VIEW;
    this.updateButtons();
  }

  private void onAdd(ActionEvent e) {
    loadCategory(-1);
    mode = MODE_ADD;
    this.updateButtons();
    // New categories start out active.
    chkActive.setSelected(true);
    txtName.requestFocus();
  }

  private void onEdit(ActionEvent e) {
    mode = MODE_EDIT;
    this.updateButtons();
  }

  private void onDelete(ActionEvent e) {
    if (!UtilI.confirm(this, "Está seguro de eliminarla?")) {
      return;
    }
    try {
      // After a successful delete the form clears to a blank category in search mode; a failure
      // keeps the category shown.
      AppContext.DataAccess.deleteQuoteCategory(AppContext.Session, category.id);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    loadCategory(-1);
    mode = MODE_SEARCH;
    this.updateButtons();
  }

  private void onCancel(ActionEvent e) {
    // Cancelling an edit rereads the stored category by id, which drops the typed changes;
    // cancelling an add clears the form back to search.
    if (mode == MODE_EDIT) {
      this.loadCategory(category.id);
      mode = MODE_VIEW;
    }
    else {
      loadCategory(-1);
      mode = MODE_SEARCH;
    }
    this.updateButtons();
  }

  private void onSave(ActionEvent e) {
    this.saveCategory();
  }

  private void saveCategory() {
    // commitEdits runs before the text is read. An empty name is rejected with a message and the
    // mode stays as it was.
    UtilI.commitEdits(this);
    if (txtName.getText().length() == 0) {
      UtilI.showMessage(this, "Debe indicar un nombre.");
      return;
    }
    category.name = txtName.getText();
    // estado 0 = activa, 1 = inactiva
    category.status = 0;
    if (!chkActive.isSelected()) {
      category.status = 1;
    }
    try {
      // An insert stores the returned id on category, so later edits update that record.
      if (mode == MODE_ADD) {
        category.id = AppContext.DataAccess.insertCategory(AppContext.Session,
            category);
      }
      else {
        AppContext.DataAccess.updateCategory(AppContext.Session, category);
      }
    }
    catch (Exception ex) {
      // On failure the mode stays add or edit so the user can retry.
      UtilI.showError(this, ex);
      return;
    }
    // In select-only use, the updateButtons below sees view mode and closes the dialog.
    result = category;
    mode = MODE_VIEW;
    this.updateButtons();
  }

  public Object getResult() {
    return this.result;
  }

  // -- closeWindow --
  private void closeWindow(WindowEvent e) {
    // Hides and then releases the dialog; result stays readable through getResult.
    this.setVisible(false);
    this.dispose();
  }
}
