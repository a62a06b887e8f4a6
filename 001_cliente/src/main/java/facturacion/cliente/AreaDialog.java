/*
 * Lets the user search, create, edit and delete area records, each with an active flag, through
 * one form driven by the integer mode. Every button goes through actionPerformed to a handler that
 * loads or saves the shared area via AppContext.DataAccess, sets mode, and then calls
 * updateButtonStates to enable the controls for that mode. loadArea fills or blanks the form, and
 * saveArea writes it back, inserting in mode 3 and updating otherwise. With closeWhenDone set, the
 * dialog opens straight into adding and disposes itself once mode leaves 3, leaving any saved area
 * in getResult.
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
import facturacion.ent.Area;
import reutil.Util;
import reutil.UtilI;

/** 
 * Provides a UI to define areas.
 */
public class AreaDialog extends JDialog implements ActionListener, WindowListener {
  
  // mode can be : 1=Nothing loaded, 2=Showing, 3=Adding, 4=Editing
  private int mode = 1;
  
  /**
   * Record behind the form: a fresh Area after loadArea(-1), otherwise the one fetched by id.
   */
  private Area area;
  private boolean closeWhenDone = false;
  /**
   * Set only after a successful insert or update, so it stays null if the user closes without
   * saving.
   */
  private Object result;
  
  /**
   *@param parent parent frame
   *@param modal modal dialog
   */
  public AreaDialog(JFrame parent, boolean modal) {
    super(parent,modal);
    initialize();
  }
  
  /** 
   *@param parent parent dialog
   *@param modal modal dialog
   *@param closeWhenDone if set to true this dialog starts adding a new area and closes as soon as it leaves that mode. If false, the user will have to manually close the dialog.
   */
  public AreaDialog(JDialog parent, boolean modal, boolean closeWhenDone) {
    super(parent, modal);
    this.closeWhenDone = closeWhenDone;
    initialize();
  }
  
  private void initialize() {
    initComponents();
    loadArea(-1);
    
    // newArea must run before updateButtonStates, because with closeWhenDone set a call in mode 1
    // would dispose the dialog before it is shown.
    if (closeWhenDone) {
      newArea(null);
    }
    
    updateButtonStates();
    
    UtilI.showWindow(this);
  }  
  
  private void updateButtonStates() {
    // In auto-close mode any move out of adding ends the dialog before buttons are touched,
    // whether a save (mode 2) or a cancel (mode 1).
    if (closeWhenDone  &&  mode!=3) {
      // no longer adding an area -- and we were asked to close automatically
      setVisible(false);
      dispose();
      return;
    }
    // Search and Agregar are offered only in modes 1 and 2, Guardar and Cancelar only in modes 3
    // and 4, and Modificar and Eliminar only when a stored area is shown.
    cancelButton.setEnabled(mode==2 || mode==1);
    addButton.setEnabled(mode==2 || mode==1);
    saveButton.setEnabled(mode==3 || mode==4);
    editButton.setEnabled(mode==2);
    deleteButton.setEnabled(mode==2);    
    searchButton.setEnabled(mode==3 || mode==4);
    
    activeBox.setEnabled(mode==3 || mode==4);
    nameField.setEditable(mode==3 || mode==4);
  }
  
  private void loadArea(int id) {
    if (id==-1) {
      area = new Area();
      activeBox.setSelected(false);
      nameField.setText("");
      return;
    }
    // If the fetch throws, the error is shown and both area and the fields keep their previous
    // contents.
    try { 
      area = AppContext.DataAccess.getArea(AppContext.Session, id);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    // Status 0 ticks the box; saveArea writes 0 for ticked and 1 for unticked.
    activeBox.setSelected(area.status==0);
    nameField.setText(area.name);
    
  }
  
  private void initComponents() {
    buttonGroup = new ButtonGroup();
    contentPanel = new JPanel();
    nameLabel = new JLabel();
    nameField = new JTextField();
    buttonPanel = new JPanel();
    cancelButton = new JButton();
    searchButton = new JButton();
    addButton = new JButton();
    editButton = new JButton();
    saveButton = new JButton();
    deleteButton = new JButton();
    activeBox = new JCheckBox();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Definición de Áreas");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());
    
    contentPanel.setLayout(new AbsoluteLayout());
    
    nameLabel.setText("Nombre");
    contentPanel.add(nameLabel, new AbsoluteConstraints(72, 45, -1, -1));
    
    nameField.addActionListener(this);
    contentPanel.add(nameField, new AbsoluteConstraints(153, 45, 280, -1));
    
    // cancelButton is labelled Buscar and opens the search, while searchButton is labelled
    // Cancelar and cancels; actionPerformed routes by object, so only the field decides the
    // handler.
    cancelButton.setText("Buscar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    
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
    
    searchButton.setText("Cancelar");
    searchButton.addActionListener(this);
    buttonPanel.add(searchButton);
    
    contentPanel.add(buttonPanel, new AbsoluteConstraints(0, 90, 531, 36));
    
    activeBox.setText("Activa");
    activeBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    activeBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
    contentPanel.add(activeBox, new AbsoluteConstraints(468, 9, -1, -1));
    
    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 531, 126));
    
    pack();
  }
  
  public void actionPerformed(java.awt.event.ActionEvent event) {
    if (event.getSource() == nameField) {
      onNameEntered(event);
    } else if (event.getSource() == cancelButton) {
      searchArea(event);
    } else if (event.getSource() == deleteButton) {
      deleteArea(event);
    } else if (event.getSource() == addButton) {
      newArea(event);
    } else if (event.getSource() == editButton) {
      editArea(event);
    } else if (event.getSource() == saveButton) {
      onSaveClicked(event);
    } else if (event.getSource() == searchButton) {
      cancelEdit(event);
    }
  }
  
  public void windowActivated(java.awt.event.WindowEvent event) {
  }
  
  public void windowClosed(java.awt.event.WindowEvent event) {
  }
  
  /**
   * Closing from the window frame hides and disposes in any mode, dropping unsaved edits while
   * result keeps its last value.
   */
  public void windowClosing(java.awt.event.WindowEvent event) {
    if (event.getSource() == this) {
      closeWindow(event);
    }
  }
  
  public void windowDeactivated(java.awt.event.WindowEvent event) {
  }
  
  public void windowDeiconified(java.awt.event.WindowEvent event) {
  }
  
  public void windowIconified(java.awt.event.WindowEvent event) {
  }
  
  public void windowOpened(java.awt.event.WindowEvent event) {
  }
  
  
  private void onNameEntered(ActionEvent event) {
    // Enter saves only in modes 3 and 4, the modes where saveButton is enabled.
    if (saveButton.isEnabled()) {
      saveArea();
    }
  }
  
  private void searchArea(ActionEvent event) {
    AreaPickerDialog dlg = new AreaPickerDialog(this, true);
    // A null selection means nothing was picked, and the form and mode stay unchanged.
    if (dlg.getSelectedValue()==null)
      return;
    
    // load the selected area
    loadArea( ((Area) dlg.getSelectedValue()).id );
    
    mode = 2;
    updateButtonStates();
  }
  
  private void newArea(ActionEvent event) {
    loadArea(-1);
    mode = 3;
    updateButtonStates();
    // The box is ticked after loadArea cleared it, so new areas default to active.
    activeBox.setSelected(true);
    nameField.requestFocus();
  }
  
  private void editArea(ActionEvent event) {
    // Keeps the loaded area and only unlocks the fields; nothing is stored until Guardar.
    mode = 4;
    updateButtonStates();
  }
  
  private void deleteArea(ActionEvent event) {
    // Declining the confirmation or a failed delete leaves the shown area in mode 2.
    if (!UtilI.confirm(this, "Está seguro de eliminarla?"))
      return;
    
    try {
      AppContext.DataAccess.deleteArea(AppContext.Session, area.id);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    // After deletion the form is blanked and mode drops to 1, which disables Modificar and
    // Eliminar.
    loadArea(-1);
    mode = 1;
    updateButtonStates();
  }
  
  private void cancelEdit(ActionEvent event) {
    // Mode 4 reloads the area by id, discarding the user's edits; mode 3 has no stored record, so
    // the form is blanked instead.
    if (mode==4) {
      loadArea(area.id);
      mode = 2;
    } else {
      loadArea(-1);
      mode = 1;
    }
    
    updateButtonStates();
  }
  
  private void onSaveClicked(ActionEvent event) {
    saveArea();
  }
  
  /**
   *Saves the currently edited area.
   */
  private void saveArea() {
    // The formatted name is written back into the field before the empty check, so the user sees
    // the value that gets saved.
    nameField.setText( Util.formatear(nameField.getText()) );
    if (nameField.getText().length()==0) {
      UtilI.showWarning(this, "Debe indicar un nombre.");
      return;
    }
    
    area.name = nameField.getText();
    
    area.status = 0;
    if (!activeBox.isSelected()) {
      area.status = 1;
    }
    
    try { 
      // Mode 3 keeps the returned id on area, so a later Modificar and Guardar updates that record
      // instead of inserting again.
      if (mode==3) {
        // new area
        area.id = AppContext.DataAccess.insertArea(AppContext.Session, area);
      } else {
        AppContext.DataAccess.updateArea(AppContext.Session, area);
      }
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    result = area;
    
    // Moving to mode 2 also triggers the auto-close when closeWhenDone is set, with result already
    // holding the saved area.
    mode = 2;
    updateButtonStates();
  }
  
  /** Returns the area that was last saved, or null if nothing was saved. */
  public Object getResult() {
    return result;
  }
  
  private void closeWindow(java.awt.event.WindowEvent event) {
    setVisible(false);
    dispose();
  }
  
  private ButtonGroup buttonGroup;
  private JPanel contentPanel;
  private JLabel nameLabel;
  private JTextField nameField;
  private JPanel buttonPanel;
  private JButton cancelButton;
  private JButton searchButton;
  private JButton addButton;
  private JButton editButton;
  private JButton saveButton;
  private JButton deleteButton;
  private JCheckBox activeBox;
}
