/*
 * Modal chooser for an in-progress work order. initialize builds the table, wires
 * OrdenSelectionListener so Aceptar follows the selection, loads the open orders from the catalog
 * service and then shows the window. The orders are copied into tablaDatos, whose row positions
 * match the table's. Picking a row with Aceptar, Enter or a double-click fetches that order by its
 * number, stores it in result and disposes the dialog, while a failed lookup shows the error and
 * keeps the dialog open.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import reutil.Informe;
import reutil.UtilI;

/**
 * Picker for open work orders with no filtering. The result is the record returned by
 * getWorkOrder, or null if the dialog was cancelled or closed.
 */
public class OrdenSelectDialog extends JDialog implements
    ActionListener, KeyListener, MouseListener, WindowListener {

  /**
   * Set only after getWorkOrder returns, just before the dialog is disposed.
   */
  private Object result ;
  /**
   * Rows shown in the table, indexed the same way; column 1 holds the order number.
   */
  private Informe tablaDatos = null ;
  /**
   * Open orders as returned by the service; null if loading failed.
   */
  private Informe ordenes = null ;

  /** Creates a new instance of OrdenSelectDialog */
  
  public OrdenSelectDialog(JDialog parentDialog,
      boolean modal) {
    super(parentDialog, modal);
    initialize();
  }
  /**
   * updateButtons runs after loading so Aceptar starts disabled with no row selected.
   */
  private void initialize(){
    buildComponents();
    table.getSelectionModel().addListSelectionListener
        (new OrdenSelectionListener(this));
    loadOrdenes();
    updateButtons();
    UtilI.showWindow(this);
  }
  /**
   * Aceptar is usable only while a table row is selected; there is no permission check here.
   */
  final void updateButtons(){
    acceptButton.setEnabled(
        table.getSelectedRow() != -1);
  }
  /**
   * On a service error fillTable is skipped, ordenes stays null and the table keeps its
   * placeholder model.
   */
  private void loadOrdenes(){
    try{
      ordenes = AppContext.CatalogService.listOpenWorkOrders(
          AppContext.Session);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }  
    fillTable();
  }
  /**
   * Only reached after a successful load, so ordenes is non-null here; column titles go into the
   * Informe constructor.
   */
  private void fillTable(){
    String []columns = new String [] {
    	  "Fecha", "Número", "Proyecto", "Descripción"
      };
    tablaDatos = new Informe(columns);
    // Copies the first four columns of every order in order, so row i of the table is order i.
    for (int i=0 ; i<ordenes.size() ; i++){
      boolean addRow = false ;
    	addRow = true;
      if (!addRow)
        continue ;
      Vector row = new Vector();
  	row.add(ordenes.get(i, 0));
      row.add(ordenes.get(i, 1));
      row.add(ordenes.get(i, 2));
      row.add(ordenes.get(i, 3));
      tablaDatos.agregarFila(row);
    }
    
    int []anchos = new int []{
    		12, 12, 38, 38 };
    
    UtilI.fillTable(
    	      table, anchos, tablaDatos);
  }
  /**
   * The table gets a placeholder model that fillTable later replaces.
   */
  private void buildComponents(){
    buttonGroup = new javax.swing.ButtonGroup();
    buttonPanel = new javax.swing.JPanel();
    cancelButton = new javax.swing.JButton();
    acceptButton = new javax.swing.JButton();
    scrollPane = new javax.swing.JScrollPane();
    table = new javax.swing.JTable();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Orden de Trabajo en Curso");
    addWindowListener(this);

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    buttonPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 360, -1, -1));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    buttonPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 360, -1, -1));

    // Placeholder model. fillTable replaces it through UtilI.fillTable.
    table.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {
        "Código", "Descripción", "Stock"
      }
    ));
    table.addKeyListener(this);
    table.addMouseListener(this);

    scrollPane.setViewportView(table);

    buttonPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 576, 333));

    getContentPane().add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 612, 405));

    pack();
  }

  /**
   * Dispatches the two buttons by event source.
   */
  public void actionPerformed(ActionEvent evt){
    if (evt.getSource() == cancelButton)
      handleCancel(evt);
    else if (evt.getSource() == acceptButton)
      handleAccept(evt);
  }

  /**
   * Only Enter in the table is acted on; other keys keep their default behaviour.
   */
  public void keyPressed(KeyEvent evt){
    if (evt.getSource() == table)
      handleEnterKey(evt);
  }

  public void keyReleased(KeyEvent evt){
  }

  public void keyTyped(KeyEvent evt){
  }

  public void mouseClicked(MouseEvent evt){
    if (evt.getSource() == table)
      handleMouseClick(evt);
  }

  public void mouseEntered(MouseEvent evt){
  }

  public void mouseExited(MouseEvent evt){
  }

  public void mousePressed(MouseEvent evt){
  }

  public void mouseReleased(MouseEvent evt){
  }

  public void windowActivated(WindowEvent evt){
  }

  public void windowClosed(WindowEvent evt){
  }

  public void windowClosing(WindowEvent evt){
    if (evt.getSource() == this)
      handleClose(evt);
  }

  public void windowDeactivated(WindowEvent evt){
  }

  public void windowDeiconified(WindowEvent evt){
  }

  public void windowIconified(WindowEvent evt){
  }

  public void windowOpened(WindowEvent evt){
  }
  
  /**
   * A single click only selects; a double-click on a selected row accepts it.
   */
  private void handleMouseClick(MouseEvent evt){
    if (evt.getClickCount() != 2)
      return ;
    if (table.getSelectedRow() == -1)
      return ;
    acceptSelected();      
  }
  /**
   * Column 1 must hold an Integer, or the cast throws; for a selected row whose number is 57, this
   * calls getWorkOrder(Session, 57L). Callers ensure a row is selected.
   */
  private void acceptSelected(){
	    int row = table.getSelectedRow();
	    int number = ((Integer)(tablaDatos.get(row, 1))).intValue();
	    try{
	      result = AppContext.CatalogService.
	          getWorkOrder(AppContext.Session, (long) number);
	    }catch(Exception e){
	      UtilI.showError(this, e);
	      return ;
	    }    
	    setVisible(false);
	    dispose();
	  }
  private void handleEnterKey(KeyEvent evt){
    if (evt.getKeyCode() != KeyEvent.VK_ENTER)
      return ;
    if (table.getSelectedRow() == -1)
      return ;
    acceptSelected();      
  }
  
  private void handleAccept(ActionEvent evt){
    acceptSelected();
  }
  private void handleCancel(ActionEvent evt){
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Whatever getWorkOrder returned for the accepted row.
   */
  public Object getResult(){
    return result;
  }

  /**
   * Reached from windowClosing and leaves result as it was.
   */
  private void handleClose(WindowEvent evt){
    setVisible(false);
    dispose();
  }

  private javax.swing.JButton acceptButton;
  private javax.swing.JButton cancelButton;
  private javax.swing.ButtonGroup buttonGroup;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JScrollPane scrollPane;
  private javax.swing.JTable table;
}
