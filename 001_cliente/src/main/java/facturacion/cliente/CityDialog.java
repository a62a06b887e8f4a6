/*
 * A Swing dialog for looking up, creating, editing and deleting a city (Ciudad) together with the
 * region it belongs to. Both constructors go through initialize, which builds the widgets, loads
 * the requested city through AppContext.DataAccess, picks a starting mode and shows the window.
 * Each button handler replaces or edits the shared `city` object, sets the integer `mode` (1
 * empty, 2 viewing, 3 new, 4 editing) and then calls updateButtons, which derives every enabled
 * and editable flag from that mode. A successful save stores the city in `result` for callers to
 * read through getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import reutil.Ciudad;
import reutil.Permiso;
import reutil.Region;
import reutil.Util;
import reutil.UtilI;

public class CityDialog extends javax.swing.JDialog
implements ActionListener, WindowListener {
  
  // 1: sin registro, 2: consultando, 3: nuevo, 4: modificando
  private int mode;
  /**
   * Record shown in the form; pickRegion writes the chosen region id straight into it, and onSave
   * fills in the name before storing it.
   */
  private Ciudad city;
  /**
   * Stays null until a save succeeds, so a caller can tell whether anything was stored.
   */
  private Object result;
  /**
   * When true the dialog only serves to enter one new city, and updateButtons closes it as soon as
   * the mode leaves 3.
   */
  private boolean lookupOnly = false;
  
  /**
   * The lookup flag is assigned before initialize runs because initialize and updateButtons both
   * read it.
   */
  public CityDialog(JDialog parent, boolean modal, int initCityId, boolean lookup) {
    super(parent, modal);
    lookupOnly = lookup;
    initialize(initCityId);
  }

  /**
   * Frame-owned variant: never in lookup mode and always opens with a blank record.
   */
  public CityDialog(javax.swing.JFrame parent, boolean modal) {
    super(parent, modal);
    initialize(-1);
  }
  
  private void initialize(int cityIdParam) {
    initComponents();
    loadCity(cityIdParam);
    // If getCity threw, `city` is still null here, so a blank record is loaded and the id reset to
    // -1, which makes the mode below 1 instead of 2.
    if (city==null) {
      cityIdParam = -1;
      loadCity(cityIdParam);
    }
    // Lookup starts directly in mode 3 with whatever loadCity put in the form, so a save goes
    // through insertCity.
    if (lookupOnly) {
      mode = 3;
      updateButtons();
      txtName.requestFocus();
    }
    else {
      if (cityIdParam!=-1) {
        mode = 2;
      }
      else {
        mode = 1;
      }
      updateButtons();
    }
    UtilI.showWindow(this);
  }
  
  /**
   * The lookup check comes first so a lookup dialog is disposed rather than reconfigured once its
   * entry is finished.
   */
  private void updateButtons() {
    if (lookupOnly && mode!=3) {
      setVisible(false);
      dispose();
      return;
    }   
    btnSearch.setEnabled(mode==2 || mode==1);
    btnAdd.setEnabled(mode==2 || mode==1);
    btnCancel.setEnabled(mode==3 || (mode==4));
    btnEdit.setEnabled(mode==2);
    btnSave.setEnabled(mode==3 || (mode==4));
    btnDelete.setEnabled(mode==2);
    btnPickRegion.setEnabled(mode==3 || mode==4);
    txtName.setEditable(mode==3 || (mode==4));
    // The permission check runs after the mode rules, so without permission 400 add, edit and
    // delete stay disabled in every mode; save and cancel are unaffected.
    if (!Permiso.ok(400)) {
      btnAdd.setEnabled(false);
      btnEdit.setEnabled(false);
      btnDelete.setEnabled(false);
    }
  }
  
  /**
   * An id of -1 means a blank record with empty fields; any other id is fetched from the data
   * layer, and on failure the error is shown and the text fields keep their previous contents.
   */
  private void loadCity(int cityIdParam) {
    if (cityIdParam==-1) {
      city = new Ciudad();
      txtName.setText("");
      txtRegion.setText("");
      return;
    }
    Region region = null;
    try {
      city = AppContext.DataAccess.getCity(AppContext.Session, cityIdParam);
      // The region name is fetched separately from the city's idRegion so the read-only region
      // field can show a name instead of an id.
      region = AppContext.CatalogService.getRegion(AppContext.Session, city.idRegion);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    txtName.setText(city.nombre);
    txtRegion.setText(region.nombre);
  }
  
  private void initComponents() {//GEN-BEGIN:initComponents
    formPanel = new javax.swing.JPanel();
    lblName = new javax.swing.JLabel();
    txtName = new javax.swing.JTextField();
    btnSearch = new javax.swing.JButton();
    txtRegion = new javax.swing.JTextField();
    btnPickRegion = new javax.swing.JButton();
    lblRegion = new javax.swing.JLabel();
    buttonPanel = new javax.swing.JPanel();
    btnDelete = new javax.swing.JButton();
    btnAdd = new javax.swing.JButton();
    btnEdit = new javax.swing.JButton();
    btnSave = new javax.swing.JButton();
    btnCancel = new javax.swing.JButton();

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Mantención de Ciudades");
    addWindowListener(this);
    formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblName.setText("Nombre");
    formPanel.add(lblName, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

    txtName.addActionListener(this);
    formPanel.add(txtName, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 216, -1));

    btnSearch.setText("Buscar");
    btnSearch.addActionListener(this);
    formPanel.add(btnSearch, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 9, -1, -1));

    txtRegion.setEditable(false);
    formPanel.add(txtRegion, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 216, -1));

    btnPickRegion.setText("...");
    btnPickRegion.addActionListener(this);
    formPanel.add(btnPickRegion, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 63, -1, -1));

    lblRegion.setText("Región");
    formPanel.add(lblRegion, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

    btnDelete.setText("Eliminar");
    btnDelete.addActionListener(this);
    buttonPanel.add(btnDelete);

    btnAdd.setText("Agregar");
    btnAdd.addActionListener(this);
    buttonPanel.add(btnAdd);

    btnEdit.setText("Modificar");
    btnEdit.addActionListener(this);
    buttonPanel.add(btnEdit);

    btnSave.setText("Guardar");
    btnSave.addActionListener(this);
    buttonPanel.add(btnSave);

    btnCancel.setText("Cancelar");
    btnCancel.addActionListener(this);
    buttonPanel.add(btnCancel);

    formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 108, 441, 36));

    getContentPane().add(formPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 441, 144));

    pack();
  }//GEN-END:initComponents
  
  /**
   * Every control registers this dialog as its listener, so events are routed by comparing the
   * source against each field.
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == txtName) {
      onNameEnter(event);
    }
    else if (event.getSource() == btnSearch) {
      onSearch(event);
    }
    else if (event.getSource() == btnPickRegion) {
      pickRegion(event);
    }
    else if (event.getSource() == btnDelete) {
      onDelete(event);
    }
    else if (event.getSource() == btnAdd) {
      onNew(event);
    }
    else if (event.getSource() == btnEdit) {
      onEdit(event);
    }
    else if (event.getSource() == btnSave) {
      onSave(event);
    }
    else if (event.getSource() == btnCancel) {
      onCancel(event);
    }
  }
  
  public void windowActivated(WindowEvent e){}
  public void windowClosed(WindowEvent e){}
  /**
   * Handles the window close box by hiding and disposing, the same as the default close operation
   * set in initComponents.
   */
  public void windowClosing(WindowEvent e) {
    if (e.getSource() == CityDialog.this) {
      close(e);
    }
  }
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e){}
  public void windowIconified(WindowEvent e){}
  public void windowOpened(WindowEvent e) {}
  
  
  //<editor-fold defaultstate="collapsed" desc="Variables Declaration">//GEN-BEGIN:variables
  private javax.swing.JButton btnAdd;
  private javax.swing.JButton btnSearch;
  private javax.swing.JButton btnCancel;
  private javax.swing.JButton btnDelete;
  private javax.swing.JButton btnEdit;
  private javax.swing.JButton btnPickRegion;
  private javax.swing.JButton btnSave;
  private javax.swing.JLabel lblName;
  private javax.swing.JLabel lblRegion;
  private javax.swing.JPanel formPanel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JTextField txtName;
  private javax.swing.JTextField txtRegion;
  // End of variables declaration//GEN-END:variables
  
  private void onNameEnter(java.awt.event.ActionEvent event) {
    // Pressing Enter in the name field opens the region picker only while the picker button is
    // enabled, which is in modes 3 and 4.
    if (btnPickRegion.isEnabled()) {
      pickRegion(null);
    }
  }
  
  private void onSearch(java.awt.event.ActionEvent event) {
    // The selection is read right after the dialog is constructed; a null item means nothing was
    // chosen and the current record stays.
    ItemSearchDialog citySearchDialog = new ItemSearchDialog(this, true);
    if (citySearchDialog.getSelectedItem()==null) {
      return;
    }
    loadCity(citySearchDialog.getSelectedId());
    mode = 2;
    updateButtons();
  }
  
  private void pickRegion(java.awt.event.ActionEvent event) {
    RegionPickerDialog regionSearchDialog = new RegionPickerDialog(this, true);
    if (regionSearchDialog.getSelection()==null) {
      return;
    }
    Region region = regionSearchDialog.getSelection();
    // Only the region id goes into the record; nothing is stored until onSave.
    city.idRegion = region.id;
    txtRegion.setText(region.nombre);
    btnSave.requestFocus();
  }
  
  private void onNew(java.awt.event.ActionEvent event) {
    loadCity(-1);
    mode = 3;
    updateButtons();
    txtName.requestFocus();
  }
  
  private void onEdit(java.awt.event.ActionEvent event) {
    mode = 4;
    updateButtons();
  }
  
  /**
   * After a successful delete the form is reset to a blank record in mode 1; on failure the record
   * and mode stay as they were.
   */
  private void onDelete(java.awt.event.ActionEvent event) {
    if (!UtilI.confirm(this, "Está seguro de eliminarla?")) {
      return;
    }
    try {
      AppContext.DataAccess.deleteCity(AppContext.Session, city.id);
    } catch(Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    loadCity(-1);
    mode = 1;
    updateButtons();
  }
  
  private void onCancel(java.awt.event.ActionEvent event) {
    // Cancelling an edit reloads the stored row by id, discarding unsaved changes; cancelling a
    // new entry clears the form instead.
    if (mode==4) {
      loadCity(city.id);
      mode = 2;
    } else {
      loadCity(-1);
      mode = 1;
    }
    updateButtons();
  }
  
  private void onSave(java.awt.event.ActionEvent event) {
    // The name is passed through Util.formatearMay and written back before the checks, so the
    // empty check and the stored value use the same text.
    txtName.setText(Util.formatearMay(txtName.getText()));
    if (txtName.getText().length()==0) {
      UtilI.showMessage(this, "Debe indicar el nombre");
      return;
    }
    // A region id of 0 is treated as no region chosen.
    if (city.idRegion==0) {
      UtilI.showMessage(this, "Debe indicar su región");
      return;
    }
    city.nombre = txtName.getText();
    try { 
      if (mode==3) {
        // The id returned by insertCity is kept so later edit, delete or cancel calls address the
        // new row.
        city.id = AppContext.DataAccess.insertCity(AppContext.Session, city);
      }
      else {
        AppContext.DataAccess.updateCity(AppContext.Session, city);
      }     
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    result = city;
    mode = 2;
    updateButtons();
  }
  
  private void close(WindowEvent event) {
    setVisible(false);
    dispose();    
  }
  
  public Object getResult() {
    return result;
  }  
}
