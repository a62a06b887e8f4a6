/*
 * Maintains the rooms of one client through a form driven by mode: 1 nothing loaded, 2 showing, 3
 * adding, 4 editing. Both constructors go through loadRoom, which builds the widgets, fetches the
 * client, fills the form and sets the starting mode. If the client cannot be loaded, the dialog is
 * disposed without being shown. Button handlers change the shared room and mode, then call
 * updateButtonStates, which also withholds add, edit and delete when reutil.Permiso.ok(400) is
 * false. Each save stamps the client's id onto the room, and with closeWhenDone the dialog opens
 * in adding mode and disposes itself on leaving it.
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
import facturacion.ent.Client;
import facturacion.ent.Room;
import reutil.UtilI;

public class RoomDialog extends JDialog implements ActionListener, WindowListener {
  
  // mode: 1=Nothing loaded, 2=Showing, 3=Adding, 4=Editing
  private int mode = 1;
  /**
   * Owner of every room handled here; assigned only in loadRoom.
   */
  private Client client;
  /**
   * Room behind the form: a blank Room after fillRoom(-1), otherwise the record fetched by id.
   */
  private Room room;
  /**
   * Last successfully inserted or updated room; null until a save succeeds.
   */
  private Object result;
  private boolean closeWhenDone = false;
  
  /** Opens the dialog for the rooms of the given client. */
  public RoomDialog(JFrame parent, boolean modal, int clientId) {
    super(parent, modal);
    // This constructor starts with no room loaded and with closeWhenDone left false.
    if (!loadRoom(-1, clientId)) {
      dispose();
      return;
    }
    
    UtilI.showWindow(this);
  }
  
  /** 
   *@param parent parent dialog
   *@param modal modal dialog
   *@param closeWhenDone if set to true this dialog starts adding a new room and closes as soon as it leaves that mode. If false, the user will have to manually close the dialog.
   */
  public RoomDialog(JDialog parent, boolean modal, int roomId, boolean closeWhenDone, int clientId) {
    super(parent, modal);
    
    // Must be set before loadRoom, which reads it to choose between starting a new room and
    // showing roomId.
    this.closeWhenDone = closeWhenDone;
    
    if (!loadRoom(roomId, clientId)) {
      dispose();
      return;
    }
    
    UtilI.showWindow(this);
  }
  
  /** Loads room and initializes window. */
  private boolean loadRoom(int roomId, int clientId) {
    // Widgets are created before the client lookup, so the fields exist even when the load fails
    // and the caller disposes.
    initComponents();
    
    // A throwing or null client lookup returns false without any message, and the constructor then
    // disposes the dialog unshown.
    try {
      client = AppContext.DataAccess.getClient(AppContext.Session, clientId);
    } catch (Exception e) {
      return false;
    }
    if (client==null)
      return false;
    
    // completar datos de cliente
    clientField.setText(client.name);
    
    // fillRoom runs even in auto-close mode, where startNewRoom then blanks the form again.
    fillRoom(roomId);
    
    // Entering mode 3 before any updateButtonStates call matters, because that call in any other
    // mode would dispose an auto-closing dialog at once.
    if (closeWhenDone) {
      // start adding a new room right away
      startNewRoom();
    } else {
      if (roomId != -1) {
        mode = 2; // showing a room from the db
      } else {
        mode = 1; // nothing to do
      }
      
      updateButtonStates(); 
    }
    
    return true;
  }
  
  /** Updates button states (disabled/enabled) -- depending on mode. */
  private void updateButtonStates() {
    
    if (closeWhenDone  &&  mode!=3) {
      setVisible(false);
      dispose();
      return;
    }
    
    // Buscar and Agregar are offered only in modes 1 and 2, Cancelar and Guardar only in 3 and 4,
    // and Modificar and Eliminar only when a stored room is shown.
    searchButton.setEnabled(mode==2 || mode==1);
    addButton.setEnabled(mode==2 || mode==1);
    cancelButton.setEnabled(mode==3 || mode==4);
    editButton.setEnabled(mode==2);
    saveButton.setEnabled(mode==3 || mode==4);
    deleteButton.setEnabled(mode==2);
    
    activeBox.setEnabled(mode==3 || mode==4);
    roomField.setEditable(mode==3 || mode==4);
    
    // The permission check runs after the mode rules and only turns buttons off, so Buscar,
    // Guardar and Cancelar still follow the mode.
    if (!reutil.Permiso.ok(400)) {
      addButton.setEnabled(false);
      editButton.setEnabled(false);
      deleteButton.setEnabled(false);
    }
  }
  
  private void fillRoom(int id) {
    // Id -1 blanks the form for a new Room without contacting the store.
    if (id==-1) {
      // prepara para agregar habitación
      room = new Room();
      roomField.setText("");
      activeBox.setSelected(false);
      return;
    }
    
    try { 
      room = AppContext.DataAccess.getRoom(AppContext.Session, id);
      
      // Checks that the fetched room belongs to the client shown; on a mismatch the message is
      // shown and the fields keep their previous text.
      if (room.clientId != client.id) {
        // verificar que la habitación pertenezca al cliente
        UtilI.showError(this, "Está usted trabajando con información no actualizada.\nPor favor repita la operación desde el principio.");
        return;
      }
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    roomField.setText(room.name);
    // Status 0 ticks the box; saveRoom writes 0 for ticked and 1 for unticked.
    activeBox.setSelected(room.status==0);
  }
  
  private void initComponents() {
    contentPanel = new JPanel();
    roomLabel = new JLabel();
    roomField = new JTextField();
    clientField = new JTextField();
    clientLabel = new JLabel();
    buttonPanel = new JPanel();
    searchButton = new JButton();
    cancelButton = new JButton();
    addButton = new JButton();
    editButton = new JButton();
    saveButton = new JButton();
    deleteButton = new JButton();
    activeBox = new JCheckBox();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Mantención de Habitaciones");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());
    
    contentPanel.setLayout(new AbsoluteLayout());
    
    roomLabel.setText("Habitación");
    contentPanel.add(roomLabel, new AbsoluteConstraints(45, 63, -1, -1));
    
    roomField.addActionListener(this);
    contentPanel.add(roomField, new AbsoluteConstraints(126, 63, 171, -1));
    
    clientField.setEditable(false);
    contentPanel.add(clientField, new AbsoluteConstraints(126, 36, 306, -1));
    
    clientLabel.setText("Cliente");
    contentPanel.add(clientLabel, new AbsoluteConstraints(45, 36, -1, -1));
    
    // FlowLayout(1, 3, 5) centres the buttons with a 3-pixel horizontal and 5-pixel vertical gap.
    buttonPanel.setLayout(new FlowLayout(1, 3, 5));
    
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
    
    contentPanel.add(buttonPanel, new AbsoluteConstraints(0, 108, 504, 36));
    
    activeBox.setText("activa");
    contentPanel.add(activeBox, new AbsoluteConstraints(441, 9, -1, -1));
    
    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 504, 144));
    
    pack();
  }
  
  public void actionPerformed(java.awt.event.ActionEvent event) {
    if (event.getSource() == roomField) {
      onRoomFieldEntered(event);
    } else if (event.getSource() == searchButton) {
      searchRoom(event);
    } else if (event.getSource() == deleteButton) {
      onDeleteClicked(event);
    } else if (event.getSource() == addButton) {
      onAddClicked(event);
    } else if (event.getSource() == editButton) {
      onEditClicked(event);
    } else if (event.getSource() == saveButton) {
      onSaveClicked(event);
    } else if (event.getSource() == cancelButton) {
      onCancelClicked(event);
    }
  }
  
  public void windowActivated(java.awt.event.WindowEvent event) {
  }
  
  public void windowClosed(java.awt.event.WindowEvent event) {
  }
  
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
  
  private void onRoomFieldEntered(ActionEvent event) {
    // Enter in the room field calls saveRoom directly, which inserts in mode 3 and updates in any
    // other mode.
    saveRoom();
  }
  
  /** Search for a room. */
  private void searchRoom(ActionEvent event) {
    // The picker receives client.id; a null selection leaves the form and mode unchanged.
    RoomPickerDialog dlg = new RoomPickerDialog(this, true, client.id);
    if (dlg.getSelectedValue()==null)
      return;
    
    // fill in room
    fillRoom( ((Room) dlg.getSelectedValue()).id );
    
    mode = 2;
    updateButtonStates();
  }
  
  /** Start adding a new room. */
  private void onAddClicked(ActionEvent event) {
    startNewRoom();
  }
  
  /** Start adding a new room. */
  private void startNewRoom() {
    fillRoom(-1);
    mode = 3;
    updateButtonStates();
    // The box is ticked after fillRoom cleared it, so new rooms default to active.
    activeBox.setSelected(true);
    roomField.requestFocus();
  }
  
  /** Start editing current room. */
  private void onEditClicked(ActionEvent event) {
    // Keeps the loaded room and only unlocks the fields for editing.
    mode = 4;
    updateButtonStates();
  }
  
  /** Delete currently shown room. */
  private void onDeleteClicked(ActionEvent event) {
    if (!UtilI.confirm(this, "Está seguro de eliminarla?")) {
      return;
    }
    
    // Deletion is by room id; declining the confirmation or a failed delete keeps the room shown
    // in mode 2.
    try {
      AppContext.DataAccess.deleteRoom(AppContext.Session, room.id);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    fillRoom(-1);
    mode = 1;
    updateButtonStates();
  }
  
  /** Cancel adding a new room (or stop editing existing room). */
  private void onCancelClicked(ActionEvent event) {
    // Mode 4 re-fetches the room by id, dropping unsaved edits; mode 3 has nothing stored, so the
    // form is blanked.
    if (mode==4) {
      fillRoom(room.id);
      mode = 2;
    } else {
      fillRoom(-1);
      mode = 1;
    }
    updateButtonStates();
  }
  
  /** Save currently added room. */
  private void onSaveClicked(ActionEvent event) {
    saveRoom();
  }
  
  /** Save currently edited room. */
  private void saveRoom() {
    UtilI.commitEdits(this);
    
    // verificar datos
    if (roomField.getText().length() == 0) {
      UtilI.showWarning(this, "Debe indicar el nombre");
      return;
    }
    
    // guarda la habitación
    room.name = roomField.getText();
    room.status = activeBox.isSelected() ? 0 : 1;
    // The room is tied to the dialog's client on every save, updates included.
    room.clientId = client.id;
    
    try { 
      // Mode 3 keeps the id returned by insertRoom, so a later edit and save updates the same
      // record.
      if (mode==3) {
        room.id = AppContext.DataAccess.insertRoom(AppContext.Session, room);
      } else {
        AppContext.DataAccess.updateRoom(AppContext.Session, room);
      }
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    result = room;
    
    // Moving to mode 2 closes the dialog here when closeWhenDone is set, with result already
    // holding the saved room.
    mode = 2;
    updateButtonStates();
  }
  
  /** Close window. */
  private void closeWindow(java.awt.event.WindowEvent event) {
    setVisible(false);
    dispose();
  }
  
  /** Returns the room last saved, or null if nothing was saved. */
  public Object getResult() {
    return result;
  }
  
  private javax.swing.JPanel contentPanel;
  private javax.swing.JLabel roomLabel;
  private javax.swing.JTextField roomField;
  private javax.swing.JTextField clientField;
  private javax.swing.JLabel clientLabel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton searchButton;
  private javax.swing.JButton cancelButton;
  private javax.swing.JButton addButton;
  private javax.swing.JCheckBox activeBox;
  private javax.swing.JButton editButton;
  private javax.swing.JButton saveButton;
  private javax.swing.JButton deleteButton;
}
