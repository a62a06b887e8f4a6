/*
 * Workstation picker that loads all workstations once through AppContext.DataAccess and filters
 * them in memory by a prefix of name or IP typed in the search field. It returns the workstation
 * fetched through AppContext.CatalogService for the chosen row. refreshTable rebuilds filteredRows
 * with name and IP columns and fills the table from it, so the table and filteredRows share the
 * row order that confirmSelection relies on. Accept, Enter or a double-click confirm the choice,
 * and Agregar Nueva opens WorkstationDialog and adopts its result. Cancel and closing the window
 * leave result null.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class WorkstationDialog2
extends JDialog
implements ActionListener, KeyListener, MouseListener, WindowListener {

  /**
   * Workstation handed back to the caller; set by confirmSelection or onAddNew.
   */
  private Object result;
  /**
   * Complete list from the single query in loadWorkstations; null if that query failed.
   */
  private Informe workstations = null;
  /**
   * Rows currently shown in the table, in table order; column 0 is the name used to look up the
   * workstation.
   */
  private Informe filteredRows = null;
  private JButton acceptButton;
  private JButton addButton;
  private JButton cancelButton;
  private ButtonGroup buttonGroup;
  private JLabel searchLabel;
  private JLabel listLabel;
  private JPanel contentPanel;
  private JScrollPane scrollPane;
  private JTable table;
  private JTextField searchField;

  public WorkstationDialog2(JDialog parentDlg, boolean modal) {
    super(parentDlg, modal);
    init();
  }

  private void init() {
    initComponents();
    table.getSelectionModel().addListSelectionListener(
      new WorkstationSelectionListener(this)
    );
    searchField.getDocument().addDocumentListener(
      new SearchDocumentListener(this)
    );
    loadWorkstations();
    updateButtons();
    searchField.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * Accept follows the table selection. The add button is only ever disabled here, so once
   * Permiso.ok(300) returns false it stays disabled.
   */
  final void updateButtons() {
    acceptButton.setEnabled(table.getSelectedRow() != -1);
    if(Permiso.ok(300) == false) {
      addButton.setEnabled(false);
    }
  }

  /**
   * Called only from init, so the list is fetched once per dialog. On failure refreshTable is
   * skipped and the table keeps the model set in initComponents.
   */
  private void loadWorkstations() {
    try {
      workstations = AppContext.DataAccess.listWorkstations(AppContext.Session);
    } catch(Exception e) {
      UtilI.showError(this,e);
      return;
    }
    refreshTable();
  }

  /**
   * Not private, so other classes in this package can call it. Each call starts filteredRows
   * afresh with the Nombre and IP titles.
   */
  final void refreshTable() {
    String[] columnName = new String[2];
    columnName[0] = "Nombre";
    columnName[1] = "IP";
    this.filteredRows = new Informe(columnName);
    String searchTxt;
    try {
      searchTxt = searchField.getDocument().getText(
        0, searchField.getDocument().getLength()
      );
    } catch(Exception e) {
      UtilI.showError(this, e);
      return;
    }
    searchTxt = Util.formatearMay(Util.formatear(searchTxt));
    // The null check lets this run without a loaded list, in which case it produces an empty
    // table.
    for(int i=0;workstations != null && i<workstations.size();i++) {
      boolean showRow = false;
      String name = "" + workstations.get(i, 0);
      String ipAddr = "" + workstations.get(i, 1);
      if(name.toUpperCase().startsWith(searchTxt)) {
        showRow = true;
      } else if(ipAddr.toUpperCase().startsWith(searchTxt)) {
        showRow = true;
      }
      if(showRow) {
        Vector v = new Vector();
        v.add(name);
        v.add(ipAddr);
        filteredRows.agregarFila(v);
      }
    }
    // Widths 60 and 40 give the name column more room than the IP column.
    int[] columnWidth = new int[2];
    columnWidth[0] = 60;
    columnWidth[1] = 40;
    UtilI.fillTable(table, columnWidth, filteredRows);
  }

  private void initComponents() {
    buttonGroup = new ButtonGroup();
    contentPanel = new JPanel();
    cancelButton = new JButton();
    acceptButton = new JButton();
    searchLabel = new JLabel();
    searchField = new JTextField();
    listLabel = new JLabel();
    scrollPane = new JScrollPane();
    table = new JTable();
    addButton = new JButton();
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Estación de Trabajo");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());
    contentPanel.setLayout(new AbsoluteLayout());
    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    contentPanel.add(cancelButton, new AbsoluteConstraints(306, 243, -1, -1));
    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    contentPanel.add(acceptButton, new AbsoluteConstraints(225, 243, -1, -1));
    listLabel.setText("o seleccione de la lista :");
    contentPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));
    searchField.addActionListener(this);
    searchField.addKeyListener(this);
    contentPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));
    searchLabel.setText("Busque por Nombre o IP :");
    contentPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));
    table.setModel(new DefaultTableModel(
      new Object [][] {}, new String [] {
        "Código", "Descripción", "Stock"
      }
    ));
    table.addKeyListener(this);
    table.addMouseListener(this);
    scrollPane.setViewportView(table);
    contentPanel.add(scrollPane, new AbsoluteConstraints(18, 81, 360, 153));
    addButton.setText("Agregar Nueva");
    addButton.addActionListener(this);
    contentPanel.add(addButton, new AbsoluteConstraints(18, 243, -1, -1));
    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 396, 279));
    pack();
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == cancelButton) {
      onCancel(e);
    } else if(e.getSource() == acceptButton) {
      onAccept(e);
    } else if(e.getSource() == searchField) {
      onSearchAction(e);
    } else if(e.getSource() == addButton) {
      onAddNew(e);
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
    if(e.getClickCount() != 2) {
      return;
    }
    if(table.getSelectedRow() == -1) {
      return;
    }
    confirmSelection();
  }

  /**
   * Looks the workstation up by the name in column 0 of the selected row. On failure the error is
   * shown and the dialog stays open with result unchanged.
   */
  private void confirmSelection() {
    int selectedRow = table.getSelectedRow();
    if(selectedRow == -1) {
      return;
    }
    String wsId = "" + filteredRows.get(selectedRow,0);
    try {
      result = AppContext.CatalogService.findWorkstation(AppContext.Session, wsId);
    } catch(Exception e) {
      UtilI.showError(this,e);
      return;
    }
    this.setVisible(false);
    this.dispose();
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

  /**
   * Down in the search field moves the selection into the table: row 0 when nothing is selected
   * and rows exist, otherwise the next row, stopping at the last. Focus then goes to the table so
   * that Enter can confirm.
   */
  private void selectNextRow(KeyEvent e) {
    if(e.getKeyCode() != KeyEvent.VK_DOWN) {
      return;
    }
    int selectedRow = table.getSelectedRow();
    if(selectedRow == -1) {
      if(filteredRows != null && filteredRows.size() > 0) {
        table.setRowSelectionInterval(0, 0);
      }
    } else if(selectedRow < (filteredRows.size()-1)) {
      table.setRowSelectionInterval((selectedRow+1), (selectedRow+1));
    }
    table.requestFocus();
  }

  private void onSearchAction(ActionEvent e) {
  }

  private void onAccept(ActionEvent e) {
    confirmSelection();
  }

  private void onCancel(ActionEvent e) {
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

  /**
   * getResult is read as soon as the WorkstationDialog constructor returns. A null result keeps
   * this picker open; otherwise the new workstation becomes the result and the picker closes.
   */
  private void onAddNew(ActionEvent e) {
    WorkstationDialog dlg = new WorkstationDialog(this, true, null, true);
    if(dlg.getResult() == null) {
      return;
    }
    result = dlg.getResult();
    this.setVisible(false);
    this.dispose();
  }

}
