/*
 * A Swing dialog for finding, adding, editing and deleting tool records, driven by the mode field:
 * 1 blank form, 2 a stored tool shown, 3 adding, 4 editing. Each button handler reached through
 * actionPerformed changes the shared tool and mode, then calls updateControls to enable controls
 * for that mode and permission 418. loadTool fills tool and the form from AppContext.DataAccess,
 * and saveTool writes them back with an insert in mode 3 or an update in mode 4. After a
 * successful save the tool becomes the result the caller reads through getResult.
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
import facturacion.ent.ItemRecord;
import facturacion.ent.Tool;
import reutil.Permiso;
import reutil.UtilI;

public class ToolMaintenanceDialog extends JDialog 
  implements ActionListener, WindowListener {

  /**
   * Mode values as the handlers set them: 1 after a reset or delete, 2 after a search or save, 3
   * while adding a new tool, 4 while editing the loaded one.
   */
  private int mode;
  private Tool tool;
  /**
   * Set only by the JDialog constructor when addNow is true and no type id is given, so the dialog
   * closes itself as soon as the add ends.
   */
  private boolean autoClose;
  /**
   * Stays null until saveTool succeeds, then holds the saved Tool, so a caller can tell a finished
   * save from a dialog closed without one.
   */
  private Object result;

  /**
   * Starts in mode 1 with a blank tool; showWindow is called only after the form and the button
   * states are ready.
   */
  public ToolMaintenanceDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    autoClose = false;
    result = null;
    mode = 1;
    initComponents();
    loadTool(-1);
    updateControls();
    UtilI.showWindow(this);
  }

  public ToolMaintenanceDialog(JDialog parent, 
   boolean modal, int typeId, boolean addNow) {
    super(parent, modal);
    autoClose = false;
    result = null;
    mode = 1;
    initComponents();
    loadTool(-1);
    // A type id other than -1 starts adding a tool of that type; addNow is honoured only when the
    // type id is -1.
    if (typeId != -1)
      startEdit(typeId);
    else if (addNow) {
      autoClose = true;
      startEdit(-1);
    }
    updateControls();
    UtilI.showWindow(this);
  }

  private void updateControls() {
    // With autoClose, startEdit holds the dialog in mode 3; a save then sets mode 2 and a cancel
    // sets mode 1, and either one disposes the dialog here.
    if (autoClose && mode != 3) {
      setVisible(false);
      dispose();
      return;
    }
    addButton.setEnabled(mode == 2 || mode == 1);
    editButton.setEnabled(mode == 2);
    deleteButton.setEnabled(mode == 2);
    saveButton.setEnabled(mode == 3 || mode == 4);
    cancelButton.setEnabled(mode == 3 || mode == 4);
    activeCheckBox.setEnabled(mode == 3 || mode == 4);
    browseButton.setEnabled(mode == 3 || mode == 4);
    descriptionField.setEditable(mode == 3 || mode == 4);
    // Checked after the mode rules so that it overrides them: without permission 418, add, edit
    // and delete stay disabled in every mode, while save and cancel still follow the mode.
    if (!Permiso.ok(418)) {
      deleteButton.setEnabled(false);
      addButton.setEnabled(false);
      editButton.setEnabled(false);
    }
  }

  /**
   * An id of -1 resets to a new Tool and a blank form. If the tool fetch fails, both tool and the
   * form keep their earlier values; if the type-name lookup fails, tool is already replaced but
   * the fields still show the old values.
   */
  private void loadTool(int toolId) {
    if (toolId == -1) {
      tool = new Tool();
      activeCheckBox.setSelected(false);
      typeField.setText("");
      descriptionField.setText("");
    } else {
      try {
        tool = AppContext.DataAccess.getTool(AppContext.Session, toolId);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
      // In this form a status of 0 means active; saveTool writes 1 when the box is unchecked.
      activeCheckBox.setSelected(tool.status == 0);
      String s;
      try {
        s = AppContext.CatalogService.getTypeName(AppContext.Session, tool.typeId);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
      typeField.setText(s);
      descriptionField.setText(tool.description);
    }
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    buttonGroup = new ButtonGroup();
    mainPanel = new JPanel();
    descriptionLabel = new JLabel();
    descriptionField = new JTextField();
    buttonPanel = new JPanel();
    searchButton = new JButton();
    deleteButton = new JButton();
    addButton = new JButton();
    editButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    typeLabel = new JLabel();
    typeField = new JTextField();
    browseButton = new JButton();
    activeCheckBox = new JCheckBox();

    setTitle("Mantención de Herramientas");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());
    
    mainPanel.setLayout(new AbsoluteLayout());
    
    descriptionLabel.setText("Descripción");
    mainPanel.add(descriptionLabel, new AbsoluteConstraints(36, 63, -1, -1));
    
    descriptionField.addActionListener(this);
    mainPanel.add(descriptionField, new AbsoluteConstraints(117, 63, 324, -1));
    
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
    
    mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 117, 522, 36));
    
    typeLabel.setText("Tipo");
    mainPanel.add(typeLabel, new AbsoluteConstraints(36, 36, -1, -1));
    
    typeField.setEditable(false);
    mainPanel.add(typeField, new AbsoluteConstraints(117, 36, 279, -1));
    
    browseButton.setText("...");
    browseButton.addActionListener(this);
    mainPanel.add(browseButton, new AbsoluteConstraints(396, 36, -1, -1));
    
    activeCheckBox.setText("Activo");
    mainPanel.add(activeCheckBox, new AbsoluteConstraints(450, 9, -1, -1));
    
    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 522, 162));
    
    pack();
  }//GEN-END:initComponents

  /**
   * Every control reports to this one listener, and the event source picks the handler.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == descriptionField)
      onDescriptionEnter(e);
    else if (e.getSource() == searchButton)
      onSearch(e);
    else if (e.getSource() == deleteButton)
      onDelete(e);
    else if (e.getSource() == addButton)
      onAdd(e);
    else if (e.getSource() == editButton)
      onModify(e);
    else if (e.getSource() == saveButton)
      onSave(e);
    else if (e.getSource() == cancelButton)
      onCancel(e);
    else if (e.getSource() == browseButton)
      onBrowseType(e);
  }

  //GEN-BEGIN:varDeclarations
  private ButtonGroup buttonGroup;
  private JPanel mainPanel;
  private JLabel descriptionLabel;
  private JTextField descriptionField;
  private JPanel buttonPanel;
  private JButton saveButton;
  private JButton cancelButton;
  private JButton addButton;
  private JButton editButton;
  private JButton deleteButton;
  private JButton searchButton;
  private JLabel typeLabel;
  private JTextField typeField;
  private JButton browseButton;
  private JCheckBox activeCheckBox;
  //GEN-END:varDeclarations

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  /**
   * Closing from the title bar only hides and disposes the dialog, so result keeps whatever the
   * last save stored.
   */
  public void windowClosing(WindowEvent e) {
    if (e.getSource() == this)
      closeDialog(e);
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  private void onBrowseType(ActionEvent e) {
    selectType();
  }

  /**
   * Opens the type chooser as a modal dialog; a null result, meaning nothing was chosen, leaves
   * the current type unchanged. Otherwise it sets tool.typeId, shows the type description and
   * moves focus to the description field.
   */
  private void selectType() {
    EquipmentTypeDialog selectDlg = new EquipmentTypeDialog(this, true);
    if (selectDlg.getResult() == null)
      return;
    ItemRecord i = (ItemRecord)selectDlg.getResult();
    tool.typeId = i.id;
    typeField.setText(i.description);
    descriptionField.requestFocus();
  }

  /**
   * Pressing Enter saves only while the save button is enabled, which is mode 3 or 4.
   */
  private void onDescriptionEnter(ActionEvent e) {
    if (saveButton.isEnabled())
      saveTool();
  }

  /**
   * A typeId of 0 means no type is chosen, so the search is passed -1; otherwise the search is
   * given the current tool's type.
   */
  private void onSearch(ActionEvent e) {
    int typeId = -1;
    if (tool.typeId != 0)
      typeId = tool.typeId;
    ToolSelectDialog selectDlg = new ToolSelectDialog(this, true, typeId);
    if (selectDlg.getResult() == null)
      return;
    loadTool(((Tool)selectDlg.getResult()).id);
    mode = 2;
    updateControls();
  }

  private void onSave(ActionEvent e) {
    saveTool();
  }

  private void saveTool() {
    UtilI.commitEdits(this);
    // A typeId of 0 counts as no type chosen, so the save stops before anything is written.
    if (tool.typeId == 0) {
      UtilI.showMessage(this, "Indique el Tipo.");
      return;
    }
    if (UtilI.warnIfEmpty(this, descriptionField, "Ingrese la descripción."))
      return;
    tool.description = descriptionField.getText();
    tool.status = 0;
    if (!activeCheckBox.isSelected())
      tool.status = 1;
    // Mode 3 inserts the tool and stores the id returned by insertTool, so that a later edit or
    // delete in mode 2 targets the new row. Mode 4 updates the row by its existing id.
    try {
      if (mode == 3)
        tool.id = AppContext.DataAccess.insertTool(AppContext.Session, tool);
      else
        AppContext.DataAccess.updateTool(AppContext.Session, tool);
    } catch (Exception ex) {
      // On failure the mode is left unchanged, so the form stays editable and the user can try
      // again.
      UtilI.showError(this, ex);
      return;
    }
    result = tool;
    mode = 2;
    updateControls();
  }

  private void onCancel(ActionEvent e) {
    // Cancelling an edit reloads the stored tool by its id to throw away the changes on the form;
    // cancelling an add clears the form.
    if (mode == 4) { //cancelar edicion
      loadTool(tool.id);
      mode = 2;
    } else { //cancelar adicion
      loadTool(-1);
      mode = 1;
    }
    updateControls();
  }

  /**
   * After a delete the form resets to mode 1, because tool.id no longer refers to a stored row.
   */
  private void onDelete(ActionEvent e) {
    if (!UtilI.confirm(this, "Está seguro de eliminar?"))
      return;
    try {
      AppContext.DataAccess.deleteTool(AppContext.Session, tool.id);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    loadTool(-1);
    mode = 1;
    updateControls();
  }

  /**
   * Resets the form and, when a type id is given, fills in that type from the catalog; if that
   * lookup fails, it returns before the mode changes. When no type is set, the type chooser opens
   * right after entering mode 3.
   */
  private void startEdit(int typeId) {
    loadTool(-1);
    if (typeId != -1) {
      ItemRecord i;
      try {
        i = AppContext.CatalogService.getItemRecord(AppContext.Session, typeId);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
      tool.typeId = i.id;
      typeField.setText(i.description);
    }
    activeCheckBox.setSelected(true);
    mode = 3;
    updateControls();
    descriptionField.requestFocus();
    if (tool.typeId == 0)
      selectType();
  }

  /**
   * When a stored tool is shown, its type carries over to the new tool; for example, while viewing
   * a tool of type 5, pressing Add starts a new tool that already has type 5.
   */
  private void onAdd(ActionEvent e) {
    if (mode == 2)
      startEdit(tool.typeId);
    else
      startEdit(-1);
  }

  /**
   * Only the mode changes here: the loaded tool is edited in place and later written back by
   * updateTool.
   */
  private void onModify(ActionEvent e) {
    mode = 4;
    updateControls();
  }

  public Object getResult() {
    return result;
  }

  private void closeDialog(WindowEvent e) {
    setVisible(false);
    dispose();
  }
}
