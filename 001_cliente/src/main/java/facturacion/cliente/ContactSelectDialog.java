/*
 * Lets the user pick a contact from all contacts, filtered by status with three radio buttons and
 * by the text in the search box, and returns it through getSelectedContact. Setup builds the
 * widgets, attaches the table selection and search listeners, loads the contacts for the selected
 * status and renders them. A radio change reloads from the data layer, while fillTable filters the
 * already loaded list without a new fetch. Picking a row, pressing Enter in the search box when
 * exactly one contact matches, or creating a new contact sets the selection and closes the dialog.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ContactSelectDialog extends JDialog implements ActionListener,ItemListener,KeyListener,MouseListener,WindowListener 
{
    /**
     * Result for getSelectedContact. It stays null unless a contact was fetched or created.
     */
    private Object selectedContact = null ;          
    /**
     * Contact2 objects from the last successful load. It starts empty, so fillTable can run before
     * any load.
     */
    private Vector contacts = new Vector() ;         
    /**
     * Rows currently shown in contactTable, with the id kept as extra "id". Row i of the table is
     * row i here.
     */
    private Informe tableModel = null ;           
    
    public ContactSelectDialog(JDialog parent, boolean modal) 
    {
        super(parent, modal);
        this.setup() ;
    }
    
    
   /**
    * createComponents must run first, because loadContacts reads the radio buttons and the
    * listeners attach to widgets it creates.
    */
   private void setup()
   {
       this.createComponents() ;
       this.contactTable.getSelectionModel().addListSelectionListener(new ContactTableSelectionListener(this)) ;
       this.searchField.getDocument().addDocumentListener(new SearchDocumentListener(this)) ;
       this.loadContacts() ;
       this.updateButtons() ;
       this.searchField.requestFocus() ;
       UtilI.showWindow(this);
   }

  
   
   
   /**
    * Package-visible so ContactTableSelectionListener can refresh Accept after each settled
    * selection change. Keeping Accept disabled with no row stops selectCurrentRow from seeing
    * index -1.
    */
   final void updateButtons()
   {
       this.acceptButton.setEnabled(this.contactTable.getSelectedRow() != -1) ;
       
       if(!Permiso.ok(2400))  this.addButton.setEnabled(false) ;	// Tiene derecho a agregar contacto ?
   }

   
  
   /**
    * Maps the selected radio button to a status filter: "Activos" gives ACTIVE (also the
    * fallback), "Inactivos" gives INACTIVE and "Ambos" gives ALL. If the fetch fails, the previous
    * contacts and table stay as they were.
    */
   private void loadContacts()
   {
       int filter = DocumentTypes.ACTIVE ;  // Activos por defecto

       if(this.inactiveRadio.isSelected()) filter = DocumentTypes.INACTIVE ;
       else if(this.bothRadio.isSelected()) filter = DocumentTypes.ALL ;
       
       try
       {
           this.contacts = AppContext.DataAccess.getContacts(AppContext.Session, filter) ;
       }

       catch(Exception ex)
       {
           UtilI.showError(this, ex) ;
           return ;
       }

       this.fillTable() ;
   }

   
  
   
   /**
    * Rebuilds tableModel from contacts on every call and keeps the contacts whose name matches the
    * normalized search text. If the text can't be read, an error is shown and the table is not
    * refilled.
    */
   final void fillTable()
   {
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
 
        /* Normaliza el texto de búsqueda, sin puntos ni guiones */
       
	text = Util.formatearMay(Util.formatear(text).replace(".", "").replace("-", "")) ;
       
       for(int i= 0 ; i < this.contacts.size() ; i++)
       {
           // Every element of contacts must be a Contact2, or the cast throws.
           facturacion.ent.Contact2 contact = (facturacion.ent.Contact2) this.contacts.get(i) ;
           
           boolean exists = false ;
           
           if(Util.matches(text, contact.name)) exists = true ;

           if(exists)
           {
               // Each row is the name followed by the id. The id at index 1 is moved to extra "id"
               // below, which leaves the single "Nombre" column visible.
               Vector row = new Vector() ;
               row.add(contact.name) ;
               row.add(contact.id) ;
               this.tableModel.agregarFila(row) ;
           }
       }
       
           // Marca la columna id
           
       this.tableModel.pasarAExtra(1, "id") ;

       String[] header = new String[]{"Nombre"} ;
       this.tableModel.setTitulosColumnas(header) ;
       
           // Anchos de columnas
       
       int[] cellSizes = new int[]{100} ;
       // The one visible column gets the full width value of 100.
       UtilI.fillTable(this.contactTable, cellSizes, this.tableModel) ;
   }

   
       
   /**
    * Builds the widgets with absolute positions. The three radio buttons share filterGroup, so
    * only one is selected at a time.
    */
   private void createComponents()
   {
       this.filterGroup = new  javax.swing.ButtonGroup() ;
       this.mainPanel = new javax.swing.JPanel() ;
       
       this.cancelButton = new javax.swing.JButton() ;
       this.acceptButton = new javax.swing.JButton() ;
       this.addButton = new javax.swing.JButton() ;
       
       this.searchField = new javax.swing.JTextField() ;
       this.searchLabel = new javax.swing.JLabel() ;
       
       this.listLabel = new javax.swing.JLabel() ;
       this.tableScroll = new javax.swing.JScrollPane() ;
       this.contactTable = new javax.swing.JTable() ;
       
       this.filterPanel = new javax.swing.JPanel() ;
       
       this.activeRadio = new javax.swing.JRadioButton() ;
       this.inactiveRadio = new javax.swing.JRadioButton() ;
       this.bothRadio = new javax.swing.JRadioButton() ;

       this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
       this.setTitle("Seleccione Contacto");
       
       this.addWindowListener(this) ;
       this.getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

       this.mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
       
       this.cancelButton.setText("Cancelar");
       this.cancelButton.addActionListener(this) ;
       this.mainPanel.add(this.cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 468, -1, -1));
       
       this.acceptButton.setText("Aceptar");
       this.acceptButton.addActionListener(this) ;
       this.mainPanel.add(this.acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 468, -1, -1));
       
       this.addButton.setText("Agregar Nuevo");
       this.addButton.addActionListener(this) ;
       this.mainPanel.add(this.addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));
        
       this.listLabel.setText("o seleccione de la lista :");
       this.mainPanel.add(this.listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));
       
       this.searchField.addActionListener(this) ;
       this.searchField.addKeyListener(this) ;
       this.mainPanel.add(this.searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));
       
       this.searchLabel.setText("Busque por parte del nombre :");
       this.mainPanel.add(this.searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
       
       this.contactTable.setModel(new javax.swing.table.DefaultTableModel( new Object [][] {},new String [] { "Nombre" }));
       this.contactTable.addKeyListener(this) ;
       this.contactTable.addMouseListener(this) ;
       
       this.tableScroll.setViewportView(this.contactTable);
       
       this.mainPanel.add(this.tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 531, 360));

       this.filterPanel.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 5, 1));

       this.filterGroup.add(this.activeRadio) ;
       // "Activos" is selected before the item listener is added, so building the dialog does not
       // trigger a load; setup does the first one.
       this.activeRadio.setSelected(true);
       this.activeRadio.setText("Activos");
       this.activeRadio.addItemListener(this) ;
       this.filterPanel.add(this.activeRadio);

       this.filterGroup.add(this.inactiveRadio) ;
       this.inactiveRadio.setText("Inactivos");
       this.inactiveRadio.addItemListener(this) ;
       this.filterPanel.add(this.inactiveRadio);

       this.filterGroup.add(this.bothRadio) ;
       this.bothRadio.setText("Ambos");
       this.bothRadio.addItemListener(this) ;
       this.filterPanel.add(this.bothRadio);

       this.mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 432, -1, -1));
       this.getContentPane().add(this.mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 567, 504));

       this.pack();
   }

   
   
   
   
   
   public void actionPerformed(java.awt.event.ActionEvent event)
   {
        if(event.getSource() == this.cancelButton)    this.onCancelClick(event) ;
        else if(event.getSource() == this.acceptButton)  this.onAcceptClick(event) ;
        else if(event.getSource() == this.addButton)     this.openNewContactDialog(event) ;
        else if(event.getSource() == this.searchField)   this.confirmSelection(event) ;
   }

   /**
    * Item events arrive both for the button turning off and for the one turning on. Each handler
    * checks isSelected, so one switch causes a single reload.
    */
   public void itemStateChanged(java.awt.event.ItemEvent event)
   {
        if(event.getSource() == this.activeRadio)       this.onActiveSelected(event) ;
        else if(event.getSource() == this.inactiveRadio)   this.onInactiveSelected(event) ;
        else if(event.getSource() == this.bothRadio)       this.onBothSelected(event) ;
   }

   /**
    * Down arrow in the search field moves into the table, and Enter on the table picks the
    * selected row.
    */
   public void keyPressed(java.awt.event.KeyEvent event)
   {
        if(event.getSource() == this.searchField)       this.moveSelectionDown(event) ;
        else if(event.getSource() == this.contactTable)    this.onTableEnterKey(event) ;
   }

   public void keyReleased(java.awt.event.KeyEvent event)
   {
   }

   public void keyTyped(java.awt.event.KeyEvent event)
   {
   }

   public void mouseClicked(java.awt.event.MouseEvent event)
   {
        if(event.getSource() == this.contactTable)      this.onTableMouseClick(event) ;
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
    
   private void onTableMouseClick(java.awt.event.MouseEvent event)
   {
        if(event.getClickCount() == 2 && this.contactTable.getSelectedRow() != -1)  this.selectCurrentRow() ;
   }
   
   private void onTableEnterKey(java.awt.event.KeyEvent event)
   {
        if(event.getKeyCode() == event.VK_ENTER && this.contactTable.getSelectedRow() != -1)  this.selectCurrentRow() ;
   }

   /**
    * Reloads for the new filter, then refreshes Accept because the table was rebuilt, and returns
    * focus to the search box.
    */
   private void onBothSelected(java.awt.event.ItemEvent event)
   {
       if(this.bothRadio.isSelected())
       {
           this.loadContacts() ;
           this.updateButtons() ;
           this.searchField.requestFocus() ;
       }
   }
   
   /**
    * Same steps as onBothSelected, for the "Inactivos" filter.
    */
   private void onInactiveSelected(java.awt.event.ItemEvent event)
   {
       if(this.inactiveRadio.isSelected())
       {
           this.loadContacts() ;
           this.updateButtons() ;
           this.searchField.requestFocus() ;
       }
   }

   /**
    * Same steps as onBothSelected, for the "Activos" filter.
    */
   private void onActiveSelected(java.awt.event.ItemEvent event)
   {
       if(this.activeRadio.isSelected())
       {
           this.loadContacts() ;
           this.updateButtons() ;
           this.searchField.requestFocus() ;
       }
   }
   
   /**
    * With no selection, Down selects row 0 if there are rows. Otherwise it moves down one row and
    * stops on the last: with 3 rows, index 2 stays at 2. Focus then moves to the table so Enter
    * can pick the row.
    */
   private void moveSelectionDown(java.awt.event.KeyEvent event)
   {
        if(event.getKeyCode() == event.VK_DOWN)
        {
            int index = this.contactTable.getSelectedRow() ;

            if(index == -1)
            {
                if(this.tableModel.size() > 0) this.contactTable.setRowSelectionInterval(0, 0) ;
            }

            else
            {
                if(index < this.tableModel.size() - 1)
                {
                    this.contactTable.setRowSelectionInterval(index + 1, index + 1) ;
                }
            }

            this.contactTable.requestFocus() ;
        }
   }
   
   
   
   
   
   /**
    * Enter in the search box: commits pending edits, then accepts only when the filter left
    * exactly one row, taking the id from row 0 whatever the table selection is. With 0 or 2 or
    * more matches, a message is shown and the dialog stays open; a fetch error also keeps it open.
    */
   private void confirmSelection(java.awt.event.ActionEvent event)
   {
       UtilI.commitEdits(this) ;
       
       if(this.tableModel.size() != 1) 
       {
           UtilI.showMessage(this, "Debe seleccionar un contacto") ;
           return ;
       }

       facturacion.ent.Contact2 contact = null ;
       
       try
       {
           contact = AppContext.DataAccess.getContact(AppContext.Session, (Integer) this.tableModel.getExtra(0, "id")) ;    
       }
       
       catch(Exception ex)
       {
           UtilI.showError(this, ex) ;  
           return ;
       }
       
       this.selectedContact = contact ;
       this.setVisible(false) ;
       this.dispose() ;
   }
   
   
   
  
   
  /**
   * Opens the contact editor for a new contact and reads its result right after construction. A
   * null result keeps this dialog open; otherwise the new contact is returned to the caller.
   */
  private void openNewContactDialog(java.awt.event.ActionEvent event)
  {
      ContactDialog contactDialog = new ContactDialog(this, true, -1 ,true) ;
      if(contactDialog.getResult() == null) return ;

        this.selectedContact = contactDialog.getResult() ;
        this.setVisible(false) ;
        this.dispose() ;
   }
   

   
  
  /**
   * Accept is enabled only while a row is selected.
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
    * Looks up the selected row's id through tableModel's extra "id" and fetches the full contact.
    * If the fetch fails, the error is shown, the dialog stays open and selectedContact is
    * unchanged.
    */
   private void selectCurrentRow()
   {
        int index = this.contactTable.getSelectedRow() ;
        int id = (Integer) this.tableModel.getExtra(index, "id") ;

        try
        {
            this.selectedContact = AppContext.DataAccess.getContact(AppContext.Session, id) ;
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
    * Closing the window leaves selectedContact null, the same as Cancel.
    */
   private void closeDialog(java.awt.event.WindowEvent event)
   {
        this.setVisible(false);
        this.dispose() ;
   }
   
   
   
   /**
    * Read by the caller once the dialog has closed.
    */
   public Object getSelectedContact() { return this.selectedContact ; }
   
   
   
   private javax.swing.JButton acceptButton ;
   private javax.swing.JButton addButton ;
   private javax.swing.JButton cancelButton ;
   private javax.swing.ButtonGroup filterGroup ;
   private javax.swing.JLabel searchLabel ;
   private javax.swing.JLabel listLabel ;
   private javax.swing.JPanel mainPanel ;
   private javax.swing.JScrollPane tableScroll ;
   private javax.swing.JPanel filterPanel ;
   
   private javax.swing.JRadioButton activeRadio ;
   private javax.swing.JRadioButton bothRadio ;
   private javax.swing.JRadioButton inactiveRadio ;
   private javax.swing.JTable contactTable ;
   private javax.swing.JTextField searchField ;
   
}
