/*
 * Shows a list of one supplier's contacts, filters it by the text in the search box and returns
 * the chosen contact through getSelectedClient. Construction runs setup, which builds the widgets,
 * attaches the selection and search listeners, loads the supplier and then its contacts into
 * sourceModel, and renders the filtered rows into tableModel and clientTable. Accept, a double
 * click or Enter on a row fetches the full contact and closes the dialog. Adding a new contact
 * returns that one instead, while Cancel or closing the window closes the dialog with no
 * selection.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Supplier2;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ClientSelectDialog3 extends JDialog implements ActionListener,KeyListener,MouseListener,WindowListener 
{
    /**
     * Result read by getSelectedClient. It stays null unless a row's contact is fetched without
     * error or a new contact is created.
     */
    private Object selectedContact = null ;
    /**
     * Rows currently shown in clientTable, rebuilt on each fillTable call, with each contact's id
     * kept as extra "id". selectCurrentRow uses the table's selected row index directly on this
     * model.
     */
    private Informe tableModel = null ;
    /**
     * Full contact list of the supplier as fetched in loadClients. fillTable filters from it
     * without going back to the data access layer.
     */
    private Informe sourceModel = null ;

    private Supplier2 owner = null ;         // Proveedor actual
    /**
     * Supplier whose contacts are listed. It is passed to the supplier lookup, the contact lookup
     * and the new-contact dialog.
     */
    private int ownerId ;
    
    public ClientSelectDialog3(JDialog parent, boolean modal, int ownerId) 
    {
        super(parent, modal) ;
        this.ownerId = ownerId ;
        this.setup() ;
    }
    
    
   /**
    * Order matters: createComponents must run before the listeners are attached, because
    * clientTable and searchField are null until then. The data is loaded before updateButtons and
    * showWindow are called.
    */
   private void setup()
   {
       this.createComponents() ;
       this.clientTable.getSelectionModel().addListSelectionListener(new ClientTableSelectionListener(this)) ;
       this.searchField.getDocument().addDocumentListener(new SearchDocumentListener(this)) ;

       // If either load fails, an error is shown and the dialog still opens, with the empty
       // initial table.
       this.loadOwner() ;

       if(!Permiso.ok(1102))  this.addButton.setEnabled(false) ;  // Tiene derecho a agregar contactos ?

       this.updateButtons() ;
       this.searchField.requestFocus() ;
       UtilI.showWindow(this);
   }

  
   
   
   /**
    * Accept is enabled only while a row is selected, so the button never calls selectCurrentRow
    * with index -1. The method is package-visible so ClientTableSelectionListener can call it.
    */
   final void updateButtons()
   {
       this.acceptButton.setEnabled(this.clientTable.getSelectedRow() != -1) ;

       if(!Permiso.ok(1102))  this.addButton.setEnabled(false) ; // Tiene derecho a agregar contactos ?
   }

  
   
   
   /**
    * Fetches the supplier record first and the contacts only after that succeeds. A failure here
    * returns before loadClients, so sourceModel stays null.
    */
   private void loadOwner()
   {
       try
       {
           this.owner = AppContext.CatalogService.getSupplier(AppContext.Session, this.ownerId) ;
       }

       catch(Exception ex)
       {
           UtilI.showError(this, ex) ;
           return ;
       }

       this.loadClients() ;
   }



   /**
    * Loads the supplier's contacts with the DocumentTypes.ALL filter, the same value
    * ContactSelectDialog uses for its "Ambos" option. It then renders them, unless the fetch
    * fails.
    */
   private void loadClients()
   {
       try
       {
          
           this.sourceModel = AppContext.DataAccess.getSupplierContacts(AppContext.Session, this.ownerId, DocumentTypes.ALL) ;   
       }

       catch(Exception ex)
       {
           UtilI.showError(this, ex) ;
           return ;
       }

       this.fillTable() ;
   }

   
   
   /**
    * Rebuilds tableModel from sourceModel on every call and keeps the rows whose name (column 0)
    * matches the normalized search text. It returns early if nothing was loaded or the text can't
    * be read. Example: with loaded rows "Ana" and "Luis" and a search that matches only "Ana",
    * tableModel gets one row and getExtra(0,"id") gives Ana's id.
    */
   final void fillTable()
   {
       if(this.sourceModel == null) return ;
       this.tableModel = new Informe() ;
       String text = "" ;
       
       try
       {
            // Rescata texto ingresado (caja de búsqueda)

           text = this.searchField.getDocument().getText(0, this.searchField.getDocument().getLength()) ;    
       }

       catch(Exception ex)
       {
           UtilI.showError(this, ex) ;
           return ;
       }
 
        /* Normaliza el texto de búsqueda */
       
	text = Util.formatearMay(Util.formatear(text)) ;
	
       
       for(int i= 0 ; i < this.sourceModel.size() ; i++)
       {
           // String concatenation turns a null cell into the text "null" instead of throwing.
           String name = "" + this.sourceModel.get(i,0);
           
           boolean exists = false ;
           
           if(Util.matches(text, name)) exists = true ;

           if(exists)
           {
               String position= "" + this.sourceModel.get(i,1);
               String observation= "" + this.sourceModel.get(i,2);
               // The id comes from sourceModel's extra "id" and must be an Integer, or the cast
               // throws.
               int id = (Integer) this.sourceModel.getExtra(i,"id");
               
               // Each kept row is laid out as id, name, position, observation. The id must be
               // first because column 0 is moved out below.
               Vector row = new Vector() ;
               row.add(id) ;
               row.add(name);
               row.add(position) ;
               row.add(observation) ;
               
               this.tableModel.agregarFila(row) ;
           }
       }
       
           // Marca la columna id
           
       this.tableModel.pasarAExtra(0, "id") ;

       // Three headers for the three columns left once the id has been moved to the extras.
       String[] header = new String[]{"Nombre","Cargo","Observación"} ;
       this.tableModel.setTitulosColumnas(header) ;
       
           // Anchos de columnas
       
       int[] cellSizes = new int[]{25,20,55} ;
       // The three widths 25, 20 and 55 add up to 100.
       UtilI.fillTable(this.clientTable, cellSizes, this.tableModel) ;
   }

   
      
   /**
    * Builds the widgets with absolute positions and registers this dialog as listener for the
    * buttons, the search field's keys and Enter, the table's keys and clicks, and window events.
    * The initial two-column table model stays only until fillTable renders data.
    */
   private void createComponents()
   {
       this.buttonGroup = new  javax.swing.ButtonGroup() ;
       this.mainPanel = new javax.swing.JPanel() ;
       
       this.addButton = new javax.swing.JButton() ;
       this.searchField = new javax.swing.JTextField() ;
       this.searchLabel = new javax.swing.JLabel() ;
       
       this.listLabel = new javax.swing.JLabel() ;
       
       this.tableScroll = new javax.swing.JScrollPane() ;
       this.clientTable = new javax.swing.JTable() ;
       
       this.buttonPanel = new javax.swing.JPanel() ;
       this.acceptButton = new javax.swing.JButton() ;
       this.cancelButton = new javax.swing.JButton() ;

       this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
       this.setTitle("Seleccione Contacto");
       this.addWindowListener(this) ;
       this.getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

       this.mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

       this.addButton.setText("Agregar Nuevo");
       this.addButton.addActionListener(this) ;
       this.mainPanel.add(this.addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 333, -1, -1));

       this.listLabel.setText("o seleccione de la lista :");
       this.mainPanel.add(this.listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

       this.searchField.addActionListener(this) ;
       this.searchField.addKeyListener(this) ;
       this.mainPanel.add(this.searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

       this.searchLabel.setText("Busque por parte del nombre :");
       this.mainPanel.add(this.searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

       this.clientTable.setModel(new javax.swing.table.DefaultTableModel( new Object [][] {},new String [] { "RUT", "Razón Social" }));
       this.clientTable.addKeyListener(this) ;
       this.clientTable.addMouseListener(this) ;

       this.tableScroll.setViewportView(this.clientTable);

       this.mainPanel.add(this.tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 504, 252));

       this.buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

       this.acceptButton.setText("Aceptar");
       this.acceptButton.addActionListener(this) ;
       this.buttonPanel.add(this.acceptButton);

       this.cancelButton.setText("Cancelar");
       this.cancelButton.addActionListener(this) ;
       this.buttonPanel.add(this.cancelButton);

       this.mainPanel.add(this.buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 333, 225, 27));
       this.getContentPane().add(this.mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 540, 369));

       this.pack();
   }

   
   
   
   
   
   /**
    * Dispatches by event source. Enter pressed in the search field also arrives here, as an action
    * event from searchField.
    */
   public void actionPerformed(java.awt.event.ActionEvent event)
   {
        if(event.getSource() == this.addButton)    this.openNewClientDialog(event) ;
        else if(event.getSource() == this.searchField)   this.onSearchEnter(event) ;
        else if(event.getSource() == this.acceptButton)  this.onAcceptClick(event) ;
        else if(event.getSource() == this.cancelButton)  this.onCancelClick(event) ;
   }

   /**
    * Down arrow in the search field moves into the table, and Enter on the table picks the
    * selected row.
    */
   public void keyPressed(java.awt.event.KeyEvent event)
   {
        if(event.getSource() == this.searchField)       this.moveSelectionDown(event) ;
        else if(event.getSource() == this.clientTable)     this.onTableEnterKey(event) ;
   }

   public void keyReleased(java.awt.event.KeyEvent event)
   {
   }

   public void keyTyped(java.awt.event.KeyEvent event)
   {
   }

   public void mouseClicked(java.awt.event.MouseEvent event)
   {
        if(event.getSource() == this.clientTable)      this.onTableMouseClick(event) ;
   }

   public void mouseEntered(java.awt.event.MouseEvent event)
   {
   }

   public void mouseExited(java.awt.event.MouseEvent event)
   {
   }

   public void mousePressed(java.awt.event.MouseEvent event)
   {
   }

   public void mouseReleased(java.awt.event.MouseEvent event)
   {
   }

   public void windowActivated(java.awt.event.WindowEvent event)
   {
   }

   public void windowClosed(java.awt.event.WindowEvent event)
   {
   }

   /**
    * Closing from the title bar goes through closeDialog, so selectedContact stays null.
    */
   public void windowClosing(java.awt.event.WindowEvent event)
   {
        if(event.getSource() == this)    this.closeDialog(event) ;
   }

   public void windowDeactivated(java.awt.event.WindowEvent event)
   {
   }

   public void windowDeiconified(java.awt.event.WindowEvent event)
   {
   }

   public void windowIconified(java.awt.event.WindowEvent event)
   {
   }

   public void windowOpened(java.awt.event.WindowEvent event)
   {
   }
    
   /**
    * Only a double click picks the row. The selection check keeps selectCurrentRow from running
    * when no row is selected.
    */
   private void onTableMouseClick(java.awt.event.MouseEvent event)
   {
        if(event.getClickCount() == 2 && this.clientTable.getSelectedRow() != -1)  this.selectCurrentRow() ;
   }
   
   private void onTableEnterKey(java.awt.event.KeyEvent event)
   {
        if(event.getKeyCode() == KeyEvent.VK_ENTER && this.clientTable.getSelectedRow() != -1)  this.selectCurrentRow() ;
   }

   /**
    * With no selection, Down selects row 0 if there are rows. Otherwise it moves down one row and
    * stops on the last: with 3 rows, index 2 stays at 2 because 2 < 2 is false. Focus then moves
    * to the table, so Enter goes to onTableEnterKey.
    */
   private void moveSelectionDown(java.awt.event.KeyEvent event)
   {
        if(event.getKeyCode() == KeyEvent.VK_DOWN)
        {
            int index = this.clientTable.getSelectedRow() ;

            if(index == -1)
            {
                if(this.tableModel != null && this.tableModel.size() > 0) this.clientTable.setRowSelectionInterval(0, 0) ;
            }

            else
            {
                if(index < this.tableModel.size() - 1)
                {
                    this.clientTable.setRowSelectionInterval(index + 1, index + 1) ;
                }
            }

            this.clientTable.requestFocus() ;
        }
   }

   private void onSearchEnter(java.awt.event.ActionEvent event)
   {
   }

  
   /**
    * Opens the new-contact dialog for this supplier and reads its result right after construction.
    * A null result keeps this dialog open; otherwise the new contact becomes the selection and
    * this dialog closes.
    */
   private void openNewClientDialog(java.awt.event.ActionEvent event)
   {
      SupplierContactDialog supplierDialog = new SupplierContactDialog(this, true, this.ownerId ,  -1, true) ;
      if(supplierDialog.getResult() == null) return ;

        this.selectedContact = supplierDialog.getResult() ;
        
	this.setVisible(false) ;
        this.dispose() ;
   }

   
   
   
   /**
    * Relies on updateButtons keeping Accept disabled while no row is selected.
    */
   private void onAcceptClick(java.awt.event.ActionEvent event)
   {
        this.selectCurrentRow() ;
   }

   
      private void onCancelClick(java.awt.event.ActionEvent event)
   {
        this.setVisible(false);
        this.dispose() ;
   }

   
   
     /**
      * Maps the selected row to its id through tableModel's extra "id", fetches the full contact
      * and closes. If the fetch fails, the error is shown, selectedContact keeps its value and the
      * dialog stays open for another try or Cancel.
      */
     private void selectCurrentRow()
   {
        int index = this.clientTable.getSelectedRow() ;
        int id = (Integer) this.tableModel.getExtra(index, "id") ;
                try
        {
            this.selectedContact = AppContext.DataAccess.getSupplierContact(AppContext.Session, id) ;
        }

        catch(Exception ex)
        {
            UtilI.showError(this, ex) ;
            return ;
        }

        this.setVisible(false);
        this.dispose() ;
   }

   
   
   /**
    * Read by the caller after the dialog closes. It returns null after Cancel or closing the
    * window.
    */
   public Object getSelectedClient() { return this.selectedContact ; }
   
   
   /**
    * Same exit as Cancel, so no selection is set.
    */
   private void closeDialog(java.awt.event.WindowEvent event)
   {
        this.setVisible(false);
        this.dispose() ;
   }
   
   private javax.swing.JButton acceptButton ;
   private javax.swing.JButton addButton ;
   private javax.swing.JButton cancelButton ;
   private javax.swing.ButtonGroup buttonGroup ;
   private javax.swing.JLabel searchLabel ;
   private javax.swing.JLabel listLabel ;
   private javax.swing.JPanel mainPanel ;
   private javax.swing.JPanel buttonPanel ;
   private javax.swing.JScrollPane tableScroll ;
   /**
    * Rows of this table line up by index with tableModel rows.
    */
   private javax.swing.JTable clientTable ;
   private javax.swing.JTextField searchField ;
   
}
