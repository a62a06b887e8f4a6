/*
 * Shows accounting concepts for the chosen status, narrowed by the search text, and records the
 * one the user picks. loadConcepts fetches through AppContext.DataAccess.listConcepts on every
 * status change and calls filterTable, which rebuilds filteredConcepts and fills the table.
 * Confirming stores only the concept's id in selectedId; the full Concept is fetched on the first
 * getSelectedConcept call and then kept in selectedEntity. Agregar Nuevo puts the ConceptDialog
 * result into selectedEntity directly. If the first load fails, the dialog is disposed without
 * being shown.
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
import facturacion.ent.Concept;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ConceptSelectDialog extends JDialog implements ActionListener, ItemListener, KeyListener,
    MouseListener, WindowListener {
  
  /**
   * Cached result for getSelectedConcept, filled either by the new-concept dialog or by the first
   * lookup of selectedId; once it is set, no further fetch happens.
   */
  private Object selectedEntity;
  /**
   * Id of the confirmed row; -1 means nothing was confirmed, and getSelectedConcept then returns
   * null.
   */
  private int selectedId = -1;
  private Informe concepts = null;
  /**
   * Rows shown in the table and rebuilt by filterTable, so a table row index is an index here; it
   * stays null until the first filterTable call.
   */
  private Informe filteredConcepts = null;
  
  /** 
   * Creates new form ConceptSelectDialog
   * @param parent  Parent dialog
   * @param modal   If set modal
   */
  public ConceptSelectDialog(JDialog parent, boolean modal) {
    super(parent, modal);
    // A failed load has already shown its error; the dialog is disposed and never shown, so
    // getSelectedConcept returns null.
    if (!initialize()) {
      dispose();
      return;
    }
    UtilI.showWindow(this);
  }
  
  /** 
   * Initialize form
   * @return true if initialize succeded
   */
  private boolean initialize() {
    // The widgets are built first because the listeners and loadConcepts use them.
    buildUi();
    
    // Add listeners
    conceptTable.getSelectionModel().addListSelectionListener(new ConceptSelectionHandler(this));
    searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
    
    // Load concepts
    if (!loadConcepts())
      return false;
    
    // Runs after the load, so Aceptar starts disabled while no row is selected.
    updateButtons();
    searchField.requestFocus();
    return true;
  }
  
  /** 
   * Update button availability
   */
  final void updateButtons() {
    // Enable accept if something selected
    acceptButton.setEnabled(conceptTable.getSelectedRow() != -1);
    
    // Disable add if not permitted
    if (!Permiso.ok(436))
      newButton.setEnabled(false);
  }
  
  /** 
   * Load concepts for the selected status and filter them
   * @return true if the concepts were loaded
   */
  private boolean loadConcepts() {
    // Get active
    int status = DocumentTypes.STATUS_ACTIVE;
    // The default STATUS_ACTIVE matches the preselected Activas radio; the other two buttons are
    // tested in order.
    if (inactiveRadio.isSelected())
      status = DocumentTypes.STATUS_INACTIVE;
    else if (bothRadio.isSelected())
      status = DocumentTypes.STATUS_ALL;
    
    // Load data
    try {
      // Every call fetches the whole list for the status, since the search text is not sent;
      // filtering happens locally in filterTable.
      concepts = AppContext.DataAccess.listConcepts(
          AppContext.Session, status);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      // Returning false makes initialize fail, so the constructor disposes the dialog; on a radio
      // change the result is ignored and the previous rows stay.
      return false;
    }
    
    filterTable();
    
    return true;
  }
  
  /** 
   * Filter table content
   */
  final void filterTable() {
    // Create filtered data
    String[] columns = { "Nombre" };
    // A fresh Informe titled with the single "Nombre" column replaces the old one, so rows from an
    // earlier filter are not carried over.
    filteredConcepts = new Informe(columns);
    
    // Get filter text
    String filterText;
    try {
      // Document.getText can throw BadLocationException; the error is then shown and the method
      // returns without refilling the table.
      filterText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    String filterLower = Util.formatearMay(Util.formatearMay(filterText)); // Remove accents and lower case
    
    // For every concept
    for (int i = 0; i < concepts.size(); i++) {
      // Get name
      boolean ok = false;
      String name = "" + concepts.get(i, 0);
      // The source row's "id" extra is read for every row, before the match test, and becomes the
      // second column of any kept row.
      int id  = concepts.getExtraInt(i, "id");
      
      // Check match
      if (Util.matches(filterLower, name))
        ok = true;
      
      // If ok, add to filtered
      if (ok) {
        Vector row = new Vector();
        row.add(name);
        row.add(id);
        filteredConcepts.agregarFila(row);
      }
    }
    
    // Hide column id
    filteredConcepts.pasarAExtra(1, "Id");
    
    // Load data to table
    int[] widths = new int[1];
    widths[0] = 100;
    UtilI.fillTable(conceptTable, widths, filteredConcepts);
  }
  
  /**
   * Lays out the widgets with absolute coordinates, using flow panels for the radios and for the
   * Aceptar and Cancelar pair. This dialog listens to all of them and tells events apart by
   * source. The search field also gets an action listener so that Enter there can accept.
   */
  private void buildUi() {
    statusGroup = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    listLabel = new javax.swing.JLabel();
    searchField = new javax.swing.JTextField();
    searchLabel = new javax.swing.JLabel();
    radioContainer = new javax.swing.JPanel();
    radioPanel = new javax.swing.JPanel();
    activeRadio = new javax.swing.JRadioButton();
    inactiveRadio = new javax.swing.JRadioButton();
    bothRadio = new javax.swing.JRadioButton();
    tableScroll = new javax.swing.JScrollPane();
    conceptTable = new javax.swing.JTable();
    newButton = new javax.swing.JButton();
    buttonPanel = new javax.swing.JPanel();
    acceptButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Concepto Contable");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    
    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    
    listLabel.setText("o seleccione de la lista :");
    mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));
    
    searchField.addActionListener(this);
    searchField.addKeyListener(this);
    mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));
    
    searchLabel.setText("Busque por parte del nombre :");
    mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
    
    radioContainer.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
    
    radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));
    
    statusGroup.add(activeRadio);
    activeRadio.setSelected(true);
    activeRadio.setText("Activas");
    activeRadio.addItemListener(this);
    radioPanel.add(activeRadio);
    
    statusGroup.add(inactiveRadio);
    inactiveRadio.setText("Inactivas");
    inactiveRadio.addItemListener(this);
    radioPanel.add(inactiveRadio);
    
    statusGroup.add(bothRadio);
    bothRadio.setText("Ambos");
    bothRadio.addItemListener(this);
    radioPanel.add(bothRadio);
    
    radioContainer.add(radioPanel);
    
    mainPanel.add(radioContainer, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 360, 342, -1));
    
    // These three titles are only the initial model; filterTable later fills the table from
    // filteredConcepts.
    conceptTable.setModel(new DefaultTableModel(
      new Object [][] {
        
      },
      new String [] {
        "Código", "Descripción", "Stock"
      }
    ));
    conceptTable.addKeyListener(this);
    conceptTable.addMouseListener(this);
    tableScroll.setViewportView(conceptTable);
    
    mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 369, 279));
    
    newButton.setText("Agregar Nuevo");
    newButton.addActionListener(this);
    mainPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 396, -1, -1));
    
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    
    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    buttonPanel.add(acceptButton);
    
    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    
    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 396, 216, -1));
    
    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 405, 432));
    
    pack();
  }                      

  /**
   * Enter in the search field arrives as an action event from searchField and goes to
   * onSearchEnter.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == searchField)
      onSearchEnter(e);
    else if (e.getSource() == newButton)
      onNewClicked(e);
    else if (e.getSource() == acceptButton)
      onAcceptClicked(e);
    else if (e.getSource() == cancelButton)
      onCancelClicked(e);
  }
    
  /**
   * Each radio handler returns unless its own button is now selected, so the old button's deselect
   * event causes no load and a switch fetches once.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == activeRadio)
      onActiveSelected(e);
    else if (e.getSource() == inactiveRadio)
      onInactiveSelected(e);
    else if (e.getSource() == bothRadio)
      onBothSelected(e);
  }

  public void keyPressed(KeyEvent e) {
    if (e.getSource() == searchField)
      onSearchArrowDown(e);
    else if (e.getSource() == conceptTable)
      onTableEnter(e);
  }
                                                             
  public void keyReleased(KeyEvent e) {
  }
                                                             
  public void keyTyped(KeyEvent e) {
  }
                                      
  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == conceptTable)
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
  
  private void onTableDoubleClick(MouseEvent evt) {    
    // Check double-click
    if (evt.getClickCount() != 2)
      return;
    
    // Check can accept
    if (conceptTable.getSelectedRow() == -1)
      return;
    
    // Possibly accept
    confirmSelection();
  }
  
  /** 
   * User has confirmed the selection. Store the selected id and close
   */
  private void confirmSelection() {
    // Get current selected concept id
    int[] rows = UtilI.getSelectedRows(conceptTable);
    // A null or empty selection returns without closing; when several rows are selected, only the
    // first is used.
    if (rows == null || rows.length == 0)
      return;
    int id = filteredConcepts.getExtraInt(rows[0], "id");
    // Only the id is stored here; the Concept itself is loaded later by getSelectedConcept.
    selectedId = id;
    
    // Quit
    setVisible(false);
    dispose();
  }
  
  private void onTableEnter(KeyEvent evt) {
    // Check key code
    if (evt.getKeyCode() != KeyEvent.VK_ENTER)
      return;
    
    // Check something is selected
    if (conceptTable.getSelectedRow() == -1)
      return;
    
    // Possibly accept
    confirmSelection();
  }

  private void onBothSelected(ItemEvent evt) {
    if (!bothRadio.isSelected())
      return;
    
    // Load filterd
    loadConcepts();
    
    updateButtons();
    searchField.requestFocus();
  }

  private void onInactiveSelected(ItemEvent evt) {
    if (!inactiveRadio.isSelected())
      return;
    
    // Load filterd
    loadConcepts();
    
    updateButtons();
    searchField.requestFocus();
  }

  private void onActiveSelected(ItemEvent evt) {
    if (!activeRadio.isSelected())
      return;
    
    // Load filtered
    loadConcepts();
    
    updateButtons();
    searchField.requestFocus();
  }

  private void onSearchArrowDown(KeyEvent evt) {
    // Check key code
    if (evt.getKeyCode() != KeyEvent.VK_DOWN)
      return;
    
    // An empty list leaves both selection and focus unchanged. Example with three rows: with
    // nothing selected, row 0 is selected; with row 1 selected, the selection moves to row 2; with
    // row 2 selected, it stays where it is.
    if (filteredConcepts.size() > 0) {
      // Select first item or next item in table
      int selected = conceptTable.getSelectedRow();
      if (selected == -1)
        conceptTable.setRowSelectionInterval(0, 0);
      else
        if (selected < filteredConcepts.size() - 1)
          conceptTable.setRowSelectionInterval(selected + 1, selected + 1);
      conceptTable.requestFocus();
    }
  }

  /**
   * Example: typing until exactly one concept matches lets Enter accept it without touching the
   * table; with zero or two matches, Enter does nothing.
   */
  private void onSearchEnter(ActionEvent evt) {
    // We can acept only when only 1 show in table
    if (filteredConcepts.size() != 1)
      return;
    
    selectedId = filteredConcepts.getExtraInt(0, "id");
    
    // Quit
    setVisible(false);
    dispose();
  }
  
  private void onAcceptClicked(ActionEvent evt) {
    confirmSelection();
  }
  
  private void onCancelClicked(ActionEvent evt) {
    setVisible(false);
    dispose();
  }
  
  /** 
   * Return selected concpet
   * @return Concept selected or null
   */
  public Concept getSelectedConcept() {
    // If already retreived, return
    if (selectedEntity != null)
      return (Concept)selectedEntity;
    
    // If nothing selected, return
    if (selectedId == -1)
      return null;
    
    // Load
    try {
      // Runs at most once per successful load because the result is kept in selectedEntity; on
      // failure the error is shown, null is returned, and a later call tries again. Whatever is
      // stored in selectedEntity must be a Concept, or the casts throw ClassCastException.
      selectedEntity = AppContext.DataAccess.getConcept(
          AppContext.Session, selectedId);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return null;
    }
    
    return (Concept)selectedEntity;
  }
  
  /**
   * Closing from the window frame records nothing, the same as Cancelar.
   */
  private void onWindowClosing(WindowEvent evt) {
    setVisible(false);
    dispose();      
  }

  private void onNewClicked(ActionEvent evt) {
    // Show concept dialog to enter a new concept
    ConceptDialog conceptDlg = new ConceptDialog(this, true, -1, true);
    // The result is read right after construction; a null result leaves this dialog open for
    // another choice.
    if (conceptDlg.getResult() == null)
      return;
    // The new concept is stored as the final entity, so getSelectedConcept returns it without a
    // fetch even though selectedId stays -1.
    selectedEntity = conceptDlg.getResult();
    
    setVisible(false);
    dispose();
  }

  // Variables declaration - do not modify                     
  private javax.swing.JButton acceptButton;
  private javax.swing.JRadioButton activeRadio;
  private javax.swing.JRadioButton bothRadio;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton cancelButton;
  private javax.swing.JTable conceptTable;
  private javax.swing.JRadioButton inactiveRadio;
  private javax.swing.JLabel listLabel;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JButton newButton;
  private javax.swing.JPanel radioContainer;
  private javax.swing.JPanel radioPanel;
  private javax.swing.JLabel searchLabel;
  private javax.swing.JTextField searchField;
  private javax.swing.ButtonGroup statusGroup;
  private javax.swing.JScrollPane tableScroll;
  
}
