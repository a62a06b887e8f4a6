/*
 * Shows a list of entries loaded through AppContext.DataAccess.listSurchargeConcepts and returns
 * the one the user picks. The list is narrowed by an active, inactive or both radio choice and by
 * the text in the search field. loadClients fetches the list for the chosen status and hands off
 * to filterTable, which rebuilds filteredClients from the cached clients and fills the table. The
 * fields lastStatus and lastSearchText decide whether a change needs a new fetch or only a new
 * filter. Double-click, Enter on the table or Aceptar go through confirmSelection, which loads the
 * full object by its hidden Id and closes the dialog; Agregar Nuevo takes a SurchargeConceptDialog
 * result instead.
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

import javax.swing.JDialog;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ClientSelectDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener,
    MouseListener, WindowListener {
  
  /**
   * Result read through getSelectedObject; it stays null when the dialog is cancelled or closed,
   * or when the new-entry dialog gives back null.
   */
  private Object selectedObject;
  /**
   * Full list from the last fetch; filterTable reads its rows, so it must be loaded before any
   * filtering.
   */
  private Informe clients = null;
  /**
   * Rows currently shown in the table, in table order, so a table row index is also an index here;
   * it starts empty so the arrow-key handler sees size 0 before the first fill.
   */
  private Informe filteredClients = new Informe();
  /**
   * Status of the last successful fetch, compared by loadClients to decide whether the cached list
   * can be reused; -1 means no usable fetch is cached.
   */
  private int lastStatus = -1;
  /**
   * Search text at the time of that fetch; a later text that still contains it is served by
   * filtering the cached rows alone.
   */
  private String lastSearchText = "";
  
  /** Creates new form ClientSelectDialog2 */
  public ClientSelectDialog2(JDialog parent, boolean modal) {
    super(parent, modal);
    initialize();
  }
  
  private void initialize() {
    // The widgets must exist before listeners are attached and before loadClients reads the radio
    // buttons and search field.
    buildUi();
    
    // Add listeners
    clientTable.getSelectionModel().addListSelectionListener(new ClientSelectionHandler(this));
    searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
    
    // Load data
    loadClients();
    
    // Runs after loading, so Aceptar starts disabled while no row is selected and the permission
    // check is applied from the start.
    updateButtons();
    searchField.requestFocus();
    
    // Set window position
    UtilI.showWindow(this);
  }
  
  /**
   * Called after every selection change through ClientSelectionHandler and after each radio
   * change. Agregar Nuevo is only ever disabled here and never re-enabled, so a refused permission
   * lasts for the dialog's life.
   */
  final void updateButtons() {
    // Enable accept if something selected
    acceptButton.setEnabled(clientTable.getSelectedRow() != -1);
    
    // Disable add new if not permitted
    if (!Permiso.ok(440))
      newButton.setEnabled(false);
  }
  
  /**
   * Chooses between a new fetch and a re-filter of the cached list. Example: after a fetch with
   * status active and text "ab", typing "abc" keeps the status and "abc" contains "ab", so only
   * filterTable runs; deleting back to "a" fails the containment test and triggers a fetch. The
   * method is not private, so other classes in this package can call it.
   */
  final void loadClients() {
    // Get active status
    int status = DocumentTypes.STATUS_ACTIVE;
    // activeRadio needs no test because it is the default; the other two buttons are checked in
    // order.
    if (inactiveRadio.isSelected())
      status = DocumentTypes.STATUS_INACTIVE;
    else if (bothRadio.isSelected())
      status = DocumentTypes.STATUS_ALL;
    
    String filterText;
    try {
      // Document.getText can throw BadLocationException; the error is then shown and the table and
      // cache stay as they were.
      filterText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    
    // If status is the same and current filter contains last filter, no new data
    // to retrieve, simply filter
    if (lastStatus == status && filterText.indexOf(lastSearchText) != -1) {
      // Filter data
      filterTable();
      return;
    }
    
    // Load data
    try {
      // The call takes only the session and status, so it always returns the whole list for that
      // status; the text filter is applied locally in filterTable.
      clients = AppContext.DataAccess.listSurchargeConcepts(
          AppContext.Session, status);
    } catch (Exception ex) {
      // On a failed fetch the cache fields keep their old values, so the next change is compared
      // against the previous successful fetch.
      UtilI.showError(this, ex);
      return;
    }
    
    // A null list hides the table and its label, and lastStatus is reset so the next call does not
    // compare against a status whose data is gone.
    if (clients == null) {
      tableScroll.setVisible(false);
      listLabel.setVisible(false);
      lastStatus = -1;
      return;
    }
    
    tableScroll.setVisible(true);
    listLabel.setVisible(true);
    
    // The cache markers are updated only after a successful, non-null fetch.
    lastStatus = status;
    lastSearchText = filterText;
    
    // Filter data
    filterTable();
  }
  
  /**
   * Rebuilds filteredClients from scratch on every call, keeping each row of clients whose first
   * column passes Util.matches against the normalized search text, then refills the table.
   */
  private void filterTable() {
    // Create filtered data
    filteredClients = new Informe();
    
    // Filter data
    String filterText;
    try {
      filterText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    String filterLower = Util.formatearMay(Util.formatearMay(filterText));
    
    // For every row
    for (int i = 0; i < clients.size(); i++) {
      // Get name
      String name = "" + clients.get(i, 0);
      
      // If matches filter
      boolean ok = false;
      if (Util.matches(filterLower, name))
        ok = true;
      
      // If ok, add to filtered
      if (ok) {
        Vector row = new Vector();
        row.add(clients.get(i, 0));
        // The id is appended as a second column so that pasarAExtra can move it into the "Id"
        // extra read by confirmSelection, keeping it out of the visible columns.
        row.add(clients.getExtra(i, "Id"));
        filteredClients.agregarFila(row);
      }
    }
    
    // Hide table id
    filteredClients.pasarAExtra(1, "Id");
    String[] columns = { "Nombre" };
    filteredClients.setTitulosColumnas(columns);
    
    // Add to table
    int[] widths = new int[1];
    // One width is enough because only the "Nombre" column stays visible once the id is moved out.
    widths[0] = 100;
    UtilI.fillTable(clientTable, widths, filteredClients);
  }
  
  // This method is called from within the constructor to
  // initialize the form.
  private void buildUi() {
    // Lays out the widgets with absolute coordinates and registers this dialog as listener on the
    // buttons, radios, search field and table; the handlers below tell events apart by their
    // source.
    statusGroup = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    acceptButton = new javax.swing.JButton();
    newButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    searchLabel = new javax.swing.JLabel();
    searchField = new javax.swing.JTextField();
    listLabel = new javax.swing.JLabel();
    tableScroll = new javax.swing.JScrollPane();
    clientTable = new javax.swing.JTable();
    radioPanel = new javax.swing.JPanel();
    activeRadio = new javax.swing.JRadioButton();
    inactiveRadio = new javax.swing.JRadioButton();
    bothRadio = new javax.swing.JRadioButton();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Concepto");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    
    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    
    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 468, -1, -1));
    
    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 468, -1, -1));
    
    newButton.setText("Agregar Nuevo");
    newButton.addActionListener(this);
    mainPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));
    
    listLabel.setText("o seleccione de la lista :");
    mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));
    
    searchField.addKeyListener(this);
    mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));
    
    searchLabel.setText("Busque por parte del nombre :");
    mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
    
    // These two titles are only the initial model; filterTable later fills the table from the
    // single-column filteredClients.
    clientTable.setModel(new DefaultTableModel(
      new Object [][] {
        
      },
      new String [] {
        "RUT", "Razón Social"
      }
    ));
    clientTable.addKeyListener(this);
    clientTable.addMouseListener(this);
    tableScroll.setViewportView(clientTable);
    
    mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 558, 360));
    
    radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));
    
    statusGroup.add(activeRadio);
    // Activos is preselected, so the first loadClients uses STATUS_ACTIVE.
    activeRadio.setSelected(true);
    activeRadio.setText("Activos");
    activeRadio.addItemListener(this);
    radioPanel.add(activeRadio);
    
    statusGroup.add(inactiveRadio);
    inactiveRadio.setText("Inactivos");
    inactiveRadio.addItemListener(this);
    radioPanel.add(inactiveRadio);
    
    statusGroup.add(bothRadio);
    bothRadio.setText("Ambos");
    bothRadio.addItemListener(this);
    radioPanel.add(bothRadio);
    
    mainPanel.add(radioPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 432, -1, -1));
    
    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 594, 504));
    
    pack();
  }                      

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == cancelButton)
      onCancelClicked(e);
    else if (e.getSource() == acceptButton)
      onAcceptClicked(e);
    else if (e.getSource() == newButton)
      onNewClicked(e);
  }
    
  /**
   * A radio switch fires a deselect event for the old button and a select event for the new one;
   * each handler returns unless its own button is now selected, so one switch causes one load.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == activeRadio)
      onActiveSelected(e);
    else if (e.getSource() == inactiveRadio)
      onInactiveSelected(e);
    else if (e.getSource() == bothRadio)
      onBothSelected(e);
  }

  /**
   * Down in the search field moves into the table, and Enter in the table confirms; only
   * keyPressed is used, so the other key methods stay empty.
   */
  public void keyPressed(KeyEvent e) {
    if (e.getSource() == searchField)
      onSearchArrowDown(e);
    else if (e.getSource() == clientTable)
      onTableEnter(e);
  }
                                                             
  public void keyReleased(KeyEvent e) {
  }
                                                             
  public void keyTyped(KeyEvent e) {
  }
                                      
  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == clientTable)
      onTableDoubleClick(e);
  }
                                                
  public void mouseEntered(MouseEvent e) {
  }
                                                
  public void mouseExited(MouseEvent e) {
  }
                                               
  public void mousePressed(MouseEvent e) {
  }
                                                
  public void mouseReleased(MouseEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
    if (e.getSource() == this)
      onWindowClosing(e);
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }  
  
  /**
   * A single click only changes the selection; a click count of exactly 2 on a selected row
   * confirms.
   */
  private void onTableDoubleClick(MouseEvent evt) {
    // Check double-click
    if (evt.getClickCount() != 2)
      return;
    
    // Check can accept
    if (clientTable.getSelectedRow() == -1)
      return;
    
    // Possibly accept
    confirmSelection();
  }
  
  private void onTableEnter(KeyEvent evt) {
    // Check key code
    if (evt.getKeyCode() != KeyEvent.VK_ENTER)
      return;
    
    // Check something is selected
    if (clientTable.getSelectedRow() == -1)
      return;
    
    // Possibly accept
    confirmSelection();
  }

  private void onActiveSelected(ItemEvent evt) {
    if (!activeRadio.isSelected())
      return;
    
    // Load filterd
    loadClients();
    
    // Focus goes back to the search field so the user can keep typing after changing the status.
    updateButtons();
    searchField.requestFocus();
  }

  private void onInactiveSelected(ItemEvent evt) {
    if (!inactiveRadio.isSelected())
      return;
    
    // Load filterd
    loadClients();
    
    updateButtons();
    searchField.requestFocus();
  }

  private void onBothSelected(ItemEvent evt) {
    if (!bothRadio.isSelected())
      return;
    
    // Load filterd
    loadClients();
    
    updateButtons();
    searchField.requestFocus();
  }

  /**
   * Example with three rows: with nothing selected, row 0 is selected; with row 1 selected, the
   * selection moves to row 2; with row 2 selected, it stays, since the selection does not wrap.
   * Focus moves to the table even when it is empty.
   */
  private void onSearchArrowDown(KeyEvent evt) {
    // Check key stroke is arrow down
    if (evt.getKeyCode() != KeyEvent.VK_DOWN)
      return;
    
    // Select first item or next item in table
    int selected = clientTable.getSelectedRow();
    if (selected == -1) {
      if (filteredClients.size() > 0)
        clientTable.setRowSelectionInterval(0, 0);
    } else {
      if (selected < filteredClients.size() - 1)
        clientTable.setRowSelectionInterval(selected + 1, selected + 1);
    }
    clientTable.requestFocus();
  }

  private void onNewClicked(java.awt.event.ActionEvent evt) {
    // Show dialog to enter a new entry
    SurchargeConceptDialog surchargeDialog = new SurchargeConceptDialog(this, true, -1, true);
    // The result is read right after construction; a null result leaves this dialog open for
    // another choice.
    if (surchargeDialog.getResult() == null)
      return;
    // The new entry becomes the result directly, without the fetch that confirmSelection performs.
    selectedObject = surchargeDialog.getResult();
    
    setVisible(false);
    dispose();      
  }
  
  private void onAcceptClicked(ActionEvent evt) {
    confirmSelection();
  }
  
  private void onCancelClicked(ActionEvent evt) {
    // Nothing selected
    setVisible(false);
    dispose();
  }
  
  /**
   * Loads the full object for the selected row by its "Id" extra and closes the dialog. Callers
   * check for a selected row first, and Aceptar reaches here only while updateButtons keeps it
   * enabled. If the fetch throws, the error is shown and the dialog stays open with selectedObject
   * unchanged.
   */
  private void confirmSelection() {
    int selected = clientTable.getSelectedRow();
    int id = filteredClients.getExtraInt(selected, "Id");
    
    // Execute query to load Object
    try {
      selectedObject = AppContext.DataAccess.getSurchargeConcept(
          AppContext.Session, id);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    
    setVisible(false);
    dispose();
  }
  
  /** 
   * Return selected object
   * @return Object selected
   */
  public Object getSelectedObject() {
    // Null unless a selection was confirmed or a new entry was created.
    return selectedObject;
  }
  
  /**
   * Closing from the window frame leaves selectedObject as it was, the same as Cancelar.
   */
  private void onWindowClosing(WindowEvent evt) {
    // Nothing selected
    setVisible(false);
    dispose();
  }
  
  // Variables declaration - do not modify                     
  private javax.swing.JButton acceptButton;
  private javax.swing.JRadioButton activeRadio;
  private javax.swing.JRadioButton bothRadio;
  private javax.swing.JButton cancelButton;
  private javax.swing.JTable clientTable;
  private javax.swing.JRadioButton inactiveRadio;
  private javax.swing.JLabel listLabel;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JButton newButton;
  private javax.swing.JPanel radioPanel;
  private javax.swing.JLabel searchLabel;
  private javax.swing.JTextField searchField;
  private javax.swing.ButtonGroup statusGroup;
  private javax.swing.JScrollPane tableScroll;
  
}
