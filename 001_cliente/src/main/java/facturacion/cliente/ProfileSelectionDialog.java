/*
 * Dialog for choosing a print profile from a table narrowed by a status radio group and a
 * free-text search. Data moves in two stages: loadRows asks listPrintProfiles for every profile of
 * the chosen status and keeps them in queryRows, and fillTable filters queryRows against the
 * search text into resultTable and renders it. A radio change reruns both stages, while each
 * search edit reruns only fillTable through SearchDocumentListener. Accepting reads the hidden id
 * of the selected resultTable row and fetches that profile through CatalogService before closing;
 * getSelectedResult then returns it, the PrintProfileDialog result, or null.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Util;
import reutil.UtilI;

public class ProfileSelectionDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

  // Basic members
  private Object selectedResult;

  /**
   * Rows currently shown, in table order: acceptSelectedRow and onSearchArrowDown use the table's
   * row index directly on it, so the two must keep the same row order.
   */
  private reutil.Informe resultTable   = null;
  /**
   * Unfiltered server result for the current status, reused by every search edit until the status
   * changes.
   */
  private reutil.Informe queryRows     = null;

  public ProfileSelectionDialog ( JFrame parent , boolean modal ) {
    super(parent, modal) ;
    initialize();
  }

  public ProfileSelectionDialog ( JDialog parent , boolean modal ) {
    super(parent, modal) ;
    initialize();
  }

  private void initialize() {
    // Widgets must exist before the listeners below are attached to the table's selection model
    // and the search field's document.
    buildComponents();
    // Keeps Accept in step with the table selection while the user moves it.
    table.getSelectionModel().addListSelectionListener(new SelectionForwarder(this));
    searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
    // The search field is still empty here, so the first fill shows every profile of the default
    // status.
    reloadRows();
    // Checked once at start; Add is never re-enabled later, so without permission 401 it stays
    // off.
    if ( ! reutil.Permiso.ok(401) )
      addButton.setEnabled(false);
    updateAcceptButton();
    searchField.requestFocus();
    UtilI.showWindow(this);
  }

  /*=================================================================
                          Short methodos
  =================================================================*/

  final void updateAcceptButton() {
    // Package-private so SelectionForwarder can call it on each settled selection change.
    acceptButton.setEnabled(table.getSelectedRow() != -1);
  }

  private void reloadRows() {
    loadRows();
  }

  private void loadRows() {
    // Active is the fallback when neither of the other two radios is selected; the ButtonGroup
    // keeps exactly one selected at any time.
    int status = DocumentTypes.STATUS_ACTIVE;
    if ( inactiveRadio.isSelected() )
      status = DocumentTypes.STATUS_INACTIVE;
    else if ( bothRadio.isSelected() )
      status = DocumentTypes.STATUS_BOTH;

    try {
      // On failure queryRows keeps its previous rows and the table is not refilled, so the old
      // view stays on screen.
      queryRows = AppContext.DataAccess.listPrintProfiles(AppContext.Session, status);
    } catch ( Exception exception ) {
      UtilI.showError(this, exception);
      return;
    }
    fillTable();
  }

  final void fillTable() {
    // A fresh resultTable is built on every call, so row indices taken before a refill no longer
    // refer to the same profile.
    resultTable = new reutil.Informe();

    String searchTerms ;
    try {
      // Read from the document, the same source whose edits trigger this method through
      // SearchDocumentListener.
      searchTerms = searchField.getDocument().getText(0, searchField.getDocument().getLength());
    } catch ( Exception exception ) {
      UtilI.showError(this, exception);
      return;
    }
    searchTerms = Util.formatear(Util.formatear(searchTerms));

    for ( int i = 0; i < queryRows.size(); i++ ) {
      // String concatenation turns any cell into text; a null cell becomes the text "null" and is
      // matched as such.
      String name      = "" + queryRows.get(i, 0);
      String location  = "" + queryRows.get(i, 1);
      boolean accepted = false;
      // The matched text joins location and name with a space, so one search string is compared
      // against both columns together.
      if ( Util.matches(searchTerms, location + " " + name))
        accepted = true;
      if ( accepted ) {
        // Rows are stored as id, location, name, in the order of the titles below. Column 0 is
        // named "id" below so acceptSelectedRow can look the id up by name.
        int id = ((Integer) queryRows.getExtra(i, "id")).intValue();
        Vector row = new Vector();
        row.add(new Integer(id));
        row.add(location);
        row.add(name);
        resultTable.agregarFila(row);
      }
    }
    resultTable.pasarAExtra(0, "id");

    // Two titles for the two columns left visible once the id has been moved to the extra.
    String[] tableTitle = { "Sucursal", "Nombre" };
    resultTable.setTitulosColumnas(tableTitle);

    // One entry per visible column, in the same order as the titles.
    int[] tableSize = new int[2] ;
    tableSize[0]    = 20;
    tableSize[1]    = 80;

    UtilI.fillTable(table, tableSize, resultTable);
  }

  /*=================================================================
                             Components related
    ================================================================*/

  private void buildComponents() {
    // One group so the three status radios exclude each other.
    filterGroup = new ButtonGroup();
    mainPanel = new JPanel();
    addButton = new JButton();
    listLabel = new JLabel();
    searchField = new JTextField();
    hintLabel = new JLabel();
    tableScroll = new JScrollPane();
    table = new JTable();
    buttonPanel = new JPanel();
    acceptButton = new JButton();
    cancelButton = new JButton();
    filterPanel = new JPanel();
    activeRadio = new JRadioButton();
    inactiveRadio = new JRadioButton();
    bothRadio = new JRadioButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Perfil de Impresión");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    addButton.setText("Agregar Nuevo");
    addButton.addActionListener(this);
    // AbsoluteConstraints take x, y, width and height; -1 keeps the preferred size.
    mainPanel.add(addButton, new AbsoluteConstraints(18, 387, -1, -1));

    listLabel.setText("o seleccione de la lista :");
    mainPanel.add(listLabel, new AbsoluteConstraints(18, 54, -1, -1));

    // Handles Down in the search field to jump into the table.
    searchField.addKeyListener(this);
    mainPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));

    hintLabel.setText("Busque por parte del nombre o sucursal");
    mainPanel.add(hintLabel, new AbsoluteConstraints(18, 9, -1, -1));

    table.setModel(new DefaultTableModel(
      new Object [][] { },
      new String [] { "RUT", "Razón Social" }
    ));
    table.addKeyListener(this);
    table.addMouseListener(this);
    tableScroll.setViewportView(table);
    mainPanel.add(tableScroll, new AbsoluteConstraints(18, 72, 585, 279));

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    buttonPanel.add(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(405, 387, 207, 27));

    filterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

    filterGroup.add(activeRadio);
    // Selected before its item listener is attached, so building the dialog triggers no reload; it
    // matches the default status in loadRows.
    activeRadio.setSelected(true);
    activeRadio.setText("Activos");
    activeRadio.addItemListener(this);
    filterPanel.add(activeRadio);

    filterGroup.add(inactiveRadio);
    inactiveRadio.setText("Inactivos");
    inactiveRadio.addItemListener(this);
    filterPanel.add(inactiveRadio);

    filterGroup.add(bothRadio);
    bothRadio.setText("Ambos");
    bothRadio.addItemListener(this);
    filterPanel.add(bothRadio);

    mainPanel.add(filterPanel, new AbsoluteConstraints(369, 351, 243, -1));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 621, 423));

    pack();
  }

  private JButton acceptButton;
  private JButton addButton;
  private JButton cancelButton;
  private ButtonGroup filterGroup;
  private JLabel hintLabel;
  private JLabel listLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JScrollPane tableScroll;
  private JPanel filterPanel;
  private JRadioButton activeRadio;
  private JRadioButton bothRadio;
  private JRadioButton inactiveRadio;
  private JTable table;
  private JTextField searchField;

  public void actionPerformed ( ActionEvent event ) {
    // One listener serves all three buttons, so the source decides which action runs.
    if ( event.getSource() == addButton )
      openAddDialog(event);
    else if ( event.getSource() == acceptButton )
      onAcceptClicked(event);
    else if ( event.getSource() == cancelButton )
      onCancelClicked(event);

  }

  public void itemStateChanged ( ItemEvent event ) {
    // Item events fire for the radio losing selection as well as the one gaining it; each handler
    // checks isSelected, so only the newly chosen status reloads.
    if ( event.getSource() == activeRadio )
      onActiveSelected(event);
    else if ( event.getSource() == inactiveRadio )
      onInactiveSelected(event);
    else if ( event.getSource() == bothRadio )
      onBothSelected(event);
  }

  public void keyPressed ( KeyEvent event ) {
    // Down in the search field and Enter in the table are the only keys handled.
    if ( event.getSource() == searchField )
      onSearchArrowDown(event);
    else if ( event.getSource() == table )
      onTableEnterKey(event);
  }

  public void keyReleased ( KeyEvent keyEvent ) {}

  public void keyTyped ( KeyEvent keyEvent ) {}

  public void mouseClicked ( MouseEvent event ) {
    if ( event.getSource() == table )
      onTableMouseClick(event);
  }

  public void mouseEntered ( MouseEvent mouseEvent ) {}

  public void mouseExited ( MouseEvent mouseEvent ) {}

  public void mousePressed ( MouseEvent mouseEvent ) {}

  public void mouseReleased ( MouseEvent mouseEvent ) {}

  public void windowActivated ( WindowEvent windowEvent ) {}

  public void windowClosed ( WindowEvent windowEvent ) {}

  public void windowClosing ( WindowEvent event ) {
    if ( event.getSource() == this )
      closeDialog(event);
  }

  public void windowDeactivated ( WindowEvent windowEvent ) {}

  public void windowDeiconified ( WindowEvent windowEvent ) {}

  public void windowIconified ( WindowEvent windowEvent ) {}

  public void windowOpened ( WindowEvent windowEvent ) {}



/*==================================================================


  Handlers based on triggering source


======================================================================*/

  private void onTableMouseClick ( MouseEvent event ) {
    // Only a click count of exactly 2 on an existing selection accepts.
    if ( event.getClickCount() == 2 && table.getSelectedRow() != -1 )
      acceptSelectedRow();
    else
      return;
  }

  private void onTableEnterKey ( KeyEvent event ) {
    // Key listeners run before the table's own Enter key binding, so the row read here is the one
    // selected when Enter was pressed.
    if ( event.getKeyCode() == KeyEvent.VK_ENTER && table.getSelectedRow() != -1 )
      acceptSelectedRow();
    else
      return;
  }

  private void onSearchArrowDown ( KeyEvent event ) {
    // Down from the search field moves the selection one row: from none to row 0, or to the next
    // row unless already on the last. With 3 rows and row 2 selected, the selection stays on row
    // 2.
    if ( event.getKeyCode() == KeyEvent.VK_DOWN ) {
      int selected = table.getSelectedRow();
      if ( selected == -1 ) {
        if ( resultTable.size() > 0 )
          table.setRowSelectionInterval(0, 0);
      } else if ( selected < resultTable.size() - 1 )
        table.setRowSelectionInterval(selected + 1, selected + 1);
      // Focus moves to the table even when nothing could be selected, so later arrow keys are
      // handled by the table itself.
      table.requestFocus();
    }
  }

  private void openAddDialog ( ActionEvent event ) {
    // A null result means nothing was created, and this dialog then stays open for a normal pick.
    PrintProfileDialog dialog = new PrintProfileDialog(this, true, -1, true);
    if ( dialog.getResult() == null )
      return;
    selectedResult = dialog.getResult();
    setVisible(false);
    dispose();
  }


  private void onAcceptClicked ( ActionEvent event ) {
    // Accept is enabled only with a selected row, which acceptSelectedRow needs because it indexes
    // resultTable with the selected row.
    acceptSelectedRow();
  }

  private void onCancelClicked ( ActionEvent event ) {
    setVisible(false);
    dispose();
  }

  private void acceptSelectedRow() {
    int  selectedrow = table.getSelectedRow();

    // Row index from the table used straight on resultTable; with no selection this index would be
    // -1.
    int id = ((Integer) resultTable.getExtra(selectedrow, "id")).intValue();
    try {
      // Fetched through CatalogService rather than DataAccess, and by id, so the result is the
      // full profile and not the table row.
      selectedResult = AppContext.CatalogService.getPrintProfile(AppContext.Session, id);
    } catch (Exception exception) {
      // The dialog stays open after an error and selectedResult stays unset.
      UtilI.showError(this, exception);
      return ;
    }
    setVisible(false);
    dispose();
  }

  /*==================================================================


      Public methodos and sugar methodos


  ======================================================================*/

  public Object getSelectedResult() {
    // Null unless a fetch or an add completed.
    return this.selectedResult;
  }

  private void closeDialog ( WindowEvent evt ) {
    // Same ending as cancel, so a window close never sets a result.
    setVisible(false);
    dispose();
  }


    /**
     * All three status handlers run the same sequence: reload from the server, refresh Accept for
     * the rebuilt table, then return focus to the search field for typing.
     */
    private void onActiveSelected ( ItemEvent event ) {
      if ( activeRadio.isSelected() ) {
        reloadRows();
        updateAcceptButton();
        searchField.requestFocus();
      }
    }

    private void onInactiveSelected ( ItemEvent event ) {
      if ( inactiveRadio.isSelected() ) {
        reloadRows();
        updateAcceptButton();
        searchField.requestFocus();
      }
    }

    private void onBothSelected ( ItemEvent event ) {
      if ( bothRadio.isSelected() ) {
        reloadRows();
        updateAcceptButton();
        searchField.requestFocus();
      }
    }
}
