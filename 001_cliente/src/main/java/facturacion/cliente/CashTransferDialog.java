/*
 * Edits one internal transfer between cash accounts through a small mode machine: mode 1 is idle,
 * 2 is viewing a stored record, 3 is entering a new one and 4 is editing. Every button press, and
 * Enter in the amount or observation field, reaches actionPerformed. Its handlers change the
 * shared transfer entity and mode, then call updateEnabledState so only the controls valid for
 * that mode are active. save validates the accounts and amount, then inserts or updates through
 * AppContext.CatalogService. loadTransfer and refreshAccountLabels pull a stored record and its
 * account labels back into the fields.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import reutil.Util;
import reutil.UtilI;

public class CashTransferDialog extends JDialog implements ActionListener, WindowListener
{
  // Modos:
  // 1= inicial (ninguno de Agregar o Editar fue clickeado, solo las cuentas han podido ser elegidas y se validan anteriormente
  // 2= consulta (Uno de Agregar/Editar/Guardar fue clickeado)
  // 3= Ingreso
  // 4= Edición
  private int mode=1;
  /**
   * Entity the fields mirror; loadTransfer replaces it wholesale, so loading a blank or fetched
   * record drops any unsaved values.
   */
  private facturacion.ent.CashTransfer transfer;
  
  /**
   * Opens a new transfer with fixed accounts. launcherOption 1 moves money from the account
   * returned by findCashAccount (shown as CAJA) to the one from findPettyCashAccount (CAJA CHICA);
   * any other value reverses the direction. setup(-1) runs first, so the dialog is already in mode
   * 3 with a blank record when the account ids are written into it.
   */
  public CashTransferDialog(javax.swing.JFrame parent, boolean modal, int launcherOption)
  {
    super(parent, modal);
    setup(-1);
    if( launcherOption == 1 )
    {
      facturacion.ent.BankAccount cuentaOrigen;
      facturacion.ent.BankAccount cuentaDestino;

      // If either account lookup fails, the error is shown and the dialog is disposed before it is
      // ever made visible.
      try
      {
        cuentaOrigen   = facturacion.app.AppContext.DataAccess.findPettyCashAccount(facturacion.app.AppContext.Session);
        cuentaDestino  = facturacion.app.AppContext.DataAccess.findCashAccount(facturacion.app.AppContext.Session);
      }
      catch(Exception ex)
      {
        UtilI.showError( this, ex );
        this.dispose();
        return;
      }
      // In this branch the local names are swapped relative to their roles: the cash account
      // becomes the origin and petty cash the destination.
      this.transfer.originAccountId = cuentaDestino.id;
      this.transfer.destinationAccountId = cuentaOrigen.id;
      this.originField.setText( "CAJA" );
      this.destinationField.setText( "CAJA CHICA" );
      this.amountField.requestFocus();
    }
    else
    {
      facturacion.ent.BankAccount cuentaOrigen;
      facturacion.ent.BankAccount cuentaDestino;

      try
      {
        cuentaOrigen = facturacion.app.AppContext.DataAccess.findPettyCashAccount(facturacion.app.AppContext.Session);
        cuentaDestino = facturacion.app.AppContext.DataAccess.findCashAccount(facturacion.app.AppContext.Session);
      }
      catch(Exception ex)
      {
        UtilI.showError( this, ex );
        this.dispose();
        return;
      }
      // Here the local names match their roles: petty cash is the origin and cash the destination.
      this.transfer.originAccountId = cuentaOrigen.id;
      this.transfer.destinationAccountId = cuentaDestino.id;
      this.originField.setText( "CAJA CHICA" );
      this.destinationField.setText( "CAJA" );
      this.amountField.requestFocus();
    }
    UtilI.showWindow(this);
  }
  
  /**
   * Opens an existing transfer by id in view mode, or in mode 1 if it could not be loaded.
   */
  public CashTransferDialog(javax.swing.JDialog parent, boolean modal, int transferId)
  {
    super(parent, modal);
    setup(transferId);
    UtilI.showWindow(this);
  }

  /**
   * Builds the components before anything else, because both branches write to fields. An id of -1
   * means a new record; any other value is an id to fetch.
   */
  private void setup(int transferId)
  {
    initComponents();
    
    if( transferId == -1 )
      startNewTransfer(); //modo = 3 / ingreso
    else
    {
      // On a failed fetch, loadTransfer returns without assigning, so transfer keeps its initial
      // null and the next line picks mode 1.
      loadTransfer(transferId);
      // Setup como consulta, o inicial si el registro no pudo leerse:
      mode = transfer == null ? 1 : 2;
      updateEnabledState();
    }
  }
  
  /**
   * Resets to a blank record stamped with the default status and a new reutil.Fecha, shows that
   * date, and enters mode 3 with focus on the amount.
   */
  private void startNewTransfer()
  {
    loadTransfer(-1);
    transfer.status = facturacion.ent.CashTransfer.DEFAULT_STATUS;
    transfer.date = new reutil.Fecha();
    dateField.setText( ""+transfer.date );
    mode=3;
    updateEnabledState();
    amountField.requestFocus();
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    // Dispatches on the event source. The amount and observation fields fire here when Enter is
    // pressed, and both lead to save.
    if( evt.getSource() == dateButton )
      onDateClicked(evt);
    else if( evt.getSource() == amountField )
      onAmountEntered(evt);
    else if( evt.getSource() == observationField )
      onObservationEntered(evt);
    else if( evt.getSource() == addButton )
      onAddClicked(evt);
    else if( evt.getSource() == deleteButton )
      onDeleteClicked(evt);
    else if( evt.getSource() == editButton )
      onEditClicked(evt);
    else if( evt.getSource() == saveButton )
      onSaveClicked(evt);
    else if( evt.getSource() == cancelButton )
      onCancelClicked(evt);
    else if( evt.getSource() == originButton )
      onOriginClicked(evt);
    else if( evt.getSource() == destinationButton )
      onDestinationClicked(evt);
  }
  @Override
  public void windowActivated(WindowEvent evt){}
  @Override
  public void windowClosed(WindowEvent evt){}
  @Override
  public void windowClosing(WindowEvent evt)
  {
    // Closing the window hides and disposes it without saving, so unsaved edits in mode 3 or 4 are
    // lost.
    if( evt.getSource() == this )
      onClose(evt);
  }
  @Override
  public void windowDeactivated(WindowEvent evt){}
  @Override
  public void windowDeiconified(WindowEvent evt){}
  @Override
  public void windowIconified(WindowEvent evt){}
  @Override
  public void windowOpened(WindowEvent evt){}
  private void onAddClicked(ActionEvent evt)
  {
    startNewTransfer();
  }
  /**
   * Cancel is only enabled in modes 3 and 4. From mode 3 it discards the draft and returns to idle
   * mode 1. From mode 4 it refetches transfer.id from the service, throwing away the edits, and
   * returns to view mode 2.
   */
  private void onCancelClicked(ActionEvent evt)
  {
    if( mode == 3 )
    {
      this.loadTransfer(-1);
      mode=1;
    }
    else
    {
      this.loadTransfer(transfer.id);
      mode=2;
    }
    updateEnabledState();
  }
  /**
   * Only changes the mode; the fields already hold the stored values, and updateEnabledState
   * unlocks them for editing.
   */
  private void onEditClicked(ActionEvent evt)
  {
    mode=4;
    updateEnabledState();
  }
  /**
   * Deletes the shown record after confirmation and closes the dialog. On a service error the
   * dialog stays open and the record is unchanged.
   */
  private void onDeleteClicked(ActionEvent evt)
  {
    if( !UtilI.confirm(this, "Está seguro de eliminarlo?") )
      return;
    
    try
    {
      facturacion.app.AppContext.CatalogService.deleteCashTransfer(facturacion.app.AppContext.Session,transfer.id);
    }
    catch( Exception ex )
    {
      UtilI.showError(this, ex);
      return;
    }
    this.setVisible(false);
    this.dispose();
  }
  /**
   * Opens the modal reutil.VObtFecha picker seeded with the current date. A null result means no
   * date was chosen, and nothing changes.
   */
  private void onDateClicked(ActionEvent evt)
  {
    reutil.VObtFecha dialog =
      new reutil.VObtFecha(this, true, transfer.date);
    if( dialog.get() == null )
      return;
    transfer.date = dialog.get();
    dateField.setText( ""+transfer.date );
    amountField.requestFocus();
  }
  
  private void onSaveClicked(ActionEvent evt)
  {
    save();
  }
  
  /**
   * Shared by the Save button and by Enter in the amount or observation field. It does nothing
   * unless mode is 3 or 4, so pressing Enter in view mode cannot write.
   */
  private void save()
  {
    if( mode != 3 && mode != 4 )
      return;
    // Runs before any of the field reads below.
    UtilI.commitEdits(this);
    // An account id of 0 counts as not chosen; both accounts must be set and must differ. Example:
    // origin 5 and destination 5 stops at the IGUALES warning.
    if( transfer.originAccountId == 0 )
    {
      UtilI.showWarning( this, "Indique cuenta de ORIGEN" );
      return;
    }
    if( transfer.destinationAccountId == 0 )
    {
      UtilI.showWarning( this, "Indique cuenta de DESTINO" );
      return;
    }
    if( transfer.originAccountId == transfer.destinationAccountId )
    {
      UtilI.showWarning( this, "Las cuentas de ORIGEN y DESTINO no pueden ser IGUALES" );
      return;
    }
    
    // The amount text must pass reutil.Validador.esLong with argument 1L before Util.getLong
    // converts it; otherwise nothing is saved.
    if( !reutil.Validador.esLong( amountField.getText(), 1L ) )
    {
      UtilI.showWarning( this, "Indique un correcto MONTO" );
      return;
    }
    this.transfer.amount = Util.getLong(amountField.getText());
    
    this.transfer.observation = observationField.getText();
    // Mode 3 inserts and keeps the returned id, so a later Cancel or Delete addresses the new row.
    // Mode 4 updates in place. On failure the mode stays 3 or 4 so the user can retry.
    try
    {
      if( mode == 3 )
        this.transfer.id = facturacion.app.AppContext.CatalogService.insertCashTransfer(facturacion.app.AppContext.Session,this.transfer);
      else if( mode == 4 )
        facturacion.app.AppContext.CatalogService.updateCashTransfer(facturacion.app.AppContext.Session,this.transfer);
    }
    catch( Exception ex )
    {
      UtilI.showError( this, ex );
      return;
    }
    // Only a successful write reaches view mode, which enables Edit and Delete.
    mode=2;
    updateEnabledState();
  }
  
  /**
   * An id of -1 creates a blank record and clears the dialog fields. Any other id is fetched and
   * its values copied into the fields. A failed fetch shows the error and leaves both transfer and
   * the fields as they were.
   */
  private void loadTransfer(int transferId)
  {
    if( transferId == -1 )
    {
      this.transfer = new facturacion.ent.CashTransfer();
      UtilI.clearFields( this, true );
      return;    
    }
    try
    {
      this.transfer = facturacion.app.AppContext.CatalogService.findCashTransfer(facturacion.app.AppContext.Session,transferId);
    }
    catch( Exception ex )
    {
      UtilI.showError( this, ex );
      return;
    }
    //Refresh dates, labels,etc
    refreshAccountLabels();
  }

  /**
   * Looks up both accounts by id to choose their labels, then copies date, amount and observation
   * into the fields. If either lookup fails, none of the fields are refreshed.
   */
  private void refreshAccountLabels()
  {
    facturacion.ent.BankAccount cuentaOrigen;
    facturacion.ent.BankAccount cuentaDestino;

    try
    {
      cuentaOrigen = facturacion.app.AppContext.DataAccess.getAccount(facturacion.app.AppContext.Session,this.transfer.originAccountId);
      cuentaDestino = facturacion.app.AppContext.DataAccess.getAccount(facturacion.app.AppContext.Session,this.transfer.destinationAccountId);
    }
    catch( Exception ex )
    {
      UtilI.showError( this, ex );
      return;
    }
    if( cuentaOrigen.cashType == 1 ) // 1 = CAJA, otro = CAJA CHICA
    {
      originField.setText("CAJA");
    }
    else
      originField.setText("CAJA CHICA");
    if( cuentaDestino.cashType == 1 ) // 1 = CAJA, otro = CAJA CHICA
    {
      destinationField.setText( "CAJA" );
    }
    else
      destinationField.setText("CAJA CHICA");
    dateField.setText( ""+transfer.date );
    amountField.setText( ""+transfer.amount );
    observationField.setText( transfer.observation );
  }

  /**
   * Derives every control's state from mode alone. Add is enabled in modes 1 and 2, Edit and
   * Delete in mode 2, and Save, Cancel, the three pickers and the two editable fields in modes 3
   * and 4.
   */
  private void updateEnabledState()
  {
    addButton.     setEnabled( mode == 2 || mode == 1 );
    saveButton.    setEnabled( mode == 3 || mode == 4 );
    cancelButton.  setEnabled( mode == 3 || mode == 4 );
    editButton.    setEnabled( mode == 2 );
    deleteButton.  setEnabled( mode == 2 );
    originButton.setEnabled( mode == 3 || mode == 4 );
    destinationButton.setEnabled( mode == 3 || mode == 4 );
    this.dateButton.setEnabled( mode == 3 || mode == 4 );
    this.amountField.setEditable( mode == 3 || mode == 4 );
    this.observationField.setEditable( mode == 3 || mode == 4 );
    
    // When reutil.Permiso.ok(450) is false, Edit and Delete are forced off regardless of the mode.
    if( ! reutil.Permiso.ok(450) )
    {
      editButton.    setEnabled( false );
      deleteButton.  setEnabled( false );
    }
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    buttonGroup = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    dateField = new javax.swing.JTextField();
    dateButton = new javax.swing.JButton();
    amountLabel = new javax.swing.JLabel();
    currencyLabel = new javax.swing.JLabel();
    amountField = new javax.swing.JTextField();
    observationField = new javax.swing.JTextField();
    observationLabel = new javax.swing.JLabel();
    dateLabel = new javax.swing.JLabel();
    buttonPanel = new javax.swing.JPanel();
    addButton = new javax.swing.JButton();
    deleteButton = new javax.swing.JButton();
    editButton = new javax.swing.JButton();
    saveButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    originLabel = new javax.swing.JLabel();
    originField = new javax.swing.JTextField();
    originButton = new javax.swing.JButton();
    destinationLabel = new javax.swing.JLabel();
    destinationField = new javax.swing.JTextField();
    destinationButton = new javax.swing.JButton();

    // Uses absolute positions throughout. The dialog itself listens to every button, both editable
    // fields and its own window events.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Transferencia interna entre Cajas");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setEnabled(false);
    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    // Date, origin and destination are read-only; they change only through their ... buttons.
    dateField.setEditable(false);
    mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 18, 90, -1));

    dateButton.setText("...");
    dateButton.addActionListener(this);

    mainPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 18, -1, -1));

    amountLabel.setText("Monto");
    mainPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

    currencyLabel.setText("$");
    mainPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 99, -1, -1));

    amountField.addActionListener(this);

    mainPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 99, 90, -1));

    observationField.addActionListener(this);

    mainPanel.add(observationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 126, 234, -1));

    observationLabel.setText("Observación");
    mainPanel.add(observationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

    dateLabel.setText("Fecha");
    mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    addButton.setText("Agregar");
    addButton.addActionListener(this);

    buttonPanel.add(addButton);

    deleteButton.setText("Eliminar");
    deleteButton.addActionListener(this);

    buttonPanel.add(deleteButton);

    editButton.setText("Modificar");
    editButton.addActionListener(this);

    buttonPanel.add(editButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);

    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 171, 468, 36));

    originLabel.setText("Caja origen");
    mainPanel.add(originLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

    originField.setEditable(false);
    mainPanel.add(originField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 45, 189, -1));

    originButton.setText("...");
    originButton.addActionListener(this);

    mainPanel.add(originButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 45, -1, -1));

    destinationLabel.setText("Caja destino");
    mainPanel.add(destinationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

    destinationField.setEditable(false);
    mainPanel.add(destinationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 72, 189, -1));

    destinationButton.setText("...");
    destinationButton.addActionListener(this);

    mainPanel.add(destinationButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 72, -1, -1));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 468, 216));

    pack();
  }//GEN-END:initComponents
/**
 * Hides and disposes without saving.
 */
private void onClose(WindowEvent evt)//GEN-FIRST:event_onClose
{//GEN-HEADEREND:event_onClose
  setVisible( false );
  dispose();
}//GEN-LAST:event_onClose

/**
 * Enter in the amount field attempts a save directly.
 */
private void onAmountEntered(ActionEvent evt)//GEN-FIRST:event_onAmountEntered
{//GEN-HEADEREND:event_onAmountEntered
  save();
}//GEN-LAST:event_onAmountEntered

private void onObservationEntered(ActionEvent evt)//GEN-FIRST:event_onObservationEntered
{//GEN-HEADEREND:event_onObservationEntered
  save();
}//GEN-LAST:event_onObservationEntered

/**
 * Lets the user pick any TYPE_CASH account as the origin. A null result means the picker was
 * dismissed, and the current origin is kept. The label follows the same cashType rule as
 * refreshAccountLabels.
 */
private void onOriginClicked(ActionEvent evt)//GEN-FIRST:event_onOriginClicked
{//GEN-HEADEREND:event_onOriginClicked
  AccountSelectDialog dlg = new AccountSelectDialog( this, true, facturacion.ent.BankAccount.TYPE_CASH );
  if( dlg.getResult() == null )
    return;
  facturacion.ent.BankAccount chosennBankAccount = (facturacion.ent.BankAccount) dlg.getResult();
  
  this.transfer.originAccountId = chosennBankAccount.id;
  //actualize field
  if( chosennBankAccount.cashType == 1 ) // 1 = CAJA, otro = CAJA CHICA
  {
    originField.setText("CAJA");
  }
  else
    originField.setText("CAJA CHICA");
}//GEN-LAST:event_onOriginClicked

/**
 * Works like the origin picker but sets the destination, then moves focus to the amount so Enter
 * can save.
 */
private void onDestinationClicked(ActionEvent evt)//GEN-FIRST:event_onDestinationClicked
{//GEN-HEADEREND:event_onDestinationClicked
  AccountSelectDialog dlg = new AccountSelectDialog( this, true, facturacion.ent.BankAccount.TYPE_CASH );
  if( dlg.getResult() == null )
    return;
  facturacion.ent.BankAccount chosennBankAccount = (facturacion.ent.BankAccount) dlg.getResult();
  
  this.transfer.destinationAccountId = chosennBankAccount.id;
  //actualize field
  if( chosennBankAccount.cashType == 1 ) // 1 = CAJA, otro = CAJA CHICA
  {
    destinationField.setText("CAJA");
  }
  else
    destinationField.setText("CAJA CHICA");
  amountField.requestFocus();
}//GEN-LAST:event_onDestinationClicked
  
  
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton addButton;
  private javax.swing.JLabel amountLabel;
  private javax.swing.JTextField amountField;
  private javax.swing.JButton cancelButton;
  private javax.swing.JLabel currencyLabel;
  private javax.swing.JButton destinationButton;
  private javax.swing.JLabel destinationLabel;
  private javax.swing.JTextField destinationField;
  private javax.swing.JButton originButton;
  private javax.swing.JLabel originLabel;
  private javax.swing.JTextField originField;
  private javax.swing.JButton deleteButton;
  private javax.swing.JLabel observationLabel;
  private javax.swing.JTextField observationField;
  private javax.swing.JButton dateButton;
  private javax.swing.JLabel dateLabel;
  private javax.swing.JTextField dateField;
  private javax.swing.JButton saveButton;
  private javax.swing.JButton editButton;
  private javax.swing.ButtonGroup buttonGroup;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JPanel buttonPanel;
  // End of variables declaration//GEN-END:variables
  
}
