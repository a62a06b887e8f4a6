/*
 * A Swing dialog for maintaining cost-centre records: code, name, address, commune, related
 * client, management, seller, notes and an active flag. It follows the same four-mode scheme as
 * the other maintenance dialogs (1 empty, 2 viewing, 3 new, 4 editing), with each handler updating
 * the shared `costCenter` object and `mode` and then calling updateButtons. loadCostCenter fetches
 * a record and then resolves the client, commune, management and seller names by id through
 * AppContext.DataAccess. The picker dialogs store only ids on `costCenter`, and the clear buttons
 * reset them. onSave copies the text fields into the same object before inserting or updating it
 * and keeps it in `result`.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CostCenter;
import facturacion.ent.Employee;
import facturacion.ent.Gerencia;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class CostCenterDialog extends javax.swing.JDialog
implements ActionListener, WindowListener {
  
  // 1: sin registro, 2: consultando, 3: nuevo, 4: modificando
  private int mode;
  /**
   * The record being displayed or edited; picker and clear handlers modify its id fields directly,
   * so the form and this object must stay in step until save.
   */
  private CostCenter costCenter;
  /**
   * When true the dialog opens in new-entry mode and updateButtons disposes it once the mode
   * leaves 3.
   */
  private boolean lookupOnly = false;
  /**
   * Set only after a successful insert or update, so a null result means nothing was saved.
   */
  private Object result = null;
  
  /**
   * An id of 0 is rejected inside initialize, and -1 opens a blank form.
   */
  public CostCenterDialog(JDialog parent, boolean modal, int initCostCenterId, boolean lookup) {
    super(parent, modal);
    lookupOnly = lookup;
    initialize(initCostCenterId);
  }

  /**
   * Frame-owned variant, never in lookup mode, opening with a blank record.
   */
  public CostCenterDialog(javax.swing.JFrame parent, boolean modal) {
    super(parent, modal);
    initialize(-1);
  }
  
  private void initialize(int costCenterIdParam) {
    initComponents();
    // An id of 0 has no record behind it: the dialog shows a message and is disposed before
    // UtilI.showWindow, so it never becomes visible.
    if (costCenterIdParam==0) {
      UtilI.showMessage(this, "centro costo no definido, no tiene ficha.");
      dispose();
      return;
    }    
    // The yes/no group is hidden, but its selection is still read by onSave; because
    // loadCostCenter(-1) selects rbYes, a record started blank is saved with isWork 1.
    lblIsWork.setVisible(false);
    rbYes.setVisible(false);
    rbNo.setVisible(false);
    rbNo.setSelected(true);
    
    // Lookup goes straight to startNew; otherwise -1 leaves mode 1 and any other id opens the
    // loaded record in mode 2.
    if (lookupOnly) {
      startNew();
    } else {
      loadCostCenter(costCenterIdParam);
      if (costCenterIdParam==-1) {
        mode = 1;
      } else {
        mode = 2;
      }
    }
    updateButtons();      
    UtilI.showWindow(this);
  }
  
  /**
   * Besides mode, several rules also depend on the record itself, so this is called again after
   * every picker or clear action that changes an id.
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
    // A record whose id is 0, such as the blank object made after a failed load, cannot be edited
    // or deleted.
    btnEdit.setEnabled(mode==2 && costCenter.id!=0);
    btnSave.setEnabled(mode==3 || (mode==4));
    btnDelete.setEnabled(mode==2 && costCenter.id!=0);  
    btnPickCommune.setEnabled(mode==3 || (mode==4));
    btnClearCommune.setEnabled((mode==3 || (mode==4)) && costCenter.communeId!=0);
    // In mode 4 the client picker, the radio buttons, code, name and active box stay locked when
    // the id is 0, while address, notes and the commune, manager and seller pickers follow the
    // mode alone.
    btnPickClient.setEnabled(mode==3 || (mode==4 && costCenter.id!=0));
    btnClearClient.setEnabled((mode==3 || (mode==4)) && costCenter.clientId!=0);
    
    rbYes.setEnabled(mode==3 || (mode==4 && costCenter.id!=0));
    rbNo.setEnabled(mode==3 || (mode==4 && costCenter.id!=0));
    txtCode.setEditable(mode==3 || (mode==4 && costCenter.id!=0));
    txtName.setEditable(mode==3 || (mode==4 && costCenter.id!=0));
    txtAddress.setEditable(mode==3 || (mode==4));
    chkActive.setEnabled(mode==3 || (mode==4 && costCenter.id!=0));
    
    btnPickManager.setEnabled(mode==3 || (mode==4));
    btnPickSeller.setEnabled(mode==3 || (mode==4));
    // The manager clear button needs a managementId above 0, but the seller one needs a sellerId
    // above 1, because 1 is the value startNew and clearSeller use for no seller.
    btnClearManager.setEnabled(btnPickManager.isEnabled() && (costCenter.managementId>0));
    btnClearSeller.setEnabled(btnPickSeller.isEnabled() && (costCenter.sellerId>1));
    txtNotes.setEditable(mode==3 || (mode==4));
    
    // Runs last so that without permission 2101 add, delete and edit are off in every mode; the
    // other buttons still follow the mode.
    if (!Permiso.ok(2101)) {
      btnAdd.setEnabled(false);
      btnDelete.setEnabled(false);
      btnEdit.setEnabled(false);
    }
  }
  
  /**
   * -1 clears every field and creates a new object; note it sets the active box off and selects
   * rbYes, which startNew partly overrides.
   */
  private void loadCostCenter(int costCenterIdParam) {
    if (costCenterIdParam==-1) {
      costCenter = new CostCenter();
      txtCode.setText("");
      txtName.setText("");
      txtAddress.setText("");
      txtCommune.setText("");
      txtRelatedClient.setText("");
      txtManager.setText("");
      txtSeller.setText("");
      txtNotes.setText("");
      rbYes.setSelected(true);
      chkActive.setSelected(false);
      return;
    }
    try {
      costCenter = AppContext.DataAccess.getCostCenter(AppContext.Session, costCenterIdParam);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      if (costCenter==null) {
        costCenter = new CostCenter();
      }
      return;            
    }
    txtRelatedClient.setText("");
    // A failure while resolving the client name returns early, leaving the remaining fields as
    // they were before this load.
    if (costCenter.clientId!=0) {
      String name;
      try {
        name = AppContext.DataAccess.getClientName(AppContext.Session, costCenter.clientId);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        return;      
      }
      txtRelatedClient.setText(name);
    }
    if (costCenter.isWork==1) {
      rbYes.setSelected(true);
    } else {
      rbNo.setSelected(true);
    }
    txtCode.setText(costCenter.code);
    txtName.setText(costCenter.name);
    txtAddress.setText(costCenter.address);
    
    // The three name fields are emptied first so an id of 0 (or a seller id of 1) shows blank
    // instead of the previous record's text.
    txtCommune.setText("");
    txtManager.setText("");
    txtSeller.setText("");
    try {
      if (costCenter.communeId!=0) {
        String name = AppContext.DataAccess.getCommuneName(AppContext.Session, costCenter.communeId);
        txtCommune.setText(name);
      }
      if (costCenter.managementId!=0) {
        String name = AppContext.DataAccess.getManagementName(AppContext.Session, costCenter.managementId);
        txtManager.setText(name);
      }
      // Seller ids of 1 or less are not looked up, matching the value 1 used for no seller.
      if (costCenter.sellerId>1) {
        String name = AppContext.DataAccess.getSellerName(AppContext.Session, costCenter.sellerId);
        txtSeller.setText(name);
      }
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;      
    }
    // Notes pass through Util.toDisplayText on the way in and Util.formatear on the way out in
    // onSave; the box is ticked when inactive is 0.
    txtNotes.setText(Util.toDisplayText(costCenter.notes));
    chkActive.setSelected(costCenter.inactive==0);
  }
  
  /**
   * Every button and the address field register this dialog as listener; txtName and txtCode have
   * no listener, so Enter in them does nothing.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    modeGroup = new javax.swing.ButtonGroup();
    formPanel = new javax.swing.JPanel();
    lblName = new javax.swing.JLabel();
    txtName = new javax.swing.JTextField();
    lblAddress = new javax.swing.JLabel();
    txtAddress = new javax.swing.JTextField();
    txtCommune = new javax.swing.JTextField();
    lblCommune = new javax.swing.JLabel();
    btnPickCommune = new javax.swing.JButton();
    lblRelatedClient = new javax.swing.JLabel();
    txtRelatedClient = new javax.swing.JTextField();
    btnPickClient = new javax.swing.JButton();
    chkActive = new javax.swing.JCheckBox();
    buttonPanel = new javax.swing.JPanel();
    btnSearch = new javax.swing.JButton();
    btnDelete = new javax.swing.JButton();
    btnAdd = new javax.swing.JButton();
    btnEdit = new javax.swing.JButton();
    btnSave = new javax.swing.JButton();
    btnCancel = new javax.swing.JButton();
    btnClearClient = new javax.swing.JButton();
    lblCode = new javax.swing.JLabel();
    txtCode = new javax.swing.JTextField();
    lblIsWork = new javax.swing.JLabel();
    rbYes = new javax.swing.JRadioButton();
    rbNo = new javax.swing.JRadioButton();
    btnClearCommune = new javax.swing.JButton();
    lblOptional = new javax.swing.JLabel();
    lblManager = new javax.swing.JLabel();
    lblSeller = new javax.swing.JLabel();
    lblNotes = new javax.swing.JLabel();
    txtManager = new javax.swing.JTextField();
    txtSeller = new javax.swing.JTextField();
    notesScroll = new javax.swing.JScrollPane();
    txtNotes = new javax.swing.JTextArea();
    btnPickManager = new javax.swing.JButton();
    btnPickSeller = new javax.swing.JButton();
    btnClearManager = new javax.swing.JButton();
    btnClearSeller = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Definición de Centros de Costo");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblName.setText("Nombre");
    formPanel.add(lblName, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

    formPanel.add(txtName, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 279, -1));

    lblAddress.setText("Dirección");
    formPanel.add(lblAddress, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

    txtAddress.addActionListener(this);
    formPanel.add(txtAddress, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 108, 279, -1));

    txtCommune.setEditable(false);
    formPanel.add(txtCommune, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 135, 144, -1));

    lblCommune.setText("Comuna");
    formPanel.add(lblCommune, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));

    btnPickCommune.setText("...");
    btnPickCommune.addActionListener(this);
    formPanel.add(btnPickCommune, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 135, -1, -1));

    lblRelatedClient.setText("Cliente relac.");
    formPanel.add(lblRelatedClient, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 162, -1, -1));

    txtRelatedClient.setEditable(false);
    formPanel.add(txtRelatedClient, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 162, 279, -1));

    btnPickClient.setText("...");
    btnPickClient.addActionListener(this);
    formPanel.add(btnPickClient, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 162, -1, -1));

    chkActive.setText("Activo");
    formPanel.add(chkActive, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 9, -1, -1));

    btnSearch.setText("Buscar");
    btnSearch.addActionListener(this);
    buttonPanel.add(btnSearch);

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

    formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 387, 531, 36));

    btnClearClient.setText("x");
    btnClearClient.addActionListener(this);
    formPanel.add(btnClearClient, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 162, -1, -1));

    lblCode.setText("Código");
    formPanel.add(lblCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

    formPanel.add(txtCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 90, -1));

    lblIsWork.setText("Es OBRA?");
    formPanel.add(lblIsWork, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

    rbYes.setText("SÍ");
    rbYes.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    modeGroup.add(rbYes);
    rbYes.setMargin(new java.awt.Insets(0, 0, 0, 0));
    formPanel.add(rbYes, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, -1, -1));

    rbNo.setSelected(true);
    rbNo.setText("NO");
    rbNo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    modeGroup.add(rbNo);
    rbNo.setMargin(new java.awt.Insets(0, 0, 0, 0));
    formPanel.add(rbNo, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 27, -1, -1));

    btnClearCommune.setText("x");
    btnClearCommune.addActionListener(this);
    formPanel.add(btnClearCommune, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 135, -1, -1));

    lblOptional.setText("(opcional)");
    formPanel.add(lblOptional, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 54, -1, -1));

    lblManager.setText("Gerencia");
    formPanel.add(lblManager, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 198, -1, -1));

    lblSeller.setText("Vendedor");
    formPanel.add(lblSeller, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225, -1, -1));

    lblNotes.setText("Observaciones");
    formPanel.add(lblNotes, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 252, -1, -1));

    txtManager.setEditable(false);
    formPanel.add(txtManager, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 198, 279, -1));

    txtSeller.setEditable(false);
    formPanel.add(txtSeller, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 225, 279, -1));

    txtNotes.setColumns(20);
    txtNotes.setFont(new java.awt.Font("Monospaced", 0, 12));
    txtNotes.setLineWrap(true);
    txtNotes.setRows(5);
    notesScroll.setViewportView(txtNotes);

    formPanel.add(notesScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 252, 324, 108));

    btnPickManager.setText("...");
    btnPickManager.addActionListener(this);
    formPanel.add(btnPickManager, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 198, -1, -1));

    btnPickSeller.setText("...");
    btnPickSeller.addActionListener(this);
    formPanel.add(btnPickSeller, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 225, -1, -1));

    btnClearManager.setText("x");
    btnClearManager.addActionListener(this);
    formPanel.add(btnClearManager, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 198, -1, -1));

    btnClearSeller.setText("x");
    btnClearSeller.addActionListener(this);
    formPanel.add(btnClearSeller, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 225, -1, -1));

    getContentPane().add(formPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 531, 432));

    pack();
  }//GEN-END:initComponents
  
  /**
   * Pressing Enter in the address field opens the commune picker, routed through onCommuneEnter so
   * it only happens while editing.
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == txtAddress) {
      onCommuneEnter(event);
    }
    else if (event.getSource() == btnPickCommune) {
      pickCommune(event);
    }
    else if (event.getSource() == btnPickClient) {
      pickRelatedClient(event);
    }
    else if (event.getSource() == btnSearch) {
      search(event);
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
    else if (event.getSource() == btnClearClient) {
      clearRelatedClient(event);
    }
    else if (event.getSource() == btnClearCommune) {
      clearCommune(event);
    }
    else if (event.getSource()==btnPickManager) {
      pickManager(event);
    }
    else if (event.getSource()==btnPickSeller) {
      pickSeller(event);
    }
    else if (event.getSource()==btnClearManager) {
      clearManager(event);
    }
    else if (event.getSource()==btnClearSeller) {
      clearSeller(event);
    }
  }
  
  public void windowActivated(WindowEvent e){}
  public void windowClosed(WindowEvent e){}
  public void windowClosing(WindowEvent e) {
    if (e.getSource() == CostCenterDialog.this) {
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
  private javax.swing.JButton btnPickClient;
  private javax.swing.JButton btnPickCommune;
  private javax.swing.JButton btnDelete;
  private javax.swing.JButton btnPickManager;
  private javax.swing.ButtonGroup modeGroup;
  private javax.swing.JButton btnSave;
  private javax.swing.JButton btnEdit;
  private javax.swing.JButton btnClearClient;
  private javax.swing.JButton btnClearCommune;
  private javax.swing.JButton btnClearManager;
  private javax.swing.JButton btnClearSeller;
  private javax.swing.JButton btnPickSeller;
  private javax.swing.JCheckBox chkActive;
  private javax.swing.JLabel lblName;
  private javax.swing.JLabel lblAddress;
  private javax.swing.JLabel lblRelatedClient;
  private javax.swing.JLabel lblCommune;
  private javax.swing.JLabel lblCode;
  private javax.swing.JLabel lblOptional;
  private javax.swing.JLabel lblManager;
  private javax.swing.JLabel lblSeller;
  private javax.swing.JLabel lblNotes;
  private javax.swing.JPanel formPanel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JScrollPane notesScroll;
  private javax.swing.JLabel lblIsWork;
  private javax.swing.JRadioButton rbNo;
  private javax.swing.JRadioButton rbYes;
  private javax.swing.JTextField txtRelatedClient;
  private javax.swing.JTextField txtCode;
  private javax.swing.JTextField txtCommune;
  private javax.swing.JTextField txtAddress;
  private javax.swing.JTextField txtManager;
  private javax.swing.JTextField txtName;
  private javax.swing.JTextArea txtNotes;
  private javax.swing.JTextField txtSeller;
  // End of variables declaration//GEN-END:variables
  
  private void clearCommune(ActionEvent event) {
    costCenter.communeId = 0;
    txtCommune.setText("");
    updateButtons();
  }
  
  private void clearRelatedClient(ActionEvent event) {
    costCenter.clientId = 0;
    txtRelatedClient.setText("");
    updateButtons();
  }
  
  /**
   * The picker's result is cast to Client; a null result leaves the current link unchanged.
   */
  private void pickRelatedClient(ActionEvent event) {
    ClientSelectDialog clientSelect = new ClientSelectDialog(this, true);
    if (clientSelect.getResult()==null) {
      return;
    }
    Client client = (Client) clientSelect.getResult();
    costCenter.clientId = client.id;
    txtRelatedClient.setText(client.name);
    updateButtons();
    btnSave.requestFocus();
  }
  
  /**
   * Only the commune id and displayed name change here; nothing is stored until onSave.
   */
  private void pickCommune(java.awt.event.ActionEvent event) {
    CommuneSelectDialog communeSelect = new CommuneSelectDialog(this, true);
    if (communeSelect.getSelected()==null) {
      return;
    }
    reutil.Comuna comuna = (reutil.Comuna) communeSelect.getSelected();
    costCenter.communeId = comuna.id;
    txtCommune.setText(comuna.nombre);
    btnPickClient.requestFocus();
    updateButtons();
  }
  
  private void onCommuneEnter(java.awt.event.ActionEvent event) {
    if (btnPickCommune.isEnabled()) {
      pickCommune(null);
    }
  }
  
  /**
   * The chosen record is reloaded by id rather than shown as returned, so the related names are
   * resolved and the fields reflect the stored row.
   */
  private void search(java.awt.event.ActionEvent event) {
    CostCenterDialog2 costCenterDialog = new CostCenterDialog2(this, true, false);
    if (costCenterDialog.getResult()==null) {
      return;
    }
    costCenter = (CostCenter) costCenterDialog.getResult();
    loadCostCenter(costCenter.id);
    mode = 2;
    updateButtons();
  }
  
  private void onNew(java.awt.event.ActionEvent event) {
    startNew();
  }
  
  /**
   * sellerId is set to 1 after loadCostCenter(-1) because that call replaces the object; the
   * active box is then ticked, overriding the unticked state the blank load left.
   */
  private void startNew() {
    loadCostCenter(-1);
    costCenter.sellerId = 1;
    chkActive.setSelected(true);
    mode = 3;
    updateButtons();
    txtCode.requestFocus();    
  }
  
  private void onEdit(java.awt.event.ActionEvent event) {
    mode = 4;
    updateButtons();
  }
  
  /**
   * After a confirmed and successful delete the form resets to a blank record in mode 1; a failure
   * leaves the record and mode unchanged.
   */
  private void onDelete(java.awt.event.ActionEvent event) {
    if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
      return;
    }
    try {
      AppContext.DataAccess.deleteCostCenter(AppContext.Session, costCenter.id);      
    } catch(Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    loadCostCenter(-1);
    mode = 1;
    updateButtons();    
  }
  
  /**
   * Cancelling an edit reloads the stored row by id, discarding changes; cancelling a new entry
   * returns to an empty form.
   */
  private void onCancel(java.awt.event.ActionEvent event) {
    if (mode==4) {
      loadCostCenter(costCenter.id);
      mode = 2;
    } else {
      loadCostCenter(-1);
      mode = 1;
    }
    updateButtons();
  }
  
  private void onSave(java.awt.event.ActionEvent event) {
    // UtilI.commitEdits is called before any field is read.
    UtilI.commitEdits(this);
    // Only the name is required; code, address and every linked id may be left empty or at their
    // reset values.
    if (txtName.getText().length()==0) {
      UtilI.showMessage(this, "Debe indicar el nombre");
      txtName.requestFocus();
      return;
    }
    
    // isWork is recomputed from the radio pair on each save: 1 when rbYes is selected, otherwise
    // 0.
    costCenter.isWork = 0;
    if (rbYes.isSelected()) {
      costCenter.isWork = 1;
    }
    
    costCenter.code = txtCode.getText();
    costCenter.name = txtName.getText();
    costCenter.address = txtAddress.getText();
    costCenter.notes = Util.formatear(txtNotes.getText());
    
    // The stored flag is the inverse of the checkbox: ticked gives inactive 0, unticked gives
    // inactive 1.
    costCenter.inactive = 0;
    if (!chkActive.isSelected()) {
      costCenter.inactive = 1;
    }
    
    try {
      if (mode==3) {
        // The id returned by insertCostCenter replaces the object's id, which also unlocks the
        // fields that updateButtons gates on a non-zero id.
        costCenter.id = AppContext.DataAccess.insertCostCenter(AppContext.Session, costCenter);
      }
      else {
        AppContext.DataAccess.updateCostCenter(AppContext.Session, costCenter);
      }
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    result = costCenter;
    mode = 2;
    updateButtons();
  }
  
  public Object getResult() {
    return result;
  }
  
  private void close(WindowEvent event) {
    setVisible(false);
    dispose();
  }

  private void clearManager(ActionEvent event) {
    costCenter.managementId = 0;
    txtManager.setText("");
    updateButtons();
  }

  /**
   * The seller is reset to 1 rather than 0, the same value startNew uses for no seller, which also
   * disables this clear button.
   */
  private void clearSeller(ActionEvent event) {
    costCenter.sellerId = 1;
    txtSeller.setText("");
    updateButtons();
  }

  /**
   * The picker's result is cast to Gerencia and only its id and name are taken.
   */
  private void pickManager(ActionEvent event) {
    ManagementPickerDialog managementDialog = new ManagementPickerDialog(this, true);
    if (managementDialog.getResult()==null) {
      return;
    }
    Gerencia mng = (Gerencia) managementDialog.getResult();
    costCenter.managementId = mng.id;
    txtManager.setText(mng.nombre);
    updateButtons();  
  }

  /**
   * The selected employee's id becomes the seller id, so any id above 1 is later shown and
   * clearable.
   */
  private void pickSeller(ActionEvent event) {
    EmployeeSelectDialog employeeSelect = new EmployeeSelectDialog(this, true);
    if (employeeSelect.getSelectedEmployee()==null) {
      return;
    }
    Employee employee = employeeSelect.getSelectedEmployee();
    costCenter.sellerId = employee.id;
    txtSeller.setText(employee.name);
    updateButtons();
  }
}
