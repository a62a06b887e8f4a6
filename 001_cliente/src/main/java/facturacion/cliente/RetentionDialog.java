/*
 * Maintains IVA retention records in a single-record dialog that moves between four modes held in
 * mode. Mode 1 shows no record, 2 shows a loaded one, 3 enters a new one and 4 edits the loaded
 * one. Each action sets mode and then calls updateState, which decides which buttons work and
 * whether the four text fields are editable. loadRetention fills retention and the fields, either
 * blank or from CatalogService. save validates the fields, writes them into retention, inserts or
 * updates it through CatalogService and keeps it as the value getSelected returns.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import reutil.Util;
import reutil.UtilI;

public class RetentionDialog extends javax.swing.JDialog implements ActionListener, WindowListener
{
 /**
  * Current mode, 1 to 4; every handler sets it before calling updateState so the buttons and
  * fields match it.
  */
 private int mode;
 /**
  * Record shown or being edited; save writes the field values into this same object, and delete
  * and cancel use its id.
  */
 private facturacion.ent.Retention retention;
 private boolean closeWhenDone=false;
 /**
  * Null until a save succeeds, then the saved retention; this is what getSelected returns.
  */
 private facturacion.ent.Retention selected=null;

 /** Creates new form RetentionDialog */
 public RetentionDialog(JFrame parent, boolean modal)
 {
  super(parent, modal);
  // Components must exist before updateState touches them.
  initComponents();
  // Opens with no record, so only search and add are enabled.
  mode=1;
  updateState();
  UtilI.showWindow(this);
 }

 public RetentionDialog(JDialog dialogo, boolean modal, int id, boolean create_new)
 {
  super(dialogo, modal);
  initComponents();
  // create_new starts in add mode with blank fields and a new Retention, and id is ignored.
  if (create_new)
  {
   loadRetention(-1);
   mode=3;
  }
  else
  {
   // An existing retention is shown (mode 2); without one, or if it cannot be read, nothing is.
   loadRetention(id);
   mode=(id!=-1 && retention!=null) ? 2 : 1;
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

  // Search and add work only while no edit is in progress (modes 1 and 2), and save and cancel
  // only during one (modes 3 and 4). Edit and delete need a loaded record (mode 2). For example,
  // after startEdit sets mode 4 the fields become editable and search stays disabled until save or
  // cancel.
  searchButton.setEnabled(mode==2 || mode==1);
  addButton.setEnabled(mode==2 || mode==1);
  cancelButton.setEnabled(mode==3 || mode==4);
  editButton.setEnabled(mode==2);
  saveButton.setEnabled(mode==3 || mode==4);
  deleteButton.setEnabled(mode==2);

  // Outside adding or editing the fields are read-only, so a shown record cannot be changed
  // without pressing edit first.
  nameField.setEditable(mode==3 || mode==4);
  codeField.setEditable(mode==3 || mode==4);
  percentField.setEditable(mode==3 || mode==4);
  descriptionField.setEditable(mode==3 || mode==4);
 }

 private void loadRetention(int id)
 {
  // -1 means no record: a new empty Retention is created and the fields are cleared, and the
  // caller sets the mode.
  if (id==-1)
  {
   retention=new facturacion.ent.Retention();
   nameField.setText("");
   codeField.setText("");
   percentField.setText("");
   descriptionField.setText("");
   return;
  }
  try
  {
   // On failure the error is shown, and both retention and the fields keep their previous
   // contents.
   retention=facturacion.app.AppContext.CatalogService.getRetention(facturacion.app.AppContext.Session, id);
  }
  catch (Exception e)
  {
   UtilI.showError(this, e);
   return;
  }
  nameField.setText(retention.name);
  codeField.setText(retention.siiCode);
  // The BigDecimal percentage is passed through Util.quitarCeros and Util.formatPlain before it is
  // shown.
  percentField.setText(Util.formatPlain(Util.quitarCeros(retention.percentage, 0)));
  descriptionField.setText(retention.description);
 }

 /** This method is called from within the constructor to
  * initialize the form.
  */
 private void initComponents()//GEN-BEGIN:initComponents
 {
  buttonGroup = new javax.swing.ButtonGroup();
  fieldsPanel = new javax.swing.JPanel();
  nameField = new javax.swing.JTextField();
  nameLabel = new javax.swing.JLabel();
  percentField = new javax.swing.JTextField();
  percentLabel = new javax.swing.JLabel();
  noteLabel = new javax.swing.JLabel();
  descriptionLabel = new javax.swing.JLabel();
  descriptionField = new javax.swing.JTextField();
  buttonsPanel = new javax.swing.JPanel();
  searchButton = new javax.swing.JButton();
  deleteButton = new javax.swing.JButton();
  addButton = new javax.swing.JButton();
  editButton = new javax.swing.JButton();
  saveButton = new javax.swing.JButton();
  cancelButton = new javax.swing.JButton();
  codeLabel = new javax.swing.JLabel();
  codeField = new javax.swing.JTextField();

  // AbsoluteLayout places every component at the fixed pixel position given by its
  // AbsoluteConstraints; a width or height of -1 keeps the component's preferred size.
  getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

  // Closing from the title bar disposes the dialog, and windowClosing also hides and disposes it
  // through close.
  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setTitle("Retenciones de IVA");
  addWindowListener(this);

  fieldsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

  fieldsPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, 108, -1));

  nameLabel.setText("Nombre");
  fieldsPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

  // Pressing Enter in the percentage field, the lowest input on the form, triggers saveOnEnter.
  percentField.addActionListener(this);

  fieldsPanel.add(percentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 108, 63, -1));

  percentLabel.setText("Porcentaje (%)");
  fieldsPanel.add(percentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

  noteLabel.setText("(breve y tal como se verá en documentos)");
  fieldsPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 54, -1, -1));

  descriptionLabel.setText("Descripción");
  fieldsPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

  fieldsPanel.add(descriptionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 27, 369, -1));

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

  fieldsPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 153, 531, 36));

  codeLabel.setText("Código S.I.I.");
  fieldsPanel.add(codeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

  fieldsPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 81, 63, -1));

  getContentPane().add(fieldsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 531, 190));

  pack();
 }//GEN-END:initComponents

 public void actionPerformed(ActionEvent e)
 {
  // Every registered component shares this listener, so the event source picks the handler; an
  // unlisted source is ignored.
  if (e.getSource()==percentField)
  {
   saveOnEnter(e);
  }
  else if (e.getSource()==searchButton)
  {
   openSearch(e);
  }
  else if (e.getSource()==deleteButton)
  {
   deleteRetention(e);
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

 private void openSearch(ActionEvent evt)
 {
  RetentionSelectDialog dialog=new RetentionSelectDialog(this, true);
  // Closing the selection without choosing leaves the current record and mode untouched.
  if (dialog.getSelected()==null) return;
  // The record is read again by id from CatalogService instead of using the selected object
  // directly.
  loadRetention(dialog.getSelected().id);
  mode=2;
  updateState();
 }

 private void saveOnEnter(ActionEvent evt)
 {
  // Enter saves only in modes 3 and 4, where the save button is enabled; in other modes it does
  // nothing.
  if (saveButton.isEnabled()) save(null);
 }

 private void startAdd(ActionEvent evt)
 {
  loadRetention(-1);
  mode=3;
  updateState();
  // Description is the top field, so focus starts there.
  this.descriptionField.requestFocus();
 }

 private void startEdit(ActionEvent evt)
 {
  mode=4;
  updateState();
 }

 private void deleteRetention(ActionEvent evt)
 {
  // Declining the confirmation leaves the record and mode as they were.
  if (!UtilI.confirm(this, "Está seguro de eliminar?"))
  {
   return;
  }
  try
  {
   // If the delete fails, the record stays shown in mode 2.
   facturacion.app.AppContext.CatalogService.deleteRetention(facturacion.app.AppContext.Session, retention.id);
  }
  catch (Exception e)
  {
   UtilI.showError(this, e);
   return;
  }
  // After a delete, the form is cleared and returns to mode 1.
  loadRetention(-1);
  mode=1;
  updateState();
 }

 private void cancelEdit(ActionEvent evt)
 {
  // Cancelling an edit reloads the stored record to discard typed changes; cancelling an add
  // clears the form.
  if (mode==4)
  {
   loadRetention(retention.id);
   mode=2;
  }
  else
  {
   loadRetention(-1);
   mode=1;
  }
  updateState();
 }

 private void save(ActionEvent evt)
 {
  // Pending edits in the fields are committed before their text is read.
  UtilI.commitEdits(this);

  // A comma decimal separator becomes a dot before validation and conversion to BigDecimal, so
  // 12,5 turns into 12.5. The field keeps showing the converted text afterwards.
  this.percentField.setText(this.percentField.getText().replace(',', '.'));
  // Checks run in the order description, name, code, percentage. The first failure warns and
  // returns in the same mode with the typed values kept.
  if (descriptionField.getText().length()==0)
  {
   UtilI.showWarning(this, "Debe indicar una descripción. Posteriormente para indicar una retención, la distinguirá por su descripción.");
   return;
  }
  if (nameField.getText().length()==0)
  {
   UtilI.showWarning(this, "Debe indicar un nombre");
   return;
  }
  if (codeField.getText().length()==0)
  {
   UtilI.showWarning(this, "Debe indicar el código de la retención según el S.I.I.");
   return;
  }
  // The percentage is checked by Validador.esPorcentaje with 2 as its second argument. On failure
  // the warning tells the user to enter zero to a hundred with at most two decimals, and focus
  // goes back to the field.
  if (!reutil.Validador.esPorcentaje(percentField.getText(), 2, false, false))
  {
   UtilI.showWarning(this, "Ingrese un porcentaje de descuento entre cero y cien. Máximo 2 decimales.");
   percentField.requestFocus();
   return;
  }

  retention.name=nameField.getText();
  retention.siiCode=codeField.getText();
  retention.percentage=Util.toBigDecimal(percentField.getText());
  retention.description=descriptionField.getText();

  try
  {
   // Mode 3 inserts and stores the returned id in retention, so a later edit or delete targets the
   // new row; mode 4 updates the existing row.
   if (mode==3)
   {
    retention.id=facturacion.app.AppContext.CatalogService.insertRetention(facturacion.app.AppContext.Session, retention);
   }
   else
   {
    facturacion.app.AppContext.CatalogService.updateRetention(facturacion.app.AppContext.Session, retention);
   }
  }
  catch (Exception e)
  {
   // A failed insert or update keeps the dialog in its current mode with the input intact, so the
   // user can retry.
   UtilI.showError(this, e);
   return;
  }

  // Only a successful save sets the result.
  selected=retention;

  mode=2;
  updateState();
 }

 public facturacion.ent.Retention getSelected()
 {
  return selected;
 }

 private void close(WindowEvent evt)
 {
  // Hides and releases the dialog when its window is closing.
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
 private javax.swing.JLabel percentLabel;
 private javax.swing.JLabel codeLabel;
 private javax.swing.JLabel nameLabel;
 private javax.swing.JLabel noteLabel;
 private javax.swing.JLabel descriptionLabel;
 private javax.swing.JPanel fieldsPanel;
 private javax.swing.JPanel buttonsPanel;
 private javax.swing.JTextField codeField;
 private javax.swing.JTextField descriptionField;
 private javax.swing.JTextField nameField;
 private javax.swing.JTextField percentField;
 // End of variables declaration//GEN-END:variables

}
