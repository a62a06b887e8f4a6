/*
 * Edits account balance corrections in a small Swing dialog driven by a four-state mode field. The
 * constructor opens it empty (mode 1). Searching loads a stored record for viewing (mode 2),
 * Agregar starts a blank record (mode 3), and Modificar switches a loaded record to editing (mode
 * 4). Each handler that changes mode calls updateControls, which sets every button's enablement
 * and the amount field's editability from that one value. loadBalance is the only path that fills
 * the form and the shared balance object from the server, and all server calls pass
 * AppContext.Session. Failed saves and deletes are reported in a dialog and leave the mode as it
 * was.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

import reutil.VObtFecha;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

import facturacion.app.AppContext;
import facturacion.ent.AccountBalance;
import facturacion.ent.BankAccount;

/**
 * Permite agregar, modificar y eliminar correcciones de saldos de cuentas
 */

public class BalanceCorrectionDialog extends javax.swing.JDialog implements ActionListener, WindowListener
{
    /**
     * Read only by updateControls; every handler that assigns it calls updateControls right after,
     * so the enabled buttons always match the current state.
     */
    private int mode;    // 1: sin saldo cargado, 2: consulta, 3: nuevo, 4: modificación
    /**
     * Working copy of the record on screen. The account and date pickers write into it at once,
     * the amount is copied from balanceField only in saveBalance after validation, and loadBalance
     * replaces the whole object.
     */
    private AccountBalance balance;
    /**
     * Set false before a stored record is fetched and true only after the record, its account
     * label and the fields are all filled; searchBalance checks it to decide whether to fall back
     * to an empty form. Loading the blank record (id -1) leaves it untouched.
     */
    private boolean balanceLoaded = false;
    /**
     * When true, the dialog opens straight into adding a record and closes itself once the mode
     * leaves 3; see updateControls.
     */
    private boolean initializing = false;
    /**
     * Holds the last balance that was inserted or updated successfully; it stays null until a save
     * succeeds.
     */
    private Object  result = null;

    
    /** Constructor de la clase.
     * @param parent Formulario padre.
     */
    public BalanceCorrectionDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        // Id -1 selects the blank record, so the dialog starts in mode 1 with only search and add
        // enabled.
        openBalance(-1);
    }


    
    
    // Abrir la ventana de saldos
    private void openBalance(int balanceId)
    {
        // The components must exist before loadBalance and updateControls write to the fields and
        // buttons.
        initComponents();
        
        if (initializing)
            addBalance(null);
        else
        {
            loadBalance(balanceId);
            
            // A real id means a stored record is shown, so it opens read-only in mode 2.
            if (balanceId == -1)
                mode = 1;
            else
                mode = 2;
        }
        
        updateControls();

        // Centrar ventana
        UtilI.showWindow(this);
    }
    
    
    
    private void updateControls()
    {
        // In the add-only flow the dialog serves a single insertion. Any change away from mode 3,
        // whether a save (mode 2) or a cancel (mode 1), hides and disposes it instead of updating
        // the buttons.
        if (initializing && this.mode != 3)
        {
            setVisible(false);
            dispose();
            return;
        }

        // Mode 1 allows only search and add, and mode 2 also allows edit and delete. Mode 3 allows
        // save, cancel, both pickers and amount entry; mode 4 is the same except the account
        // picker, so an existing record keeps its account.
        searchButton.setEnabled(mode == 2 || mode == 1);
        addButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2);
        selectAccountButton.setEnabled(mode == 3);
        selectDateButton.setEnabled(mode == 3 || mode == 4);
        balanceField.setEditable(mode == 3 || mode == 4);
    }
    
   
    

    
    // Cargar un saldo
    private void loadBalance(int balanceId)
    {
        // Id -1 means a fresh unsaved record: the fields are cleared and nothing is fetched.
        if (balanceId == -1)    // Saldo nuevo
        {
            balance  = new AccountBalance();
            accountField.setText("");
            dateField.setText("");
            balanceField.setText("");
            return;
        }
        
        balanceLoaded = false;
        try {
            // Each of the three steps below reports its own error and returns early, which leaves
            // balanceLoaded false for the caller to check.
            balance = AppContext.CatalogService.findBalance(AppContext.Session, balanceId);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
       
        BankAccount account;

        try {
            // The balance carries only accountId, so the account is fetched separately to give
            // showAccount the type, bank and number it needs for the label.
            account = AppContext.DataAccess.getBankAccount(AppContext.Session, balance.accountId);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        try {
            showAccount(account);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
      
        // Both values are shown through string concatenation, so they appear in their default text
        // form without formatting.
        dateField.setText("" + balance.date);
        balanceField.setText("" + balance.balance);
        balanceLoaded = true;
    }
    
    
    

    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        accountLabel = new javax.swing.JLabel();
        accountField = new javax.swing.JTextField();
        selectAccountButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        balanceLabel = new javax.swing.JLabel();
        balanceField = new javax.swing.JTextField();
        selectDateButton = new javax.swing.JButton();
        currencyLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Correcciones de Saldos");
        addWindowListener(this);

        // AbsoluteLayout places each component at fixed pixel coordinates, so moving or resizing
        // one means editing its AbsoluteConstraints.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        accountLabel.setText("Cuenta");
        mainPanel.add(accountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        // Not editable: the account is set only through selectAccountButton, which also writes
        // balance.accountId.
        accountField.setEditable(false);
        mainPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 189, -1));

        selectAccountButton.setText("...");
        selectAccountButton.addActionListener(this);

        mainPanel.add(selectAccountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 27, -1, -1));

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 135, 531, 36));

        dateLabel.setText("Fecha");
        mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        // The date text is display only. balance.date is set by selectDate or by loading a record,
        // and saveBalance never reads this field back.
        dateField.setEditable(false);
        mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, 90, -1));

        balanceLabel.setText("Saldo Inicial");
        mainPanel.add(balanceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        balanceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(balanceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 81, 90, -1));

        selectDateButton.setText("...");
        selectDateButton.addActionListener(this);

        mainPanel.add(selectDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 54, -1, -1));

        currencyLabel.setText("$");
        mainPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 531, 180));

        pack();
        // </editor-fold>
    }

    /** Manejar eventos desencadenados por los elementos visuales */
    public void actionPerformed(ActionEvent ev)
    {
        // Handlers are chosen by comparing the event source by identity with each button; events
        // from any other source are ignored.
        if (ev.getSource() == selectAccountButton)
            selectAccount(ev);
        else if (ev.getSource() == searchButton)
             searchBalance(ev);
        else if (ev.getSource() == deleteButton)
             deleteBalance(ev);
        else if (ev.getSource() == addButton)
             addBalance(ev);
        else if (ev.getSource() == editButton)
             editBalance(ev);
        else if (ev.getSource() == saveButton)
             saveBalance(ev);
        else if (ev.getSource() == cancelButton)
             cancelEdit(ev);
        else if (ev.getSource() == selectDateButton)
             selectDate(ev);
    }

    /** Aca solo para cumplir con la interface */
    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        // Only this dialog's own closing event starts the hide-and-dispose path.
        if (e.getSource() == this)
            closeDialog(e);
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }


    
    
    

    private void selectAccount(ActionEvent ev)
    {
        // Seleccionar cuenta
        AccountSelectDialog accountDlg = new AccountSelectDialog(this, true, BankAccount.SELECTION);
        // A null result means the picker closed without a choice, so the current account stays.
        if (accountDlg.getResult() == null)
            return;

        BankAccount   account = (BankAccount) accountDlg.getResult();

        try {
            // The label is built before accountId is assigned, so if the bank name lookup throws,
            // balance keeps its previous account.
            showAccount(account);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        balance.accountId = account.id;

        // Continuar con otros datos
        dateField.requestFocus();
    }


    
    /**
     * Builds the account label from account.type. Type 3 shows the bank name and the account
     * number, so a bank named X with number 123 gives "X - 123". Type 1 shows CAJA, and any other
     * type shows CAJA CHICA. Only type 3 calls the server, and its failure propagates to the
     * caller's catch.
     */
    private void showAccount(BankAccount account) throws Exception
    {
        // Construir descripción de la cuenta bancaria
        if (account.type == 3)
        {
            String   bankName;

            // Obtener nombre del banco
            bankName = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);

            accountField.setText(bankName + " - " + account.number);
        }
        else if (account.type == 1)
            accountField.setText ("CAJA");
        else
            accountField.setText ("CAJA CHICA");
    }
    
    
    
    
    
    // Buscar un saldo registrado
    private void searchBalance(ActionEvent ev)
    {
        // When an account is already chosen (accountId not 0), its id is passed to the search
        // dialog; otherwise -1 is passed.
        int accountId = -1;

        if (balance.accountId != 0)
            accountId = balance.accountId;

        BalanceCorrectionSelectDialog balanceDlg = new BalanceCorrectionSelectDialog(this, true, accountId);
        if (balanceDlg.getResult() == null)
            return;

        // Cargar el saldo
        loadBalance(((AccountBalance) balanceDlg.getResult()).id);
        // A failed load can leave the form half filled, so it is reset to the blank record in mode
        // 1.
        if (!balanceLoaded)
        {
            loadBalance(-1);
            mode = 1;
            updateControls();
            return;
        }


        mode = 2;
        updateControls();
    }
  
    
    
    

  // Preparar para agregar un nuevo saldo
  private void addBalance(ActionEvent ev)
  {
      // Crear el formulario en blanco
      loadBalance(-1);
      
      // Mode 3 is applied before the account picker opens, so the form is already in add state
      // behind it. The event argument is unused, which lets openBalance pass null.
      mode = 3;

      updateControls();
      
      // Seleccionar la cuenta
      selectAccount(null);
  }
  
  
  
  
  // Preparar para modificar un saldo
  private void editBalance(ActionEvent ev)
  {
     // Reachable only from mode 2, since editButton is enabled only there. The loaded record and
     // its id are kept for the update in saveBalance.
     mode = 4;
     updateControls();
  }
  
  
  
  // Eliminar un saldo
  private void deleteBalance(ActionEvent ev)
  {
      // Deletion needs the user's confirmation and uses the id of the record loaded in mode 2.
      if (!UtilI.confirm(this, "Está seguro de eliminarla?"))
          return;
      
      try {
          AppContext.CatalogService.removeBalance(AppContext.Session, balance.id);
      }
      catch (Exception ex) {
          UtilI.showError(this, ex);
          return;
      }

    // The form is cleared to the blank record in mode 1 only after a successful removal; on error
    // the record stays shown in mode 2.
    loadBalance(-1);
    mode = 1;
    updateControls();
  }
  
  

  // Salir de la edición sin guardar cambios
  private void cancelEdit(ActionEvent ev)
  {
      // Edits to an existing record (mode 4) are discarded by reloading it from the server, which
      // also undoes any date selectDate already wrote into balance. A new record (mode 3) is
      // simply dropped.
      if (mode == 4)
      {
          loadBalance(balance.id);
          mode = 2;
      }
      else
      {
          loadBalance(-1);
          mode = 1;
      }

      updateControls();
  }
  
  
  

  // Guardar el saldo
  private void saveBalance(ActionEvent ev)
  {
      UtilI.commitEdits(this);
      
      // Checks run in the order account, date, amount and stop at the first failure. The account
      // and date checks move focus to the control that fixes them; the amount check does not.
      if (balance.accountId == 0)
      {
          UtilI.showWarning(this, "Debe indicar la cuenta");
          selectAccountButton.requestFocus();
          return;
      }

      // Validar la fecha
      if (balance.date == null)
      {
          UtilI.showWarning(this, "Debe indicar la fecha");
          dateField.requestFocus();
          return;
      }

      // The amount text must pass Validador.esLong with bounds of minus and plus 10^15.
      if (!Validador.esLong(balanceField.getText(), -1000000000000000L, 1000000000000000L))
      {
          UtilI.showError(this, "Ingrese un saldo correcto.");
          return;
      }
      // The amount is written to balance before the server call, so after a failed insert or
      // update the object already holds the typed value.
      balance.balance = Util.getLong(balanceField.getText());

      
      if (mode == 3)
      {
          // Registrar saldo
          try {
              // The insert returns the new id, which is stored so a later edit, delete or cancel
              // acts on this record.
              balance.id = AppContext.CatalogService.insertBalance(AppContext.Session, balance);
          }
          catch (Exception ex) {
              UtilI.showError(this, ex);
              return;
          }
      }
      else
      {
          try {
              // Mode 4 updates the stored record in place, using the id kept from loading.
              AppContext.CatalogService.updateBalance(AppContext.Session, balance);
          }
          catch (Exception ex) {
              UtilI.showError(this, ex);
              return;
          }
      }

      // Uso genérico del resultado de esta ventana
      this.result = balance;
      
      mode = 2;
  
      // Colocarse en modo consulta
      updateControls();  
  }
  
  

  private void closeDialog(WindowEvent e)
  {
      // The dialog is hidden, then its window resources are released.
      setVisible(false);
      dispose();
  }
  
  
  
      
    private void selectDate(ActionEvent ev)
    {
        // The picker starts from the record's current date; a null result means it was cancelled
        // and the date stays unchanged.
        VObtFecha dateDlg = new VObtFecha(this, true, balance.date);
        if (dateDlg.get() == null)
            return;

        // Colocar la fecha seleccionada
        balance.date = dateDlg.get();
        // The date goes straight into balance, so in mode 4 only cancelEdit's reload undoes it.
        this.dateField.setText("" + balance.date);

        // Focus moves on to the amount, the last value to enter.
        balanceField.requestFocus();
    }
    
    
    


// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
// Variables declaration
private javax.swing.JButton addButton;
private javax.swing.JTextField accountField;
private javax.swing.JLabel accountLabel;
private javax.swing.JLabel currencyLabel;
private javax.swing.JButton searchButton;
private javax.swing.JButton selectDateButton;
private javax.swing.JLabel dateLabel;
private javax.swing.JTextField dateField;
private javax.swing.JButton cancelButton;
private javax.swing.ButtonGroup buttonGroup;
private javax.swing.JButton saveButton;
private javax.swing.JButton selectAccountButton;
private javax.swing.JTextField balanceField;
private javax.swing.JLabel balanceLabel;
private javax.swing.JPanel buttonPanel;
private javax.swing.JButton deleteButton;
private javax.swing.JButton editButton;
private javax.swing.JPanel mainPanel;
// End of variables declaration
    // </editor-fold>
}
