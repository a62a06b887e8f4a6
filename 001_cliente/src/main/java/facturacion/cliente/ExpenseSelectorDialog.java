/*
 * Dialog, modal or not as the caller asks, that lists advertising-type products filtered by status
 * (active, inactive or both) and returns the one the user picks. Changing the radio filter reloads
 * the list from the data service. Accept, Enter or a double click take the selected entry, and
 * Agregar Nuevo takes the product created in AdvertisingExpenseDialog. Each confirming path goes
 * through confirmSelection, which refetches the full product by id before closing, while cancel
 * and closing the window leave the result null for getSelected.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import reutil.Permiso;
import reutil.UtilI;

/**
 * The dialog is its own listener; the non-empty callbacks check the event source and forward to a
 * private handler.
 */
public class ExpenseSelectorDialog
  extends JDialog
  implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener, ListSelectionListener
{
  /**
   * Product picked by the user and refetched from the data service; null after cancel or close.
   * Held as Object and cast to Product2 when read.
   */
  private Object selected;
  /**
   * List contents for the current status filter.
   */
  private Vector items;
  private JButton acceptButton;
  private JButton addButton;
  private JButton cancelButton;
  private ButtonGroup filterGroup;
  private JPanel mainPanel;
  private JScrollPane scrollPane;
  private JList itemList;
  private JPanel radioPanel;
  private JPanel filterPanel;
  private JRadioButton activeRadio;
  private JRadioButton bothRadio;
  private JRadioButton inactiveRadio;

  /**
   * Construye el selector con opciones de filtrado por estado (activo/inactivo).
   * Por defecto muestra solo items activos.
   *
   * @param parent diálogo padre que contiene este selector
   * @param modal indica si el selector debe bloquear la interacción con el diálogo padre
   */
  public ExpenseSelectorDialog(JDialog parent, boolean modal)
  {
    super(parent, modal);
    this.items = new Vector();

    // Components must exist before loadItems, which reads the radio buttons and fills the list;
    // button states then follow the loaded list.
    initComponents();
    loadItems();
    updateButtonStates();

    // The dialog is shown from the constructor itself.
    UtilI.showWindow(this);
  }

  private void updateButtonStates() {
    // Accept is enabled only while a list entry is selected.
    this.acceptButton.setEnabled(this.itemList.getSelectedIndex() != -1);

    // Without permission 103 the add button is disabled, and nothing here enables it again.
    if (!Permiso.ok(103))
      this.addButton.setEnabled(false);
  }

  private void loadItems()
  {
    // Status filter taken from the radio group, active unless another button is selected.
    int targetStatus = DocumentTypes.STATUS_ACTIVE;

    if (inactiveRadio.isSelected())
      targetStatus = DocumentTypes.STATUS_INACTIVE;
    else if (bothRadio.isSelected()) {
      targetStatus = DocumentTypes.STATUS_BOTH;
    }
    try
    {
      // Lists only products of the advertising type with the chosen status.
      this.items = AppContext.DataAccess.listProducts(AppContext.Session, Product2.ADVERTISING_TYPE, targetStatus);
    }
    catch (Exception e) {
      UtilI.showError(this, e);
      // On failure the list keeps its previous contents.
      return;
    }
    this.itemList.setListData(this.items);
  }

  private void initComponents() {
    this.filterGroup = new ButtonGroup();
    this.mainPanel = new JPanel();
    this.cancelButton = new JButton();
    this.scrollPane = new JScrollPane();
    this.itemList = new JList();
    this.acceptButton = new JButton();
    this.addButton = new JButton();
    this.filterPanel = new JPanel();
    this.radioPanel = new JPanel();
    this.activeRadio = new JRadioButton();
    this.inactiveRadio = new JRadioButton();
    this.bothRadio = new JRadioButton();

    setDefaultCloseOperation(2);
    setTitle("Seleccione Gasto por Publicidad");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    // Components sit at fixed pixel positions inside a 340 by 315 panel.
    this.mainPanel.setLayout(new AbsoluteLayout());

    this.cancelButton.setText("Cancelar");
    this.cancelButton.addActionListener(this);
    this.mainPanel.add(this.cancelButton, new AbsoluteConstraints(243, 279, -1, -1));

    this.itemList.addKeyListener(this);
    this.itemList.addListSelectionListener(this);
    this.itemList.addMouseListener(this);
    this.scrollPane.setViewportView(this.itemList);

    this.mainPanel.add(this.scrollPane, new AbsoluteConstraints(18, 18, 300, 216));

    this.acceptButton.setText("Aceptar");
    this.acceptButton.addActionListener(this);
    this.mainPanel.add(this.acceptButton, new AbsoluteConstraints(162, 279, -1, -1));

    this.addButton.setText("Agregar Nuevo");
    this.addButton.addActionListener(this);
    this.mainPanel.add(this.addButton, new AbsoluteConstraints(18, 279, -1, -1));

    this.filterPanel.setLayout(new FlowLayout(2, 5, 1));

    this.radioPanel.setLayout(new FlowLayout(1, 5, 1));

    this.filterGroup.add(this.activeRadio);
    // Selected before its item listener is attached, so no reload fires during construction; the
    // constructor loads the list itself.
    this.activeRadio.setSelected(true);
    this.activeRadio.setText("Activos");
    this.activeRadio.addItemListener(this);
    this.radioPanel.add(this.activeRadio);

    this.filterGroup.add(this.inactiveRadio);
    this.inactiveRadio.setText("Inactivos");
    this.inactiveRadio.addItemListener(this);
    this.radioPanel.add(this.inactiveRadio);

    this.filterGroup.add(this.bothRadio);
    this.bothRadio.setText("Ambos");
    this.bothRadio.addItemListener(this);
    this.radioPanel.add(this.bothRadio);

    this.filterPanel.add(this.radioPanel);

    this.mainPanel.add(this.filterPanel, new AbsoluteConstraints(27, 234, 297, -1));

    getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 340, 315));

    pack();
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == this.cancelButton)
      cancel(e);
    else if (e.getSource() == this.acceptButton)
      acceptSelection(e);
    else if (e.getSource() == this.addButton)
      addNew(e);
  }

  public void itemStateChanged(ItemEvent e)
  {
    // A radio switch fires a deselect for the old button and a select for the new one; each
    // handler reloads only when its own button is selected, so one switch loads the list once.
    if (e.getSource() == this.activeRadio)
      onActiveSelected(e);
    else if (e.getSource() == this.inactiveRadio)
      onInactiveSelected(e);
    else if (e.getSource() == this.bothRadio)
      onBothSelected(e);
  }

  public void keyPressed(KeyEvent e)
  {
    if (e.getSource() == this.itemList)
      selectOnEnter(e);
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
    if (e.getSource() == this.itemList)
      selectOnDoubleClick(e);
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowClosing(WindowEvent e)
  {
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

  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getSource() == this.itemList)
      onListSelectionChanged(e);
  }

/**
* @param event ItemEvent disparado al seleccionar el radio "Ambos"
*/
   private void onBothSelected(ItemEvent event) {
      if(bothRadio.isSelected()){
         loadItems();
         updateButtonStates();
      }
   }

   /**
* @param event ItemEvent disparado al seleccionar el radio "Inactivos"
*/
   private void onInactiveSelected(ItemEvent event) {
      if(inactiveRadio.isSelected()){
         loadItems();
         updateButtonStates();
      }
   }

   /**
* @param event ItemEvent disparado al seleccionar el radio "Activos"
*/
   private void onActiveSelected(ItemEvent event) {
      if(activeRadio.isSelected()){
         loadItems();
         updateButtonStates();
      }
   }

/**
* @param event KeyEvent disparado al presionar Enter en la lista
*/
   private void selectOnEnter(KeyEvent event) {
      // Enter confirms only when an entry is selected.
      if(event.getKeyCode() == KeyEvent.VK_ENTER && itemList.getSelectedValue() != null){
         this.selected = itemList.getSelectedValue();
         confirmSelection();
      }
   }

   // Recarga el item elegido completo y cierra el diálogo.
   private void confirmSelection() {
      try{
         // Replaces the list entry with the full product fetched by id; if the fetch fails, the
         // error is shown and the dialog stays open.
         this.selected = AppContext.DataAccess.getProduct(AppContext.Session, ((Product2)this.selected).id);
      }catch(Exception ex){
         UtilI.showError(this, ex);
         return;
      }
      // Hidden and disposed; the selected field can still be read afterwards through getSelected.
      this.setVisible(false);
      this.dispose();
   }

   /**
* @param event ActionEvent disparado por "Agregar Nuevo"
*/
   private void addNew(ActionEvent event) {
      // Opens the editor for a new item; a null result means nothing was created, and this dialog
      // stays open.
      AdvertisingExpenseDialog dialog = new AdvertisingExpenseDialog(this, true, -1, -1, true);
      if(dialog.getResult() == null){
         return;
      }
      // The new product is reloaded like a picked one, with its amount and tax.
      this.selected = dialog.getResult();
      confirmSelection();
   }

   /**
* @param event ListSelectionEvent disparado al cambiar la selección en la lista
*/
   private void onListSelectionChanged(ListSelectionEvent event) {
      this.updateButtonStates();
      if(this.itemList.getSelectedIndex() != -1){
         // Scrolls the selected row into view, for example after moving with the keyboard.
         this.itemList.ensureIndexIsVisible(itemList.getSelectedIndex());
      }
   }

   /**
* @param event ActionEvent disparado al presionar el botón aceptar
*/
   private void acceptSelection(ActionEvent event) {
      if (this.itemList.getSelectedIndex() == -1) {
         return;
      }

      this.selected = this.itemList.getSelectedValue();
      confirmSelection();
   }

   /**
* @param event MouseEvent disparado al hacer doble clic en la lista
*/
   private void selectOnDoubleClick(MouseEvent event) {
      if(this.itemList.getSelectedIndex() == -1){
         return;
      }

      // Only a double click confirms; a single click just selects the entry.
      if (event.getClickCount() == 2) {
         this.selected = this.itemList.getSelectedValue();
         confirmSelection();
      }
   }

   /**
* @param event ActionEvent disparado por el botón cancelar
*/
   private void cancel(ActionEvent event) {
      // A null result tells the caller that nothing was chosen.
      this.selected = null;
      this.setVisible(false);
      this.dispose();
   }

   /**
    * Null when the dialog was cancelled or closed, or before any choice.
    */
   public Product2 getSelected() {
      return (Product2)this.selected;
   }

   /**
* @param event WindowEvent disparado al cerrar el diálogo
*/
   private void closeDialog(WindowEvent event) {
      // Closing the window counts as a cancel.
      this.selected = null;
      this.setVisible(false);
      this.dispose();
   }
}
