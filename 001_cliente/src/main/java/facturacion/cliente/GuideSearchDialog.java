/*
 * Modal picker for an internal guide: it loads the guide list once from the catalog service, shows
 * the rows that match the search text, and keeps the chosen guide in result for getResult.
 * initialize builds the widgets, wires the selection listener, fills the table and only then shows
 * the window, so the data is in place when the dialog appears. A guide can be picked by typing its
 * number and pressing Enter, by choosing a table row with Aceptar, Enter or a double-click, or by
 * creating one through InternalGuideDialog. Each successful pick hides and disposes the dialog,
 * and result stays null unless a pick succeeded.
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
import facturacion.ent.GuideRecord;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class GuideSearchDialog extends JDialog implements
    ActionListener, KeyListener, MouseListener, WindowListener {

  /**
   * Set only by a successful pick, right before the dialog is disposed; a failed lookup leaves it
   * untouched.
   */
  private Object result ;
  /**
   * Filtered rows currently shown; its row indexes are the table's row indexes, which
   * acceptSelected and handleArrowDown rely on.
   */
  private Informe tablaDatos = null ;
  /**
   * Full guide list from the service, with columns number, date, work name and client name; stays
   * null if loading failed.
   */
  private Informe guias = null ;

  /** Creates a new instance of GuideSearchDialog */
  
  public GuideSearchDialog(JDialog parentDialog,
      boolean modal) {
    super(parentDialog, modal);
    initialize();
  }
  /**
   * Listeners are wired before loading so selection changes made while filling are seen, and
   * updateButtons runs after loading so Aceptar starts disabled with nothing selected.
   */
  private void initialize(){
    buildComponents();
    table.getSelectionModel().addListSelectionListener
        (new SeleccionGuiaListener2(this));
    searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
    loadGuias();
    updateButtons();
    searchField.requestFocus();
    UtilI.showWindow(this);
  }
  /**
   * Runs at startup and on every settled selection change; newButton is only ever disabled here,
   * never re-enabled, so a denied permission keeps it off for the dialog's life.
   */
  final void updateButtons(){
    acceptButton.setEnabled(
        table.getSelectedRow() != -1);
    // creating a new guide requires permission 740
    if (!Permiso.ok(740))
      newButton.setEnabled(false);
  }
  private void loadGuias(){
    fetchGuias();
  }
  /**
   * On a service error the message is shown and guias stays null, so fillTable is skipped and the
   * table keeps its placeholder model.
   */
  private void fetchGuias(){
    try{
      guias = AppContext.CatalogService.listInternalGuides(
          AppContext.Session);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }
    fillTable();
  }
  /**
   * Rebuilds tablaDatos from scratch on every call using the current search text; it does nothing
   * until guias has been loaded.
   */
  final void fillTable(){
    if (guias == null)
      return ;
    tablaDatos = new Informe();
    String filter ;
    try{
      filter = searchField.getDocument()
          .getText(0, searchField.getDocument()
          .getLength());
    }catch(Exception ignored){
      UtilI.showError(this, ignored);
      return ;
    }
    // The normalised upper-case text is used for all three tests, including the number prefix
    // test.
    String compare = Util.formatearMay(
      Util.formatear(filter));
    int number ;
    String workName ;
    String clientName ;
    // keep the rows whose client name, work name or number match the filter
    for (int i=0 ; i<guias.size() ; i++){
      number = guias.getInt(i, 0) ;
      workName = "" + guias.get(i, 2);
      clientName = "" + guias.get(i, 3);
      boolean addRow = false ;
      if (Util.matches(compare, clientName))
        addRow = true ;
      else if (Util.matches(compare, workName))
        addRow = true ;
      else if (("" + number).startsWith(compare))
        addRow = true ;
      if (!addRow)
        continue ;
      Vector row = new Vector();
      row.add(number);
      row.add(guias.get(i, 1));
      row.add(workName);
      row.add(clientName);
      tablaDatos.agregarFila(row);
    }
    tablaDatos.setTitulosColumnas(new String []{
      "N° Guía", "Fecha emisión", "Nombre Trabajo",
      "Nombre Cliente" });
    int []anchos = new int []{
      12, 13, 25, 50 };
    UtilI.fillTable(
      table, anchos, tablaDatos);
  }
  private void buildComponents(){
    buttonGroup = new javax.swing.ButtonGroup();
    inputPanel = new javax.swing.JPanel();
    newButton = new javax.swing.JButton();
    listLabel = new javax.swing.JLabel();
    searchField = new javax.swing.JTextField();
    titleLabel = new javax.swing.JLabel();
    scrollPane = new javax.swing.JScrollPane();
    table = new javax.swing.JTable();
    buttonPanel = new javax.swing.JPanel();
    acceptButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Guía Interna");
    addWindowListener(this);

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    inputPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    newButton.setText("Agregar Nueva");
    newButton.addActionListener(this);

    inputPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 333, -1, -1));

    listLabel.setText("o seleccione de la lista :");
    inputPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

    // Enter in the search field triggers a direct lookup by number, and the key listener handles
    // the Down arrow.
    searchField.addActionListener(this);
    searchField.addKeyListener(this);

    inputPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

    titleLabel.setText("Indique Número, o Busque por Nombre Trabajo/Nombre del Cliente:");
    inputPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    // Placeholder model. fillTable replaces it through UtilI.fillTable.
    table.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {
        "RUT", "Razón Social"
      }
    ));
    table.addKeyListener(this);
    table.addMouseListener(this);

    scrollPane.setViewportView(table);

    inputPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 540, 252));

    buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    buttonPanel.add(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    inputPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 333, 207, 27));

    getContentPane().add(inputPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 576, 369));

    pack();
  }

  /**
   * Dispatches by event source to one handler per button or field.
   */
  public void actionPerformed(ActionEvent evt){
    if (evt.getSource() == newButton)
      handleNewGuia(evt);
    else if (evt.getSource() == searchField)
      handleSearchEnter(evt);
    else if (evt.getSource() == acceptButton)
      handleAccept(evt);
    else if (evt.getSource() == cancelButton)
      handleCancel(evt);
  }

  /**
   * Only Down is handled in the search field and only Enter in the table; other keys keep their
   * default behaviour.
   */
  public void keyPressed(KeyEvent evt){
    if (evt.getSource() == searchField)
      handleArrowDown(evt);
    else if (evt.getSource() == table)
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
   * A single click only changes the selection; a double-click on a selected row accepts it.
   */
  private void handleMouseClick(MouseEvent evt){
    if (evt.getClickCount() != 2)
      return ;
    if (table.getSelectedRow() == -1)
      return ;
    acceptSelected();      
  }
  private void handleEnterKey(KeyEvent evt){
    if (evt.getKeyCode() != KeyEvent.VK_ENTER)
      return ;
    if (table.getSelectedRow() == -1)
      return ;
    acceptSelected();      
  }
  // moves the selection from the search field down into the table
  private void handleArrowDown(KeyEvent evt){
    if (evt.getKeyCode() != KeyEvent.VK_DOWN)
      return ;
    // With three rows and no selection, Down selects row 0; on row 1 it moves to row 2; on row 2,
    // the last one, the selection stays put, and focus moves to the table in every case.
    int row = table.getSelectedRow();
    if (row == -1){
      if (tablaDatos != null && tablaDatos.size() > 0)
        table.setRowSelectionInterval(0, 0);
    }else if (row < tablaDatos.size() - 1)
      table.setRowSelectionInterval(row + 1, row + 1);    
    table.requestFocus();
  }
  /**
   * Looks the typed number up directly through the service without consulting the table, so it
   * ignores the current filter; non-numeric text only warns and the dialog stays open.
   */
  private void handleSearchEnter(ActionEvent evt){
    if (!Validador.esInt(searchField.getText(), 1)){
      UtilI.showWarning(this,
          "Indique correcto Número");
      return ;
    }
    int number = Integer.parseInt(
      searchField.getText());
    GuideRecord guide ;
    try{
      guide = AppContext.CatalogService.findInternalGuide(
          AppContext.Session, number);
    }catch(Exception e){
      UtilI.showError(this, e);
      return ;
    }
    // An unknown number reports the message and keeps the dialog open for another try.
    if (guide == null){
      UtilI.showMessage(this, 
          "No hay Guía Interna N°" + number);
      return ;
    }
    result = guide;
    setVisible(false);
    dispose();
  }
  /**
   * Opens the creation dialog modally for a new guide; if it yields no result this dialog stays
   * open, otherwise that result becomes this dialog's result.
   */
  private void handleNewGuia(ActionEvent evt){
    InternalGuideDialog diag = new InternalGuideDialog(
        this, true, -1, true);
    if (diag.getResult() == null)
      return ;
    result = diag.getResult();
    setVisible(false);
    dispose();
    
  }
  private void handleAccept(ActionEvent evt){
    acceptSelected();
  }
  private void handleCancel(ActionEvent evt){
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Has no selection check of its own: mouse and Enter callers check first, and Aceptar is enabled
   * only while a row is selected. The guide is fetched again by the number in column 0 rather than
   * taken from the list.
   */
  private void acceptSelected(){
    int row = table.getSelectedRow();
    int number = tablaDatos.getInt(row, 0);
    try{
      result = AppContext.CatalogService.
          findInternalGuide(AppContext.Session, number);
    }catch(Exception e){
      UtilI.showError(this, e);
      return ;
    }    
    setVisible(false);
    dispose();
  }
  /**
   * Holds either the record from findInternalGuide or whatever InternalGuideDialog returned.
   */
  public Object getResult(){
    return result;
  }
  /**
   * Reached from windowClosing; result is not touched, so closing counts as a cancel.
   */
  private void handleClose(WindowEvent evt){
    setVisible(false);
    dispose();
  }
  private javax.swing.JButton acceptButton;
  private javax.swing.JButton newButton;
  private javax.swing.JButton cancelButton;
  private javax.swing.ButtonGroup buttonGroup;
  private javax.swing.JLabel titleLabel;
  private javax.swing.JLabel listLabel;
  private javax.swing.JPanel inputPanel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JScrollPane scrollPane;
  private javax.swing.JTable table;
  private javax.swing.JTextField searchField;
}
