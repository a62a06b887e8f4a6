/*
 * Maintains the retirers (ReceiverInfo records) of one client, read by id in the constructor, in a
 * dialog with four modes: 1 no record, 2 a record shown, 3 adding, 4 editing. loadRetirer,
 * openSearch and doSave set mode themselves and call updateState. updateState enables controls by
 * mode, then withdraws add, edit and delete when the permission checks fail. doSave validates the
 * RUT and name, inserts or updates through DataAccess and keeps the result for getSelected. When
 * the dialog is opened to add, closeWhenDone makes updateState dispose it as soon as the mode is
 * not 3, so a save or cancel ends it.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JDialog;

import reutil.Util;
import reutil.UtilI;

public class RetirerDialog extends javax.swing.JDialog implements ActionListener, FocusListener
{
 /**
  * Mode 1 to 4, as set by the handlers; starts at 1.
  */
 private int mode=1;
 private facturacion.ent.Client client;
 private facturacion.ent.ReceiverInfo retirer = new facturacion.ent.ReceiverInfo();
 /**
  * Set when secondary permissions are on and permission 767 is granted. It lets updateState allow
  * changes to a client owned by the session employee.
  */
 private boolean restricted=false;
 /**
  * True when the dialog is opened to add; updateState then closes it whenever mode is not 3.
  */
 private boolean closeWhenDone=false;
 private Object selected=null; //se asigna al guardar

 /** Creates new form RetirerDialog */
 public RetirerDialog(JDialog dialogo, boolean modal, int client_id, boolean add_when_opened)
 {
  super(dialogo, modal);
  initComponents();

  if (facturacion.app.AppContext.secondaryPermissionEnabled && reutil.Permiso.ok(767))
  {
   restricted=true;
  }

  try
  {
   // If the client cannot be read, the error is shown and the dialog is disposed before showWindow
   // is ever reached.
   client=facturacion.app.AppContext.DataAccess.getClient(facturacion.app.AppContext.Session, client_id);
  }
  catch (Exception e)
  {
   UtilI.showError(this, e);
   dispose();
   return;
  }

  closeWhenDone=add_when_opened;
  if (add_when_opened)
  {
   startAdd(null);
  }
  else loadRetirer(-1);

  updateState();
  UtilI.showWindow(this);
 }

 private void updateState()
 {
  if (closeWhenDone && mode!=3)
  {
   this.setVisible(false);
   this.dispose();
   return;
  }
  searchButton.setEnabled(mode==1 || mode==2);
  addButton.setEnabled(mode==1 || mode==2);

  editButton.setEnabled(mode==2);
  deleteButton.setEnabled(mode==2);

  saveButton.setEnabled(mode==3 || mode==4);
  cancelButton.setEnabled(mode==3 || mode==4);

  rutField.setEditable(mode==3 || mode==4);
  nameField.setEditable(mode==3 || mode==4);

  // Without permission 102, add, edit and delete stay available only when three things hold:
  // restricted is true, the session employee owns the client and the client status is 0. Failing
  // any of these disables them after the mode rules above.
  if (!reutil.Permiso.ok(102) && (!restricted || client.ownerId!=facturacion.app.AppContext.Session.idEmpleado || client.status!=0))
  {
   addButton.setEnabled(false);
   editButton.setEnabled(false);
   deleteButton.setEnabled(false);
  }
 }

 private void loadRetirer(int id)
 {
  // -1 clears the form into a new ReceiverInfo and sets mode 1. Callers that want another mode,
  // such as startAdd, overwrite it afterwards.
  if (id==-1)
  {
   retirer=new facturacion.ent.ReceiverInfo();
   rutField.setText("");
   nameField.setText("");
   mode=1;
   updateState();
   return;
  }

  try
  {
   // On failure the error is shown, and retirer, the fields and mode stay as they were.
   retirer=facturacion.app.AppContext.DataAccess.getReceiver(facturacion.app.AppContext.Session, id);
  }
  catch (Exception e)
  {
   UtilI.showError(this, e);
   return;
  }
  fillFields();
  mode=2;
  updateState();
 }

 private void fillFields()
 {
  rutField.setText(retirer.rut);
  nameField.setText(retirer.name);
 }

 private void initComponents()//GEN-BEGIN:initComponents
 {
  fieldsPanel = new javax.swing.JPanel();
  nameLabel = new javax.swing.JLabel();
  rutField = new javax.swing.JTextField();
  searchButton = new javax.swing.JButton();
  rutLabel = new javax.swing.JLabel();
  nameField = new javax.swing.JTextField();
  buttonsPanel = new javax.swing.JPanel();
  deleteButton = new javax.swing.JButton();
  addButton = new javax.swing.JButton();
  editButton = new javax.swing.JButton();
  saveButton = new javax.swing.JButton();
  cancelButton = new javax.swing.JButton();

  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setTitle("Retiradores del Cliente");
  getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

  fieldsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

  nameLabel.setText("RUT");
  fieldsPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

  // Leaving the RUT field reformats it through focusLost.
  rutField.addFocusListener(this);

  fieldsPanel.add(rutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 100, -1));

  searchButton.setText("Buscar");
  searchButton.addActionListener(this);

  fieldsPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 10, -1, -1));

  rutLabel.setText("Nombre");
  fieldsPanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

  // Pressing Enter in the name field, the last input, saves through onNameEnter.
  nameField.addActionListener(this);

  fieldsPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 324, -1));

  deleteButton.setText("Eliminar");
  deleteButton.addActionListener(this);

  buttonsPanel.add(deleteButton);

  addButton.setText("Agregar");
  addButton.addActionListener(this);

  buttonsPanel.add(addButton);

  editButton.setText("Modificar");
  editButton.addActionListener(this);

  buttonsPanel.add(editButton);

  saveButton.setText("Guardar");
  saveButton.addActionListener(this);

  buttonsPanel.add(saveButton);

  cancelButton.setText("Cancelar");
  cancelButton.addActionListener(this);

  buttonsPanel.add(cancelButton);

  fieldsPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 117, 459, 36));

  getContentPane().add(fieldsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 460, 162));

  pack();
 }//GEN-END:initComponents

 /**
  * All buttons and the name field share this listener, so the event source chooses the handler.
  */
 public void actionPerformed(ActionEvent e)
 {
  if (e.getSource()==searchButton)
  {
   openSearch(e);
  }
  else if (e.getSource()==deleteButton)
  {
   deleteRetirer(e);
  }
  else if (e.getSource()==addButton)
  {
   startAdd(e);
  }
  else if (e.getSource()==editButton)
  {
   startEdit(e);
  }
  else if (e.getSource()==saveButton)
  {
   save(e);
  }
  else if (e.getSource()==cancelButton)
  {
   cancelEdit(e);
  }
  else if (e.getSource()==nameField)
  {
   onNameEnter(e);
  }
 }

 public void focusGained(FocusEvent e)
 {
 }

 public void focusLost(FocusEvent e)
 {
  if (e.getSource()==rutField)
  {
   formatRut(e);
  }
 }

 private void openSearch(ActionEvent evt)
 {
  // The search is limited to this client's code; a null result leaves the current state unchanged.
  SeleccionRecibidorDialog dialogo = new SeleccionRecibidorDialog(this, true, client.code);
  if (dialogo.getResult() == null)
  {
   return;
  }
  // The chosen record is shown as returned, without reading it again from DataAccess.
  retirer = (facturacion.ent.ReceiverInfo) dialogo.getResult();
  fillFields();
  mode=2;
  updateState();
 }

 private void startEdit(ActionEvent evt)
 {
  mode=4;
  updateState();
 }

 private void cancelEdit(ActionEvent evt)
 {
  // Cancelling an add clears the form to mode 1. Cancelling an edit reloads the stored record by
  // id into mode 2, which drops the typed changes.
  if (mode==3)
  {
   loadRetirer(-1);
  }
  else
  {
   loadRetirer(retirer.id);
  }
 }

 private void deleteRetirer(ActionEvent evt)
 {
  if (!UtilI.confirm(this, "Está seguro de eliminarlo?"))
  {
   return;
  }
  try
  {
   facturacion.app.AppContext.DataAccess.deleteReceiver(facturacion.app.AppContext.Session, retirer.id);
  }
  catch (Exception e)
  {
   UtilI.showError(this, e);
   return;
  }
  // After a delete, the form is cleared to mode 1.
  loadRetirer(-1);
 }

 private void save(ActionEvent evt)
 {
  doSave();
 }

 private void startAdd(ActionEvent evt)
 {
  retirer=new facturacion.ent.ReceiverInfo();
  // loadRetirer(-1) below replaces this object with a new empty one, so doSave sets clientCode
  // again before inserting.
  retirer.clientCode=client.code;
  loadRetirer(-1);
  // Set after loadRetirer, which leaves mode at 1.
  mode=3;
  updateState();
 }

 private void onNameEnter(ActionEvent evt)
 {
  doSave();
 }

 private void formatRut(FocusEvent evt)
 {
  rutField.setText(Util.formatRut(rutField.getText()));
 }

 private void doSave()
 {
  // Guards the Enter path from the name field, so saving happens only in modes 3 and 4.
  if (!saveButton.isEnabled()) return;
  UtilI.commitEdits(this);

  // Formatted again here, so esRutConPuntos checks the formatted text even if focusLost has not
  // run before the save.
  this.rutField.setText(Util.formatRut(rutField.getText()));
  if (!reutil.Validador.esRutConPuntos(rutField.getText()))
  {
   UtilI.showWarning(this, "El RUT no es correcto");
   return;
  }
  if (this.nameField.getText().length()==0)
  {
   UtilI.showWarning(this, "Debe indicar el NOMBRE");
   return;
  }

  retirer.rut=rutField.getText();
  retirer.name=nameField.getText();

  if (mode==3)
  {
   retirer.clientCode=client.code;
   try
   {
    // The returned id is kept, so a later edit, cancel or delete addresses the new row.
    retirer.id=facturacion.app.AppContext.DataAccess.insertReceiver(facturacion.app.AppContext.Session, retirer);
   }
   catch (Exception e)
   {
    // On failure mode stays 3 or 4 and the typed values are kept.
    UtilI.showError(this, e);
    return;
   }
  }
  else
  {
   try
   {
    facturacion.app.AppContext.DataAccess.updateReceiver(facturacion.app.AppContext.Session, retirer);
   }
   catch (Exception e)
   {
    UtilI.showError(this, e);
    return;
   }
  }

  // Set only after a successful insert or update. With closeWhenDone, the following updateState
  // closes the dialog and the caller reads this value through getSelected.
  selected=retirer;
  mode=2;
  updateState();
 }

 public Object getSelected()
 {
  return selected;
 }

 // Variables declaration//GEN-BEGIN:variables
 private javax.swing.JButton addButton;
 private javax.swing.JButton searchButton;
 private javax.swing.JButton cancelButton;
 private javax.swing.JButton deleteButton;
 private javax.swing.JButton saveButton;
 private javax.swing.JButton editButton;
 private javax.swing.JLabel nameLabel;
 private javax.swing.JLabel rutLabel;
 private javax.swing.JPanel buttonsPanel;
 private javax.swing.JPanel fieldsPanel;
 private javax.swing.JTextField nameField;
 private javax.swing.JTextField rutField;
 // End of variables declaration//GEN-END:variables

}
