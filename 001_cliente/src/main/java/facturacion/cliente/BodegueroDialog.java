/*
 * Edits storekeeper records, each tied to an employee and a warehouse. It offers search, add,
 * modify and delete. Every button handler follows the same pattern. It loads or clears the record
 * through cargarDatos, sets mode, and then calls actualizarEstado, which enables buttons and
 * editable fields from mode and from permissions 703 and 704. The shared storekeeper object is
 * filled by the employee and warehouse pickers and read by guardar before an insert or update.
 * When built with readOnly true, the dialog starts in add mode and disposes itself as soon as mode
 * leaves 3, so a caller can read the saved record from getResultado.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Storekeeper;
import facturacion.ent.Warehouse;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class BodegueroDialog extends JDialog implements ActionListener,WindowListener
 {
  // 1 = empty, 2 = showing a record, 3 = adding, 4 = modifying
  private int mode;
  /**
   * The record on screen. cargarDatos replaces it, the employee and warehouse pickers change its
   * fields in place, and guardar sends it to storage.
   */
  private Storekeeper storekeeper;
  /**
   * When true, the dialog only lives while mode is 3. actualizarEstado disposes it on any other
   * mode.
   */
  private boolean readOnly=false;
  /**
   * Set only after a successful insert or update; otherwise getResultado returns null.
   */
  private Object result;

  private JButton addButton;
  private JButton searchWarehouseButton;
  private JButton searchButton;
  private JButton searchEmployeeButton;
  private JButton cancelButton;
  private JButton deleteButton;
  private JButton saveButton;
  private JButton modifyButton;
  private JButton viewDataButton;
  private JLabel nameLabel;
  private JLabel notesLabel;
  private JLabel codeLabel;
  private JLabel rutLabel;
  private JLabel warehouseLabel;
  private JPanel dataPanel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JPanel employeePanel;
  private JPanel warehousePanel;
  private JScrollPane notesScroll;
  private JTextField warehouseField;
  private JTextField codeField;
  private JTextField nameField;
  private JTextArea notesArea;
  private JTextField rutField;

  /**
   * id is looked up by cargarDatos, which buscar calls with an employee id; -1 means no record.
   * With readOnly true the id is ignored and the dialog goes straight to adding.
   */
  public BodegueroDialog(JDialog parent,boolean modal,int id,boolean readOnly)
   {
    super(parent,modal);
    this.readOnly=readOnly;
    inicializar(id);
   }

  /**
   * Opens with no record loaded and not read-only, so it starts in mode 1.
   */
  public BodegueroDialog(JFrame parent,boolean modal)
   {
    super(parent,modal);
    inicializar(-1);
   }

  /**
   * Components are built first because both the permission error and actualizarEstado need them.
   * Without permission 703 or 704 the dialog is disposed before any data is loaded, and showWindow
   * is never reached.
   */
  private void inicializar(int id)
   {
    construirComponentes();

    if(Permiso.ok(703)==false &&
       Permiso.ok(704)==false)
     {
      UtilI.showError(this,
         "No tiene permiso para ver datos de bodegueros");
      dispose();
      return;
     }

    if(readOnly==true)
     {
      agregar(null);
     }
    else
     {
      cargarDatos(id);
      // The mode follows the id argument, not whether the lookup actually found a record.
      if(id!=-1)
       mode=2;
      else
       mode=1;
      actualizarEstado();
     }

    UtilI.showWindow(this);
   }

  /**
   * Mode rules are applied first and permission checks last, so a missing permission always wins
   * over the mode. For example, with only 703 granted in mode 2, Buscar stays enabled while
   * Eliminar, Modificar, Agregar and Guardar are all disabled.
   */
  private void actualizarEstado()
   {
    // In read-only use, saving (mode 2) or cancelling (mode 1) closes the dialog instead of
    // showing the other buttons.
    if(readOnly==true && mode!=3)
     {
      setVisible(false);
      dispose();
      return;
     }

    searchButton.setEnabled(mode==2 || mode==1);
    addButton.setEnabled(mode==2 || mode==1);
    cancelButton.setEnabled(mode==3 || mode==4);
    modifyButton.setEnabled(mode==2);
    saveButton.setEnabled(mode==3 || mode==4);
    deleteButton.setEnabled(mode==2);

    searchEmployeeButton.setEnabled(mode==3);

    // Ver datos needs a record whose employee has a non-empty RUT, that is, one already chosen or
    // loaded.
    viewDataButton.setEnabled(storekeeper!=null &&
      storekeeper.employee.rut.length()!=0);

    codeField.setEditable(mode==3 || mode==4);
    notesArea.setEditable(mode==3 || mode==4);

    searchWarehouseButton.setEnabled(mode==3||mode==4);

    if(Permiso.ok(703)==false &&
       Permiso.ok(704)==false)
     {
      searchButton.setEnabled(false);
     }

    // Permission 704 gates every write action; 703 alone only allows viewing and searching.
    if(Permiso.ok(704)==false)
     {
      saveButton.setEnabled(false);
      addButton.setEnabled(false);
      modifyButton.setEnabled(false);
      deleteButton.setEnabled(false);
     }
   }

  /**
   * -1 resets to a fresh Storekeeper and blank fields. Any other id is fetched from storage. If
   * the fetch throws, the error is shown and both storekeeper and the fields keep their previous
   * contents.
   */
  private void cargarDatos(int id)
   {
    if(id==-1)
     {
      storekeeper=new Storekeeper();

      rutField.setText("");
      nameField.setText("");
      codeField.setText("");
      notesArea.setText("");
      warehouseField.setText("");

      return;
     }

    try
     {
      storekeeper=AppContext.DataAccess.getStorekeeper(AppContext.Session,id);
     }
    catch(Exception e)
     {
      UtilI.showError(this,e);
      return;
     }

    // An id with no stored record falls back to the empty state.
    if(storekeeper==null)
     {
      cargarDatos(-1);
      return;
     }

    rutField.setText(storekeeper.employee.rut);
    nameField.setText(storekeeper.employee.name);
    codeField.setText(storekeeper.code);
    notesArea.setText(Util.toDisplayText(storekeeper.notes));

    // Cleared first so that a record without a warehouse, or a failed name lookup, leaves the
    // field blank rather than stale.
    warehouseField.setText("");

    // A warehouseId of 0 means no warehouse; guardar refuses to save in that case.
    if(storekeeper.warehouseId!=0)
     {
      String s;

      try
       {
	s=AppContext.DataAccess.getWarehouseName(AppContext.Session,storekeeper.warehouseId);
       }
      catch(Exception e)
       {
        UtilI.showError(this,e);
	return;
       }

      warehouseField.setText(s);
     }
   }

  /**
   * Every component is placed at fixed pixel positions with AbsoluteLayout; pack then sizes the
   * window from those bounds.
   */
  private void construirComponentes()
   {
    mainPanel=new JPanel();
    dataPanel=new JPanel();
    employeePanel=new JPanel();
    rutLabel=new JLabel();
    rutField=new JTextField();
    nameLabel=new JLabel();
    nameField=new JTextField();
    viewDataButton=new JButton();
    searchEmployeeButton=new JButton();
    warehousePanel=new JPanel();
    codeField=new JTextField();
    codeLabel=new JLabel();
    notesLabel=new JLabel();
    warehouseLabel=new JLabel();
    warehouseField=new JTextField();
    searchWarehouseButton=new JButton();
    notesScroll=new JScrollPane();
    notesArea=new JTextArea();
    buttonPanel=new JPanel();
    searchButton=new JButton();
    deleteButton=new JButton();
    addButton=new JButton();
    modifyButton=new JButton();
    saveButton=new JButton();
    cancelButton=new JButton();

    getContentPane().setLayout(new AbsoluteLayout());

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle("Datos de Bodegueros");
    // The dialog handles its own window events, so closing the window goes through windowClosing
    // and cerrar.
    addWindowListener(this);
    mainPanel.setLayout(new AbsoluteLayout());

    dataPanel.setLayout(new AbsoluteLayout());

    dataPanel.setBorder(BorderFactory.createTitledBorder(""));
    employeePanel.setLayout(new AbsoluteLayout());

    employeePanel.setBorder(BorderFactory.createTitledBorder("Empleado"));
    rutLabel.setText("RUT");
    employeePanel.add(rutLabel,new AbsoluteConstraints(18,27,-1,-1));

    // RUT and name are never typed in; only buscarEmpleado or cargarDatos fill them.
    rutField.setEditable(false);
    rutField.setToolTipText("Ingrese el RUT completo.");
    employeePanel.add(rutField,new AbsoluteConstraints(108,27,99,-1));

    nameLabel.setText("Nombre");
    employeePanel.add(nameLabel,new AbsoluteConstraints(18,54,-1,-1));

    nameField.setEditable(false);
    employeePanel.add(nameField,new AbsoluteConstraints(108,54,306,-1));

    viewDataButton.setText("ver datos");
    viewDataButton.addActionListener(this);
    employeePanel.add(viewDataButton,new AbsoluteConstraints(207,27,-1,
      -1));

    searchEmployeeButton.setText("Buscar");
    searchEmployeeButton.addActionListener(this);
    employeePanel.add(searchEmployeeButton,new AbsoluteConstraints(351,18,
      -1,-1));

    dataPanel.add(employeePanel,new AbsoluteConstraints(9,9,441,90));

    warehousePanel.setLayout(new AbsoluteLayout());

    warehousePanel.setBorder(BorderFactory.createTitledBorder("Datos como Bodeguero"));
    // Pressing Enter in the code field fires an action that codigoIngresado turns into the
    // warehouse picker.
    codeField.addActionListener(this);
    warehousePanel.add(codeField,new AbsoluteConstraints(108,36,99,-1));

    codeLabel.setText("Código");
    warehousePanel.add(codeLabel,new AbsoluteConstraints(18,36,-1,-1));

    notesLabel.setText("Observaciones");
    warehousePanel.add(notesLabel,new AbsoluteConstraints(18,90,-1,-1));

    warehouseLabel.setText("Bodega");
    warehousePanel.add(warehouseLabel,new AbsoluteConstraints(18,63,-1,
      -1));

    // The warehouse name is display only; seleccionarBodega sets it together with
    // storekeeper.warehouseId.
    warehouseField.setEditable(false);
    warehousePanel.add(warehouseField,new AbsoluteConstraints(108,63,270,
      -1));

    searchWarehouseButton.setText("...");
    searchWarehouseButton.addActionListener(this);
    warehousePanel.add(searchWarehouseButton,new AbsoluteConstraints(378,
      63,-1,-1));

    notesArea.setLineWrap(true);
    notesScroll.setViewportView(notesArea);

    warehousePanel.add(notesScroll,new AbsoluteConstraints(108,90,315,81));

    dataPanel.add(warehousePanel,new AbsoluteConstraints(9,108,441,198));

    mainPanel.add(dataPanel,new AbsoluteConstraints(27,9,459,315));

    searchButton.setText("Buscar");
    searchButton.addActionListener(this);
    buttonPanel.add(searchButton);

    deleteButton.setText("Eliminar");
    deleteButton.addActionListener(this);
    buttonPanel.add(deleteButton);

    addButton.setText("Agregar");
    addButton.addActionListener(this);
    buttonPanel.add(addButton);

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    buttonPanel.add(modifyButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel,new AbsoluteConstraints(0,351,513,36));

    getContentPane().add(mainPanel,new AbsoluteConstraints(0,0,513,396));

    pack();
   }

  public void actionPerformed(ActionEvent evt)
   {
    if(evt.getSource()==viewDataButton)
     {
      verDatos(evt);
     }
    else if(evt.getSource()==searchEmployeeButton)
     {
      buscarEmpleado(evt);
     }
    else if(evt.getSource()==codeField)
     {
      codigoIngresado(evt);
     }
    else if(evt.getSource()==searchWarehouseButton)
     {
      seleccionarBodega(evt);
     }
    else if(evt.getSource()==searchButton)
     {
      buscar(evt);
     }
    else if(evt.getSource()==deleteButton)
     {
      eliminar(evt);
     }
    else if(evt.getSource()==addButton)
     {
      agregar(evt);
     }
    else if(evt.getSource()==modifyButton)
     {
      modificar(evt);
     }
    else if(evt.getSource()==saveButton)
     {
      guardar(evt);
     }
    else if(evt.getSource()==cancelButton)
     {
      cancelar(evt);
     }
   }

  public void windowActivated(WindowEvent evt)
   {
   }

  public void windowClosed(WindowEvent evt)
   {
   }

  /**
   * Runs alongside DISPOSE_ON_CLOSE; cerrar hides and disposes explicitly.
   */
  public void windowClosing(WindowEvent evt)
   {
    if(evt.getSource()==this)
     {
      cerrar(evt);
     }
   }

  public void windowDeactivated(WindowEvent evt)
   {
   }

  public void windowDeiconified(WindowEvent evt)
   {
   }

  public void windowIconified(WindowEvent evt)
   {
   }

  public void windowOpened(WindowEvent evt)
   {
   }

  /**
   * Enter in the code field only opens the picker while adding or modifying, matching when the ...
   * button is enabled.
   */
  private void codigoIngresado(ActionEvent evt)
   {
    if(mode==3 || mode==4)
     seleccionarBodega(null);
   }

  /**
   * A null result from the modal picker means it was cancelled, so the record keeps its warehouse.
   * Focus then moves on to the notes, the next field to fill.
   */
  private void seleccionarBodega(ActionEvent evt)
   {
    WarehouseSelectDialog wsd;
    Warehouse wh;

    wsd=new WarehouseSelectDialog(this,true);

    if(wsd.getResult()==null)
     return;

    wh=(Warehouse)wsd.getResult();

    storekeeper.warehouseId=wh.id;
    warehouseField.setText(wh.name);

    notesArea.requestFocus();
   }

  private void verDatos(ActionEvent evt)
   {
    // Opens a non-modal detail window for the employee linked to the current record.
    new EmployeeDetailDialog(this,false,storekeeper.employee.id,false);
   }

  /**
   * If the modal picker returns no employee, the current employee is kept; otherwise focus moves
   * to the code field.
   */
  private void buscarEmpleado(ActionEvent evt)
   {
    EmployeeSelectDialog esd;

    esd=new EmployeeSelectDialog(this,true);

    if(esd.getSelectedEmployee()==null)
     return;

    storekeeper.employee=esd.getSelectedEmployee();

    rutField.setText(storekeeper.employee.rut);
    nameField.setText(storekeeper.employee.name);

    codeField.requestFocus();
   }

  private void buscar(ActionEvent evt)
   {
    SelectStorekeeperDialog ssd;

    ssd=new SelectStorekeeperDialog(this,true);

    if(ssd.getSelected()==null)
     return;

    // The picked record is reloaded by its employee id, so the fields show what is in storage
    // rather than the picker's copy.
    cargarDatos(((Storekeeper)ssd.getSelected()).employee.id);

    mode=2;
    actualizarEstado();
   }

  /**
   * Clears to a new record before entering mode 3 and opens the employee picker right away. If
   * that picker is cancelled, the dialog stays in add mode with no employee, and guardar will
   * refuse to save.
   */
  private void agregar(ActionEvent evt)
   {
    cargarDatos(-1);

    mode=3;
    actualizarEstado();

    buscarEmpleado(null);
   }

  /**
   * Only changes the mode; edits stay in the fields and in storekeeper until guardar or cancelar.
   */
  private void modificar(ActionEvent evt)
   {
    mode=4;
    actualizarEstado();
   }

  private void eliminar(ActionEvent evt)
   {
    if(UtilI.confirm(this,"Está seguro de eliminarlo?")!=true)
     return;

    try
     {
      // Deletion is keyed by the employee id. If it fails, the record and mode 2 remain.
      AppContext.DataAccess.deleteStorekeeper(AppContext.Session,
         storekeeper.employee.id);
     }
    catch(Exception e)
     {
      UtilI.showError(this,e);
      return;
     }

    cargarDatos(-1);

    mode=1;
    actualizarEstado();
   }

  private void cancelar(ActionEvent evt)
   {
    // While modifying, reloading from storage discards every edit, including a warehouse already
    // written into storekeeper by the picker. While adding, it returns to the empty state.
    if(mode==4)
     {
      cargarDatos(storekeeper.employee.id);
      mode=2;
     }
    else
     {
      cargarDatos(-1);
      mode=1;
     }

    actualizarEstado();
   }

  private void guardar(ActionEvent evt)
   {
    // Pending edits in the fields are committed before their text is read and validated.
    UtilI.commitEdits(this);

    // Checks run in order: employee, code, then warehouse. The first missing value stops the save.
    if(storekeeper.employee.rut.length()==0)
     {
      UtilI.showWarning(this,"Debe indicar el empleado");
      return;
     }

    if(codeField.getText().length()==0)
     {
      UtilI.showWarning(this,"Debe indicar el código");
      return;
     }

    if(storekeeper.warehouseId == 0)
     {
      UtilI.showError(this,"Debe indicar la bodega");
      return;
     }

    // Code and notes are copied into the record only after validation has passed.
    storekeeper.code=codeField.getText();
    storekeeper.notes=Util.formatear(notesArea.getText());

    try
     {
      // Mode 3 inserts a new record; mode 4 updates an existing one. On failure the mode is kept
      // so the user can correct and retry.
      if(mode==3)
       AppContext.DataAccess.insertStorekeeper(AppContext.Session,
          storekeeper);
      else
       AppContext.DataAccess.updateStorekeeper(AppContext.Session,
          storekeeper);
     }
    catch(Exception e)
     {
      UtilI.showError(this,e);
      return;
     }

    result=storekeeper;
    mode=2;
    actualizarEstado();
   }

  public Object getResultado()
   {
    return(result);
   }

  /**
   * Same effect as cancelling the window: nothing is saved, and result keeps whatever the last
   * successful save set.
   */
  private void cerrar(WindowEvent evt)
   {
    setVisible(false);
    dispose();
   }
 }
