/*
 * Maintains dispatch routes in a dialog with four modes: 1 no route, 2 a route shown, 3 adding, 4
 * editing. setup loads the route given by id, picks the starting mode and, when closeWhenDone is
 * set, goes straight to adding. updateState enables controls by mode and disposes the dialog once
 * an add-only session leaves mode 3. doSave turns the active check box into a status, inserts or
 * updates through CatalogService and keeps the saved route for getSelected.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import reutil.UtilI;

public class RouteDialog extends javax.swing.JDialog implements ActionListener, WindowListener
{
 private int mode;
 private facturacion.ent.DispatchRoute route;
 /**
  * When true the dialog only adds: updateState disposes it as soon as mode is not 3, that is after
  * a save or a cancel.
  */
 private boolean closeWhenDone;
 /**
  * The route saved by the last successful doSave, otherwise null.
  */
 private Object selected;

 public RouteDialog(JDialog dialog, boolean modal, int id, boolean closeWhenDone)
 {
  super(dialog, modal);
  setup(id, closeWhenDone);
 }

 private void setup(int id, boolean closeWhenDone)
 {
  initComponents();
  this.closeWhenDone=closeWhenDone;
  loadRoute(id);
  // Mode 2 only when an id was given and the route was read; a failed read leaves route null.
  if (id!=-1 && route!=null) mode=2; else mode=1;
  // A blank route replaces a null one so that later steps have an object to read and fill.
  if (route==null) loadRoute(-1);
  // startAdd sets mode 3 before it calls updateState, so a closeWhenDone dialog is shown in add
  // mode and is not closed on opening.
  if (closeWhenDone)
  {
   startAdd(null);
  }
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

  searchButton.setEnabled(mode==2 || mode==1);
  addButton.setEnabled(mode==2 || mode==1);
  cancelButton.setEnabled(mode==3 || mode==4);
  // Edit and delete also need a nonzero route id, so a route with id 0 stays read-only even in
  // mode 2.
  editButton.setEnabled(mode==2 && route.id!=0);
  saveButton.setEnabled(mode==3 || mode==4);
  deleteButton.setEnabled(mode==2 && route.id!=0);

  // The active check box follows the same rule as the name field and can change only while adding
  // or editing.
  activeCheckBox.setEnabled(mode==3 || mode==4);
  nameField.setEditable(mode==3 || mode==4);
 }

 private void loadRoute(int id)
 {
  if (id==-1)
  {
   route=new facturacion.ent.DispatchRoute();
   activeCheckBox.setSelected(false);
   nameField.setText("");
   return;
  }

  try
  {
   route=facturacion.app.AppContext.CatalogService.getRoute(facturacion.app.AppContext.Session, id);
  }
  catch (Exception e)
  {
   UtilI.showError(this, e);
   return;
  }

  // Status 0 shows as checked; any other value shows as unchecked.
  activeCheckBox.setSelected(route.status==0);
  nameField.setText(route.name);
 }

 private void initComponents()//GEN-BEGIN:initComponents
 {
  buttonGroup = new javax.swing.ButtonGroup();
  mainPanel = new javax.swing.JPanel();
  nameLabel = new javax.swing.JLabel();
  nameField = new javax.swing.JTextField();
  buttonsPanel = new javax.swing.JPanel();
  searchButton = new javax.swing.JButton();
  deleteButton = new javax.swing.JButton();
  addButton = new javax.swing.JButton();
  editButton = new javax.swing.JButton();
  saveButton = new javax.swing.JButton();
  cancelButton = new javax.swing.JButton();
  activeCheckBox = new javax.swing.JCheckBox();

  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setTitle("Mantención de Rutas de Despacho");
  addWindowListener(this);

  getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

  mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

  nameLabel.setText("Nombre");
  mainPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 45, -1, -1));

  // Pressing Enter in the name field saves through onNameEnter.
  nameField.addActionListener(this);

  mainPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, 351, -1));

  searchButton.setText("Buscar");
  searchButton.addActionListener(this);

  buttonsPanel.add(searchButton);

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

  mainPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, 495, 36));

  activeCheckBox.setText("Activa");
  mainPanel.add(activeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

  getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 495, 126));

  pack();
 }//GEN-END:initComponents

 public void actionPerformed(ActionEvent e)
 {
  if (e.getSource()==nameField)
  {
   onNameEnter(e);
  }
  else if (e.getSource()==searchButton)
  {
   openSearch(e);
  }
  else if (e.getSource()==deleteButton)
  {
   deleteRoute(e);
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
 }

 public void windowActivated(WindowEvent e) { }
 public void windowClosed(WindowEvent e) { }

 public void windowClosing(WindowEvent e)
 {
  if (e.getSource()==this)
  {
   close(e);
  }
 }
 public void windowDeactivated(WindowEvent e) { }
 public void windowDeiconified(WindowEvent e) { }
 public void windowIconified(WindowEvent e) { }
 public void windowOpened(WindowEvent e) { }

 private void onNameEnter(ActionEvent evt)
 {
  // Saves only while the name is editable, that is in modes 3 and 4.
  if (nameField.isEditable()) doSave();
 }

 private void openSearch(ActionEvent evt)
 {
  RutaDespachoDialog dialog = new RutaDespachoDialog(this, true);
  if (dialog.getResult()==null) return;
  // The chosen route is read again by id from CatalogService rather than used as returned.
  loadRoute(((facturacion.ent.DispatchRoute)dialog.getResult()).id);
  mode=2;
  updateState();
 }

 private void startAdd(ActionEvent evt)
 {
  loadRoute(-1);
  // New routes start active.
  activeCheckBox.setSelected(true);
  mode=3;
  updateState();
  this.nameField.requestFocus();
 }

 private void startEdit(ActionEvent evt)
 {
  mode=4;
  updateState();
 }

 private void deleteRoute(ActionEvent evt)
 {
  if (!UtilI.confirm(this, "Está seguro de eliminarlo?"))
  {
   return;
  }

  try
  {
   // If the delete fails, the route stays shown in mode 2.
   facturacion.app.AppContext.CatalogService.deleteRoute(facturacion.app.AppContext.Session, route.id);
  }
  catch (Exception e)
  {
   UtilI.showError(this, e);
   return;
  }

  loadRoute(-1);
  mode=1;
  updateState();
 }

 private void cancelEdit(ActionEvent evt)
 {
  // Cancelling an edit reloads the stored route by id to drop changes. Cancelling an add clears to
  // mode 1, which also closes a closeWhenDone dialog.
  if (mode==4)
  {
   loadRoute(route.id);
   mode=2;
  }
  else
  {
   loadRoute(-1);
   mode=1;
  }
  updateState();
 }

 private void save(ActionEvent evt)
 {
  doSave();
 }

 private void doSave()
 {
  // Pending edits are committed before the fields are read.
  UtilI.commitEdits(this);

  // An empty name warns and returns without changing mode.
  if (nameField.getText().length()==0)
  {
   UtilI.showWarning(this, "Debe indicar un nombre. Posteriormente distinguirá las rutas de despacho por su nombre.");
   return;
  }

  // 0 = activa, 1 = inactiva
  route.status=0;
  if (!activeCheckBox.isSelected())
  {
   route.status=1;
  }

  route.name=nameField.getText();

  try
  {
   if (mode==3)
   {
    // The returned id is stored so that edit and delete, which need a nonzero id, work on the new
    // route.
    route.id=facturacion.app.AppContext.CatalogService.insertRoute(facturacion.app.AppContext.Session, route);
   }
   else
   {
    facturacion.app.AppContext.CatalogService.updateRoute(facturacion.app.AppContext.Session, route);
   }
  }
  catch (Exception e)
  {
   // A failed save keeps mode 3 or 4 and the typed values.
   UtilI.showError(this, e);
   return;
  }

  // With closeWhenDone, the updateState below closes the dialog, and the caller then reads this
  // value through getSelected.
  selected=route;
  mode=2;
  updateState();
 }

 public Object getSelected()
 {
  return selected;
 }

 private void close(WindowEvent evt)
 {
  setVisible(false);
  dispose();
 }

 // Variables declaration//GEN-BEGIN:variables
 private javax.swing.JButton addButton;
 private javax.swing.JButton searchButton;
 private javax.swing.JButton cancelButton;
 private javax.swing.JButton deleteButton;
 private javax.swing.JButton saveButton;
 private javax.swing.JButton editButton;
 private javax.swing.ButtonGroup buttonGroup;
 private javax.swing.JCheckBox activeCheckBox;
 private javax.swing.JLabel nameLabel;
 private javax.swing.JPanel mainPanel;
 private javax.swing.JPanel buttonsPanel;
 private javax.swing.JTextField nameField;
 // End of variables declaration//GEN-END:variables

}
