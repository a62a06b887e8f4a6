/*
 * Country picker that lists countries from AppContext.DataAccess, filtered by an active, inactive
 * or both radio choice and narrowed locally by search text. It returns the country fetched through
 * AppContext.CatalogService for the chosen row. loadCountries decides whether the server must be
 * queried again and, on success, ends by calling refreshTable, which rebuilds filteredRows from
 * countries and fills the table with them. filteredRows must keep the table's row order, because
 * confirmSelection maps the selected table row to its Id through it. Accept, Enter or a
 * double-click confirm the choice, and Agregar Nuevo opens CountryDialog and adopts the country it
 * returns.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.StatusFilter;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class CountryDialog2
extends JDialog
implements ActionListener, ItemListener, KeyListener, MouseListener,
WindowListener {

  /**
   * Country handed back to the caller; set by confirmSelection or onAddNew, and left null after
   * Cancel or close.
   */
  private Object result;
  /**
   * Full list for the current status filter as last returned by listCountries; each row's Id is
   * read from its extra value named "Id".
   */
  private Informe countries = null;
  /**
   * Rows currently shown in the table, rebuilt from scratch by every refreshTable call.
   */
  private Informe filteredRows = null;
  /**
   * Status of the last successful query. It is -1 at start and after a null list, which forces the
   * next loadCountries to query again.
   */
  private int lastFilter = -1;
  /**
   * Raw search text at the last successful query, compared against the current text to decide
   * whether re-filtering is enough.
   */
  private String lastSearch = "";
  private JButton acceptButton;
  private JButton addButton;
  private JButton cancelButton;
  private ButtonGroup statusGroup;
  private JLabel searchLabel;
  private JPanel contentPanel;
  private JLabel listLabel;
  private JPanel filterPanel;
  private JRadioButton activeRadio;
  private JRadioButton bothRadio;
  private JRadioButton inactiveRadio;
  private JScrollPane scrollPane;
  private JTable table;
  private JTextField searchField;

  public CountryDialog2(JDialog parentDlg, boolean modal) {
    super(parentDlg, modal);
    init();
  }

  /**
   * Listeners are attached after initComponents has created the table and field, and before the
   * first load. The search field then gets focus so the user can type straight away.
   */
  private void init() {
    initComponents();
    table.getSelectionModel().addListSelectionListener(
      new CountrySelectionListener(this)
    );
    searchField.getDocument().addDocumentListener(
      new SearchDocumentListener(this)
    );
    loadCountries();
    updateButtons();
    searchField.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * Accept follows the table selection. The add button is only ever disabled here, so once
   * Permiso.ok(407) returns false it stays disabled for the rest of the dialog's life.
   */
  final void updateButtons() {
    acceptButton.setEnabled(table.getSelectedRow() != -1);
    if(Permiso.ok(407) == false) {
      addButton.setEnabled(false);
    }
  }

  /**
   * Not private, so other classes in this package can call it. The status comes from the radio
   * buttons and defaults to active when neither of the other two is selected.
   */
  final void loadCountries() {
    int status = StatusFilter.ACTIVE;
    if(inactiveRadio.isSelected()) {
      status = StatusFilter.INACTIVE;
    } else if(bothRadio.isSelected()) {
      status = StatusFilter.BOTH;
    }
    String searchTxt;
    try {
      searchTxt = searchField.getDocument().getText(
        0,
        searchField.getDocument().getLength()
      );
    } catch(Exception e) {
      UtilI.showError(this, e);
      return;
    }
    // Same filter and the text still contains the last search: only re-filter the loaded list
    if((lastFilter == status) && searchTxt.indexOf(lastSearch)!= -1) {
      refreshTable();
      return;
    }
    try {
      countries = AppContext.DataAccess.listCountries(AppContext.Session, status);
    } catch(Exception e) {
      UtilI.showError(this,e);
      return;
    }
    // A null list hides the table and its label and resets lastFilter, so the next call queries
    // again instead of re-filtering.
    if(countries == null) {
      scrollPane.setVisible(false);
      listLabel.setVisible(false);
      lastFilter = -1;
      return;
    }
    scrollPane.setVisible(true);
    listLabel.setVisible(true);
    // The cache keys are updated only after a successful, non-null query.
    lastFilter = status;
    lastSearch = searchTxt;
    refreshTable();
  }

  /**
   * Each country whose name (column 0) passes Util.matches against the normalized search text is
   * copied as the name plus its Id. Column 1 is then handed to pasarAExtra under "Id", leaving one
   * titled column of width 100. confirmSelection reads the Id back with the same key.
   */
  private void refreshTable() {
    this.filteredRows = new Informe();
    String searchTxt;
    try {
      searchTxt = searchField.getDocument().getText(
        0, searchField.getDocument().getLength()
      );
    } catch(Exception e) {
      UtilI.showError(this, e);
      return;
    }
    // The field text is read again and normalized with the Util helpers here, whereas
    // loadCountries compares the text as typed.
    searchTxt = Util.formatearMay(Util.formatear(searchTxt));
    for(int i=0;i<countries.size();i++) {
      String name = "" + countries.get(i,0);
      boolean showRow = false;
      if(Util.matches(searchTxt, name)) {
        showRow = true;
      }
      if(showRow) {
        Vector v = new Vector();
        v.add(countries.get(i,0));
        v.add(countries.getExtra(i,"Id"));
        filteredRows.agregarFila(v);
      }
    }
    this.filteredRows.pasarAExtra(1, "Id");
    this.filteredRows.setTitulosColumnas(new String[] {
      "Nombre"
    });
    int[] columnWidth = new int[1];
    columnWidth[0] = 100;
    UtilI.fillTable(table, columnWidth, filteredRows);
  }

  private void initComponents() {
    statusGroup = new ButtonGroup();
    contentPanel = new JPanel();
    addButton = new JButton();
    acceptButton = new JButton();
    cancelButton = new JButton();
    listLabel = new JLabel();
    searchField = new JTextField();
    searchLabel = new JLabel();
    scrollPane = new JScrollPane();
    table = new JTable();
    filterPanel = new JPanel();
    activeRadio = new JRadioButton();
    inactiveRadio = new JRadioButton();
    bothRadio = new JRadioButton();
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione País");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());
    contentPanel.setLayout(new AbsoluteLayout());
    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    contentPanel.add(cancelButton, new AbsoluteConstraints(504, 468, -1, -1));
    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    contentPanel.add(acceptButton, new AbsoluteConstraints(423, 468, -1, -1));
    addButton.setText("Agregar Nuevo");
    addButton.addActionListener(this);
    contentPanel.add(addButton, new AbsoluteConstraints(18, 468, -1, -1));
    listLabel.setText("o seleccione de la lista :");
    contentPanel.add(listLabel, new AbsoluteConstraints(18, 54, -1, -1));
    searchField.addKeyListener(this);
    contentPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));
    searchLabel.setText("Busque por parte del nombre :");
    contentPanel.add(searchLabel, new AbsoluteConstraints(18, 9, -1, -1));
    table.setModel(new DefaultTableModel(
      new Object [][] {}, new String [] {
        "RUT", "Razón Social"
      }
    ));
    table.addKeyListener(this);
    table.addMouseListener(this);
    scrollPane.setViewportView(table);
    contentPanel.add(scrollPane, new AbsoluteConstraints(18, 72, 558, 360));
    filterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));
    statusGroup.add(activeRadio);
    activeRadio.setSelected(true);
    activeRadio.setText("Activos");
    activeRadio.addItemListener(this);
    filterPanel.add(activeRadio);
    statusGroup.add(inactiveRadio);
    inactiveRadio.setText("Inactivos");
    inactiveRadio.addItemListener(this);
    filterPanel.add(inactiveRadio);
    statusGroup.add(bothRadio);
    bothRadio.setText("Ambos");
    bothRadio.addItemListener(this);
    filterPanel.add(bothRadio);
    contentPanel.add(filterPanel, new AbsoluteConstraints(378, 432, -1, -1));
    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 594, 504));
    pack();
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == cancelButton) {
      onCancel(e);
    } else if(e.getSource() == acceptButton) {
      onAccept(e);
    } else if(e.getSource() == addButton) {
      onAddNew(e);
    }
  }

  /**
   * A radio fires both when it is deselected and when it is selected. The isSelected checks in the
   * handlers make only the newly selected one reload the list.
   */
  public void itemStateChanged(ItemEvent e) {
    if(e.getSource() == activeRadio) {
      onActiveSelected(e);
    } else if(e.getSource() == inactiveRadio) {
      onInactiveSelected(e);
    } else if(e.getSource() == bothRadio) {
      onBothSelected(e);
    }
  }

  public void keyPressed(KeyEvent e) {
    if(e.getSource() == searchField) {
      selectNextRow(e);
    } else if(e.getSource() == table) {
      confirmOnEnter(e);
    }
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
    if(e.getSource() == table) {
      confirmOnDoubleClick(e);
    }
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
    if(e.getSource() == this) {
      onWindowClose(e);
    }
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  private void confirmOnDoubleClick(MouseEvent e) {
    if(e.getClickCount() == 2) {
      if(table.getSelectedRow() == -1) {
        return;
      }
      confirmSelection();
    }
  }

  private void confirmOnEnter(KeyEvent e) {
    if(e.getKeyCode() != KeyEvent.VK_ENTER) {
      return;
    }
    if(table.getSelectedRow() == -1) {
      return;
    }
    confirmSelection();
  }

  private void onBothSelected(ItemEvent e) {
    if(bothRadio.isSelected() == true) {
      loadCountries();
      updateButtons();
      searchField.requestFocus();
    }
  }

  private void onInactiveSelected(ItemEvent e) {
    if(inactiveRadio.isSelected() == true) {
      loadCountries();
      updateButtons();
      searchField.requestFocus();
    }
  }

  private void onActiveSelected(ItemEvent e) {
    if(activeRadio.isSelected() == true) {
      loadCountries();
      updateButtons();
      searchField.requestFocus();
    }
  }

  /**
   * Down in the search field moves the selection into the table. With nothing selected it picks
   * row 0 if any rows exist; otherwise it advances one row and stops at the last, so with 3 rows
   * and row 2 selected it stays on 2. Focus then moves to the table, where Enter confirms.
   */
  private void selectNextRow(KeyEvent e) {
    if(e.getKeyCode() != KeyEvent.VK_DOWN) {
      return;
    }
    int selectedRow = table.getSelectedRow();
    if(selectedRow == -1) {
      if(filteredRows != null && filteredRows.size() > 0) {
        table.setRowSelectionInterval(0,0);
      }
    } else if(selectedRow < (filteredRows.size()-1)) {
      table.setRowSelectionInterval((selectedRow+1),(selectedRow+1));
    }
    table.requestFocus();
  }

  /**
   * getResult is read as soon as the CountryDialog constructor returns. A null result keeps this
   * picker open; otherwise the new country becomes this dialog's result and the picker closes.
   */
  private void onAddNew(ActionEvent e) {
    CountryDialog dlg = new CountryDialog(this, true, -1, true);
    if(dlg.getResult() == null) {
      return;
    }
    result = dlg.getResult();
    setVisible(false);
    dispose();
  }

  private void onAccept(ActionEvent e) {
    confirmSelection();
  }

  private void onCancel(ActionEvent e) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Maps the selected table row to its Id through filteredRows and fetches the full country. On
   * failure the error is shown and the dialog stays open with result unchanged.
   */
  private void confirmSelection() {
    int selectedRow = table.getSelectedRow();
    int countryId = filteredRows.getExtraInt(selectedRow,"Id");
    try {
      result = AppContext.CatalogService.findCountry(AppContext.Session, countryId);
    } catch(Exception e) {
      UtilI.showError(this,e);
      return;
    }
    this.setVisible(false);
    this.dispose();
  }

  public Object getResult() {
    return result;
  }

  private void onWindowClose(WindowEvent e) {
    this.setVisible(false);
    this.dispose();
  }

}
