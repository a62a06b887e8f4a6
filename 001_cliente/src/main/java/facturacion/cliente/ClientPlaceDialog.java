/*
 * Maintains the delivery places of one client in a Swing dialog driven by a four-value mode: 1
 * find, 2 browse, 3 add, 4 modify. The constructor reads the client and its required-field flags,
 * then opens either blank in find mode or, when readOnly is true, directly in add mode. Each
 * action handler changes place and mode and then calls updateButtons, which enables controls by
 * mode, narrows add, modify and delete by permission and client status, and closes the dialog in
 * readOnly mode once adding ends. Reads, saves and deletes go through AppContext.DataAccess, and a
 * newly inserted place is kept in result for the caller.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.ClientInfo;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.PlaceType;
import reutil.Comuna;
import reutil.Permiso;
import reutil.UtilI;

public class ClientPlaceDialog
  extends JDialog
  implements ActionListener
{
  /**
   * Read by updateButtons to enable controls; onSave inserts only in mode 3 and updates otherwise,
   * and onCancel reloads the stored place in any mode but 3.
   */
  private int mode = 1; // 1 buscar, 2 navegar, 3 agregar, 4 modificar
  /**
   * Filled by the constructor; its typeRequired and nameRequired flags, when 1, show the (*)
   * markers and make onSave demand a type and a name.
   */
  private ClientInfo clientInfo = null;
  private Client client = null;
  /**
   * The place shown or edited. chooseComuna and chooseType write comunaId and typeId into it at
   * once, while the text fields are copied into it only in onSave.
   */
  private DeliveryPlace place;
  /**
   * True only when secondary permissions are enabled and permission 767 holds; without permission
   * 102 it is required for add, modify or delete.
   */
  private boolean canEdit = false;
  /**
   * When true the dialog opens in add mode and updateButtons closes it as soon as the mode leaves
   * 3, after a save or a cancel.
   */
  private boolean readOnly = false;
  /**
   * Set only when onSave inserts a new place; updates leave it unchanged, so it stays null if
   * nothing was added.
   */
  private Object result = null;
  
  public ClientPlaceDialog(JDialog parent, boolean modal, int clientId, boolean readOnly)
  {
    super(parent, modal);
    initComponents();
    
    // The default dispatch and billing boxes sit in this panel, so they stay hidden; onSave still
    // copies their state, which loadPlace and showPlace set.
    this.checkPanel.setVisible(false);
    if ((AppContext.secondaryPermissionEnabled) && (Permiso.ok(767))) {
      this.canEdit = true;
    }
    // If the client cannot be read, the error is shown and the dialog is disposed without ever
    // being shown, so none of the steps below run.
    try
    {
      this.clientInfo = AppContext.DataAccess.findClientInfo(AppContext.Session, clientId);
      this.client = this.clientInfo.client;
    }
    catch (Exception e)
    {
      UtilI.showError(this, e);
      dispose();
      return;
    }
    this.clientField.setText(this.client.name);
    
    // requiredLabel4 is the marker beside the type row and requiredLabel3 the one beside the name
    // row.
    this.requiredLabel4.setVisible(this.clientInfo.typeRequired == 1);
    this.requiredLabel3.setVisible(this.clientInfo.nameRequired == 1);
    
    this.readOnly = readOnly;
    // onAdd calls updateButtons itself with mode 3, so the readOnly check does not close the
    // dialog; the call below repeats it.
    if (readOnly) {
      onAdd(null);
    } else {
      loadPlace(-1);
    }
    updateButtons();
    
    UtilI.showWindow(this);
  }
  
  private void updateButtons()
  {
    // In readOnly mode the dialog lives only while adding: once a save sets mode 2 or a cancel
    // sets mode 1, it is hidden and disposed and the rest is skipped.
    if ((this.readOnly) && (this.mode != 3))
    {
      setVisible(false);
      dispose();
      return;
    }
    // Search and add are on in find or browse, modify and delete only in browse, editing controls
    // only in add or modify. Example: after a search, mode 2 enables Buscar, Agregar, Modificar
    // and Eliminar and leaves the text fields read-only.
    this.searchButton.setEnabled((this.mode == 1) || (this.mode == 2));
    
    this.addButton.setEnabled((this.mode == 1) || (this.mode == 2));
    this.modifyButton.setEnabled(this.mode == 2);
    this.deleteButton.setEnabled(this.mode == 2);
    
    this.saveButton.setEnabled((this.mode == 3) || (this.mode == 4));
    this.cancelButton.setEnabled((this.mode == 3) || (this.mode == 4));
    this.comunaButton.setEnabled((this.mode == 3) || (this.mode == 4));
    this.typeButton.setEnabled((this.mode == 3) || (this.mode == 4));
    
    this.nameField.setEditable((this.mode == 3) || (this.mode == 4));
    
    this.yesRadio.setEnabled((this.mode == 3) || (this.mode == 4));
    this.noRadio.setEnabled((this.mode == 3) || (this.mode == 4));
    this.defaultDispatchBox.setEnabled((this.mode == 3) || (this.mode == 4));
    this.defaultBillingBox.setEnabled((this.mode == 3) || (this.mode == 4));
    
    this.addressField.setEditable((this.mode == 3) || (this.mode == 4));
    this.commentField.setEditable((this.mode == 3) || (this.mode == 4));
    // These checks run after the mode rules and only disable, so they can narrow but never widen
    // what the mode allows. Permission 102 skips them. Otherwise canEdit and a client of the
    // current branch are needed; a locked client then loses add, modify and delete, an add-only
    // client keeps only add, and any other status keeps all three. Without canEdit or in another
    // branch all three are off.
    if (!Permiso.ok(102)) {
      if ((this.canEdit) && (this.client.branchId == facturacion.ent.DocumentTypes.currentBranch.id))
      {
        if (this.client.status == Client.STATUS_LOCKED)
        {
          this.addButton.setEnabled(false);
          this.modifyButton.setEnabled(false);
          this.deleteButton.setEnabled(false);
        }
        else if (this.client.status == Client.STATUS_ADD_ONLY)
        {
          this.modifyButton.setEnabled(false);
          this.deleteButton.setEnabled(false);
        }
      }
      else
      {
        this.addButton.setEnabled(false);
        this.modifyButton.setEnabled(false);
        this.deleteButton.setEnabled(false);
      }
    }
  }
  
  /**
   * A placeId of -1 starts a blank place tied to this client. UtilI.clearFields empties the fields, so
   * the client name is put back afterwards. Installation defaults to yes.
   */
  private void loadPlace(int placeId)
  {
    if (placeId == -1)
    {
      this.place = new DeliveryPlace();
      this.place.clientId = this.client.id;
      UtilI.clearFields(this, true);
      this.clientField.setText(this.client.name);
      this.defaultDispatchBox.setSelected(false);
      this.defaultBillingBox.setSelected(false);
      this.yesRadio.setSelected(true);
      return;
    }
    // On a read failure the error is shown and both place and the fields keep their previous
    // contents.
    try
    {
      this.place = 
      
        AppContext.DataAccess.findDeliveryPlace(AppContext.Session, placeId);
    }
    catch (Exception e)
    {
      UtilI.showError(this, e);
      return;
    }
    showPlace(this.place);
  }
  
  /**
   * Name and address are set before the lookups; if either lookup fails the error is shown and
   * commune, type, comment, boxes and radios keep their previous values.
   */
  private void showPlace(DeliveryPlace p)
  {
    String comunaName = null;
    String typeName = null;
    
    this.nameField.setText(p.name);
    this.addressField.setText(p.address);
    try
    {
      // Only the looked-up names go into the read-only fields; the ids stay in the place object,
      // which onSave writes back.
      comunaName = 
      
        AppContext.DataAccess.getCommuneName(AppContext.Session, p.comunaId);
      typeName = 
      
        AppContext.CatalogService.findName(AppContext.Session, p.typeId);
    }
    catch (Exception e)
    {
      UtilI.showError(this, e);
      return;
    }
    this.comunaField.setText(comunaName);
    this.typeField.setText(typeName);
    
    this.commentField.setText(p.comment);
    this.defaultDispatchBox.setSelected(p.defaultDispatch == 1);
    this.defaultBillingBox.setSelected(p.defaultBilling == 1);
    // Any installation value other than 1 selects No.
    if (p.installation == 1) {
      this.yesRadio.setSelected(true);
    } else {
      this.noRadio.setSelected(true);
    }
  }
  
  /**
   * Rows are placed by absolute coordinates: client at y 45, type 72, address 99, commune 126,
   * name 153, comment 180, installation radios from 216 and the button row at 288; each label
   * belongs to the row at its own y.
   */
  private void initComponents()
  {
    this.typeGroup = new ButtonGroup();
    this.mainPanel = new JPanel();
    
    this.commentLabel = new JLabel();
    this.comunaField = new JTextField();
    this.comunaButton = new JButton();
    
    this.typeLabel = new JLabel();
    this.addressField = new JTextField();
    this.searchButton = new JButton();
    this.nameLabel = new JLabel();
    this.commentField = new JTextField();
    this.buttonPanel = new JPanel();
    this.deleteButton = new JButton();
    this.addButton = new JButton();
    this.modifyButton = new JButton();
    this.saveButton = new JButton();
    this.cancelButton = new JButton();
    this.requiredLabel2 = new JLabel();
    this.clientLabel = new JLabel();
    this.nameField = new JTextField();
    this.typeField = new JTextField();
    this.typeButton = new JButton();
    this.checkPanel = new JPanel();
    this.defaultDispatchBox = new JCheckBox();
    this.defaultBillingBox = new JCheckBox();
    this.addressLabel = new JLabel();
    this.clientField = new JTextField();
    this.installationLabel = new JLabel();
    this.radioPanel = new JPanel();
    this.yesRadio = new JRadioButton();
    this.noRadio = new JRadioButton();
    this.comunaLabel = new JLabel();
    this.requiredLabel1 = new JLabel();
    this.requiredLabel4 = new JLabel();
    this.requiredLabel3 = new JLabel();
    
    // 2 is DISPOSE_ON_CLOSE, so closing the window releases the dialog while result stays readable
    // through getResult.
    setDefaultCloseOperation(2);
    setTitle("Lugares de Entrega de Productos y Servicios al Cliente");
    getContentPane().setLayout(new AbsoluteLayout());
    
    this.mainPanel.setLayout(new AbsoluteLayout());
    
    this.commentLabel.setText("Comuna");
    this.mainPanel.add(this.commentLabel, new AbsoluteConstraints(27, 126, -1, -1));
    
    this.comunaField.setEditable(false);
    this.mainPanel.add(this.comunaField, new AbsoluteConstraints(108, 126, 180, -1));
    
    this.comunaButton.setText("...");
    this.comunaButton.addActionListener(this);
    this.mainPanel.add(this.comunaButton, new AbsoluteConstraints(288, 126, -1, -1));
    
    this.typeLabel.setText("Dirección");
    this.mainPanel.add(this.typeLabel, new AbsoluteConstraints(27, 99, -1, -1));
    
    this.addressField.addActionListener(this);
    this.mainPanel.add(this.addressField, new AbsoluteConstraints(108, 99, 342, -1));
    
    this.searchButton.setText("Buscar");
    this.searchButton.addActionListener(this);
    this.mainPanel.add(this.searchButton, new AbsoluteConstraints(405, 9, -1, -1));
    
    this.nameLabel.setText("Comentario");
    this.mainPanel.add(this.nameLabel, new AbsoluteConstraints(27, 180, -1, -1));
    this.mainPanel.add(this.commentField, new AbsoluteConstraints(108, 180, 342, -1));
    
    this.deleteButton.setText("Eliminar");
    this.deleteButton.addActionListener(this);
    this.buttonPanel.add(this.deleteButton);
    
    this.addButton.setText("Agregar");
    this.addButton.addActionListener(this);
    this.buttonPanel.add(this.addButton);
    
    this.modifyButton.setText("Modificar");
    this.modifyButton.addActionListener(this);
    this.buttonPanel.add(this.modifyButton);
    
    this.saveButton.setText("Guardar");
    this.saveButton.addActionListener(this);
    this.buttonPanel.add(this.saveButton);
    
    this.cancelButton.setText("Cancelar");
    this.cancelButton.addActionListener(this);
    this.buttonPanel.add(this.cancelButton);
    
    this.mainPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 288, 495, 36));
    
    this.requiredLabel2.setText("Tipo");
    this.mainPanel.add(this.requiredLabel2, new AbsoluteConstraints(27, 72, -1, -1));
    
    this.clientLabel.setText("Nombre");
    this.mainPanel.add(this.clientLabel, new AbsoluteConstraints(27, 153, -1, -1));
    this.mainPanel.add(this.nameField, new AbsoluteConstraints(108, 153, 180, -1));
    
    this.typeField.setEditable(false);
    this.mainPanel.add(this.typeField, new AbsoluteConstraints(108, 72, 180, -1));
    
    this.typeButton.setText("...");
    this.typeButton.addActionListener(this);
    this.mainPanel.add(this.typeButton, new AbsoluteConstraints(288, 72, -1, -1));
    
    this.checkPanel.setLayout(new AbsoluteLayout());
    
    this.defaultDispatchBox.setText("Lugar por defecto para Despacho");
    this.checkPanel.add(this.defaultDispatchBox, new AbsoluteConstraints(9, 9, -1, -1));
    
    this.defaultBillingBox.setText("Lugar por defecto para Facturación");
    this.checkPanel.add(this.defaultBillingBox, new AbsoluteConstraints(225, 9, -1, -1));
    
    this.mainPanel.add(this.checkPanel, new AbsoluteConstraints(0, 9, 306, 27));
    
    this.addressLabel.setText("Cliente");
    this.mainPanel.add(this.addressLabel, new AbsoluteConstraints(27, 45, -1, -1));
    
    this.clientField.setEditable(false);
    this.mainPanel.add(this.clientField, new AbsoluteConstraints(108, 45, 342, -1));
    
    this.installationLabel.setText("Es una Instalación del Cliente?");
    this.mainPanel.add(this.installationLabel, new AbsoluteConstraints(27, 216, -1, -1));
    
    // 1 is FlowLayout.CENTER, with 10 pixel horizontal and 5 pixel vertical gaps.
    this.radioPanel.setLayout(new FlowLayout(1, 10, 5));
    
    // Both radios share typeGroup, so selecting one clears the other; that is why onSave reads
    // only yesRadio.
    this.typeGroup.add(this.yesRadio);
    this.yesRadio.setText("SÍ, por ej. una Bodega");
    this.yesRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.yesRadio.setMargin(new Insets(0, 0, 0, 0));
    this.radioPanel.add(this.yesRadio);
    
    this.typeGroup.add(this.noRadio);
    this.noRadio.setText("NO, por ej. una Obra");
    this.noRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.noRadio.setMargin(new Insets(0, 0, 0, 0));
    this.radioPanel.add(this.noRadio);
    
    this.mainPanel.add(this.radioPanel, new AbsoluteConstraints(27, 234, 414, 27));
    
    this.comunaLabel.setText("(*)");
    this.mainPanel.add(this.comunaLabel, new AbsoluteConstraints(459, 99, -1, -1));
    
    this.requiredLabel1.setText("(*)");
    this.mainPanel.add(this.requiredLabel1, new AbsoluteConstraints(342, 126, -1, -1));
    
    this.requiredLabel4.setText("(*)");
    this.mainPanel.add(this.requiredLabel4, new AbsoluteConstraints(342, 72, -1, -1));
    
    this.requiredLabel3.setText("(*)");
    this.mainPanel.add(this.requiredLabel3, new AbsoluteConstraints(297, 153, -1, -1));
    
    getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 495, 333));
    
    pack();
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    // Routes by event source; Enter in the address field arrives here too, because addressField
    // also has this listener.
    if (event.getSource() == this.comunaButton) {
      chooseComuna(event);
    } else if (event.getSource() == this.addressField) {
      onAddressEnter(event);
    } else if (event.getSource() == this.searchButton) {
      searchPlace(event);
    } else if (event.getSource() == this.deleteButton) {
      onDelete(event);
    } else if (event.getSource() == this.addButton) {
      onAdd(event);
    } else if (event.getSource() == this.modifyButton) {
      onModify(event);
    } else if (event.getSource() == this.saveButton) {
      onSave(event);
    } else if (event.getSource() == this.cancelButton) {
      onCancel(event);
    } else if (event.getSource() == this.typeButton) {
      chooseType(event);
    }
  }
  
  private void searchPlace(ActionEvent event)
  {
    // The selection dialog is modal, so its constructor returns after the user chooses or closes;
    // the chosen place is shown as returned, without rereading it by id.
    SelectDeliveryPlaceDialog selectDialog = 
      new SelectDeliveryPlaceDialog(this, true, this.client.id);
    if (selectDialog.getResult() == null) {
      return;
    }
    this.place = ((DeliveryPlace)selectDialog.getResult());
    showPlace(this.place);
    this.mode = 2;
    updateButtons();
  }
  
  private void onModify(ActionEvent event)
  {
    this.mode = 4;
    updateButtons();
    this.addressField.requestFocus();
  }
  
  private void onAddressEnter(ActionEvent event)
  {
    // comunaButton is enabled only in modes 3 and 4, so Enter in the address field opens the
    // commune chooser only while editing.
    if (this.comunaButton.isEnabled()) {
      chooseComuna(event);
    }
  }
  
  private void chooseComuna(ActionEvent event)
  {
    CommuneSelectDialog communeDialog = 
      new CommuneSelectDialog(this, true);
    if (communeDialog.getSelected() == null) {
      return;
    }
    Comuna comuna = (Comuna)communeDialog.getSelected();
    this.comunaField.setText(comuna.nombre);
    // Storing the id now is what lets onSave's comunaId == 0 check pass; a cancel in modify mode
    // reloads the place and drops it.
    this.place.comunaId = comuna.id;
    this.nameField.requestFocus();
  }
  
  private void onCancel(ActionEvent event)
  {
    // Cancelling an add returns to a blank find state; otherwise the saved place is reread, so
    // unsaved field edits and chosen ids are dropped.
    if (this.mode == 3)
    {
      loadPlace(-1);
      this.mode = 1;
    }
    else
    {
      loadPlace(this.place.id);
      this.mode = 2;
    }
    updateButtons();
  }
  
  private void onDelete(ActionEvent event)
  {
    if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
      return;
    }
    try
    {
      // On failure the error is shown and the dialog stays in browse mode with the same place.
      AppContext.DataAccess.deleteDeliveryPlace(AppContext.Session, this.place.id);
    }
    catch (Exception e)
    {
      UtilI.showError(this, e);
      return;
    }
    loadPlace(-1);
    this.mode = 1;
    updateButtons();
  }
  
  private void onSave(ActionEvent event)
  {
    UtilI.commitEdits(this);
    // Checked in order: type, then name, each only when clientInfo requires it, then address, then
    // commune; the first failure warns, focuses the matching control and stops. Type is checked on
    // the field text, commune on comunaId, where 0 means none chosen.
    if ((this.clientInfo.typeRequired == 1) && 
      (this.typeField.getText().length() == 0))
    {
      UtilI.showWarning(this, "Debe indicar el TIPO");
      this.typeButton.requestFocus();
      return;
    }
    if ((this.clientInfo.nameRequired == 1) && 
      (this.nameField.getText().length() == 0))
    {
      UtilI.showWarning(this, "Debe indicar el NOMBRE");
      this.nameField.requestFocus();
      return;
    }
    if (this.addressField.getText().length() == 0)
    {
      UtilI.showWarning(this, "Debe indicar la DIRECCIÓN");
      this.addressField.requestFocus();
      return;
    }
    if (this.place.comunaId == 0)
    {
      UtilI.showWarning(this, "Debe indicar la COMUNA");
      this.comunaButton.requestFocus();
      return;
    }
    this.place.name = this.nameField.getText();
    this.place.address = this.addressField.getText();
    this.place.comment = this.commentField.getText();
    
    // Each flag is reset to 0 first so it becomes 1 only if its control is selected now; for
    // example, a place stored with defaultDispatch 1 whose box is clear is saved with 0.
    this.place.defaultDispatch = 0;
    this.place.defaultBilling = 0;
    this.place.installation = 0;
    if (this.yesRadio.isSelected()) {
      this.place.installation = 1;
    }
    if (this.defaultDispatchBox.isSelected()) {
      this.place.defaultDispatch = 1;
    }
    if (this.defaultBillingBox.isSelected()) {
      this.place.defaultBilling = 1;
    }
    if (this.mode == 3)
    {
      // The id returned by insertDeliveryPlace is stored so a later modify or delete acts on the
      // new row.
      this.place.clientId = this.client.id;
      try
      {
        this.place.id = AppContext.DataAccess.insertDeliveryPlace(
          AppContext.Session, this.place);
      }
      catch (Exception e)
      {
        UtilI.showError(this, e);
        return;
      }
      this.result = this.place;
    }
    else
    {
      // Updates leave result unchanged.
      try
      {
        AppContext.DataAccess.updateDeliveryPlace(
          AppContext.Session, this.place);
      }
      catch (Exception e)
      {
        UtilI.showError(this, e);
        return;
      }
    }
    // Reached only after a successful insert or update; in readOnly mode this mode change makes
    // updateButtons close the dialog.
    this.mode = 2;
    updateButtons();
  }
  
  private void onAdd(ActionEvent event)
  {
    loadPlace(-1);
    // loadPlace(-1) has already set clientId.
    this.place.clientId = this.client.id;
    this.mode = 3;
    updateButtons();
    this.addressField.requestFocus();
  }
  
  private void chooseType(ActionEvent event)
  {
    // A modal dialog picks a place type; its id goes into place and its name into the read-only
    // typeField that onSave checks.
    DeliveryPlaceDialog typeDialog = new DeliveryPlaceDialog(this, true);
    if (typeDialog.getSelected() == null) {
      return;
    }
    PlaceType typeItem = (PlaceType)typeDialog.getSelected();
    this.place.typeId = typeItem.id;
    this.typeField.setText(typeItem.name);
  }
  
  /**
   * Returns the place last inserted in this dialog, or null; callers read it after the modal
   * dialog returns.
   */
  public Object getResult()
  {
    return this.result;
  }
  
  private JButton addButton;
  private JButton searchButton;
  private JButton cancelButton;
  private JButton comunaButton;
  private JButton deleteButton;
  private ButtonGroup typeGroup;
  private JButton saveButton;
  private JButton modifyButton;
  private JButton typeButton;
  private JCheckBox defaultDispatchBox;
  private JCheckBox defaultBillingBox;
  private JLabel commentLabel;
  private JLabel installationLabel;
  private JLabel typeLabel;
  private JLabel nameLabel;
  private JLabel clientLabel;
  private JLabel requiredLabel1;
  private JLabel addressLabel;
  private JLabel comunaLabel;
  private JLabel requiredLabel2;
  private JPanel buttonPanel;
  private JPanel mainPanel;
  private JPanel radioPanel;
  private JLabel requiredLabel3;
  private JLabel requiredLabel4;
  private JPanel checkPanel;
  private JRadioButton noRadio;
  private JRadioButton yesRadio;
  private JTextField clientField;
  private JTextField commentField;
  private JTextField comunaField;
  private JTextField addressField;
  private JTextField nameField;
  private JTextField typeField;
}
