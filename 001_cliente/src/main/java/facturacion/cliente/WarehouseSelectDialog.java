/*
 * Shows a list of warehouses for a chosen activity level, filtered by the search text, and returns
 * the selected warehouse through getResult. loadWarehouses fetches the list into warehouses.
 * fillTable then builds an Informe model of code, name, address and commune name for the matching
 * rows, and WarehouseSelectionListener re-runs updateButtons whenever the selection settles. A
 * table row is accepted in two steps: selectRow finds the Warehouse with that row's id in the
 * loaded list, then confirmSelection fetches it again by id before closing. Enter in the search
 * field instead looks up a warehouse by exact code, and cancelling or closing resets result to
 * null.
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
import java.util.Iterator;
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
import facturacion.ent.Warehouse;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class WarehouseSelectDialog extends JDialog
    implements ActionListener, ItemListener, KeyListener, MouseListener,
               WindowListener {
  /**
   * Holds the Warehouse picked by selectRow, then whatever findWarehouse or findWarehouseByCode
   * returned. Cancel and window close reset it to null.
   */
  private Object result;
  /**
   * Starts as an empty list rather than null. Only a successful getWarehouses call replaces it, so
   * a failed reload keeps the previous list.
   */
  private Vector warehouses = new Vector();
  /**
   * Assigned only at the end of a completed fillTable; null until the first completed fill.
   */
  private Informe tableModel = null;
  private JButton acceptButton;
  private JButton cancelButton;
  private ButtonGroup filterGroup;
  private JLabel searchLabel;
  private JLabel listLabel;
  private JPanel contentPanel;
  private JScrollPane scrollPane;
  private JPanel radioPanel;
  private JPanel filterPanel;
  private JRadioButton activeRadio;
  private JRadioButton bothRadio;
  private JRadioButton inactiveRadio;
  private JTable table;
  private JTextField searchField;

  /**
   * The title is set after initialize because initComponents sets the default title; a null title
   * keeps that default. UtilI.showWindow runs last, once the dialog is fully built.
   */
  public WarehouseSelectDialog(JFrame parent, boolean modal, String title) {
    super(parent, modal);
    this.initialize();

    if (title != null) {
      this.setTitle(title);
    }

    UtilI.showWindow(this);
  }

  /**
   * Keeps the default title set in initComponents.
   */
  public WarehouseSelectDialog(JDialog dialog,  boolean modal) {
    super(dialog, modal);
    this.initialize();
    UtilI.showWindow(this);
  }

  public WarehouseSelectDialog(JDialog dialog,  boolean modal, String title) {
    super(dialog, modal);
    this.initialize();

    if (title != null) {
      this.setTitle(title);
    }

    UtilI.showWindow(this);
  }

  /**
   * Builds the components before registering listeners and loading data. Unlike the bank dialog,
   * showWindow is left to each constructor so the title can be changed first.
   */
  private void initialize() {
    this.initComponents();
    this.table.getSelectionModel().addListSelectionListener(
      new WarehouseSelectionListener(this));
    this.searchField.getDocument().addDocumentListener(
      new SearchDocumentListener(this));
    this.loadWarehouses();
    this.updateButtons();
    this.searchField.requestFocus();
  }

  /**
   * Package-private so WarehouseSelectionListener can call it. Accept is enabled only while a row
   * is selected, which lets onAccept call selectRow without its own check.
   */
  final void updateButtons() {
    this.acceptButton.setEnabled(this.table.getSelectedRow() != -1);
  }

  private void loadWarehouses() {
    // ACTIVE unless another radio of the exclusive group is selected.
    int level = DocumentTypes.ACTIVE;

    if (this.inactiveRadio.isSelected()) {
      level = DocumentTypes.INACTIVE;
    } else if (this.bothRadio.isSelected()) {
      level = DocumentTypes.ALL;
    }

    try {
      this.warehouses = AppContext.DataAccess.getWarehouses(
        AppContext.Session, level);
    } catch (Exception ex) {
      // On failure the previous list and table stay in place and fillTable is not run.
      UtilI.showError(this, ex);
      return;
    }

    this.fillTable();
  }

  /**
   * Builds rows into a local model and publishes it to tableModel only after every row is done. A
   * warehouse is kept when its upper-cased code starts with the filter or when Util.matches
   * accepts the filter against its name.
   */
  final void fillTable() {
    String[] columns = new String[] { "C\u00f3digo", "Nombre", "Direcci\u00f3n", "Comuna" };

    Informe model = new Informe(columns);

    String filter = null;

    try {
      filter = this.searchField.getDocument().getText(
        0, this.searchField.getDocument().getLength());
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // The search text goes through Util.formatear and then Util.formatearMay. An empty result is a
    // prefix of every code, so all loaded warehouses pass.
    filter = Util.formatear(filter);
    filter = Util.formatearMay(filter);

    for (Iterator ii = this.warehouses.iterator(); ii.hasNext(); ) {
      Warehouse warehouse = (Warehouse) ii.next();

      boolean add = false;

      // The code is upper-cased before the prefix test, so a filter "B1" keeps code "b10".
      if (warehouse.code.toUpperCase().startsWith(filter)) {
        add = true;
      } else if (Util.matches(filter, warehouse.name)) {
        add = true;
      }

      if (add) {
        Vector row = new Vector();
        row.add(warehouse.code);
        row.add(warehouse.name);
        row.add(warehouse.address);

        try {
          // The commune name is fetched from DataAccess once for each matching row on every
          // refill.
          row.add(
            AppContext.DataAccess.getCommuneName(
              AppContext.Session, warehouse.comunaId));
        } catch (Exception ex) {
          // A failed commune lookup aborts the whole fill before UtilI.fillTable, so the table
          // shows its previous contents.
          UtilI.showError(this, ex);
          return;
        }

        // The id goes in the fifth cell so that pasarAExtra(4, "Id") can move it out of view for
        // selectRow to read.
        row.add(Integer.valueOf(warehouse.id));

        model.agregarFila(row);
      }
    }

    // extra column holding the id of each row
    model.pasarAExtra(4, "Id");

    // One width per visible column: code, name, address and commune.
    int[] witdhs = new int[] { 14, 22, 47, 17 };

    // Assigned only here, after the loop, so a failed commune lookup leaves tableModel matching
    // what the table shows.
    this.tableModel = model;
    UtilI.fillTable(this.table, witdhs, this.tableModel);
  }

  private void initComponents() {
    this.filterGroup = new ButtonGroup();
    this.contentPanel = new JPanel();
    this.cancelButton = new JButton();
    this.acceptButton = new JButton();
    this.listLabel = new JLabel();
    this.searchField = new JTextField();
    this.searchLabel = new JLabel();
    this.filterPanel = new JPanel();
    this.radioPanel = new JPanel();
    this.activeRadio = new JRadioButton();
    this.inactiveRadio = new JRadioButton();
    this.bothRadio = new JRadioButton();
    this.scrollPane = new JScrollPane();
    this.table = new JTable();

    this.getContentPane().setLayout(new AbsoluteLayout());

    // 2 is WindowConstants.DISPOSE_ON_CLOSE; onWindowClosing also disposes explicitly.
    this.setDefaultCloseOperation(2);
    this.setTitle("Seleccione Bodega");
    this.addWindowListener(this);

    this.contentPanel.setLayout(new AbsoluteLayout());

    this.cancelButton.setText("Cancelar");
    this.cancelButton.addActionListener(this);
    this.contentPanel.add(this.cancelButton,
                          new AbsoluteConstraints(522, 468, -1, -1));

    this.acceptButton.setText("Aceptar");
    this.acceptButton.addActionListener(this);
    this.contentPanel.add(this.acceptButton,
                          new AbsoluteConstraints(441, 468, -1, -1));

    this.listLabel.setText("o seleccione de la lista :");
    this.contentPanel.add(this.listLabel,
                          new AbsoluteConstraints(18, 63, -1, -1));

    // Enter triggers an exact code lookup; the key listener hands the Down arrow to
    // moveSelectionDown.
    this.searchField.addActionListener(this);
    this.searchField.addKeyListener(this);
    this.contentPanel.add(this.searchField,
                          new AbsoluteConstraints(18, 36, 110, -1));

    this.searchLabel.setText("Busque por C\u00d3DIGO o parte del nombre :");
    this.contentPanel.add(this.searchLabel,
                          new AbsoluteConstraints(18, 18, -1, -1));

    // FlowLayout alignment 2 is RIGHT and 1 is CENTER.
    this.filterPanel.setLayout(new FlowLayout(2, 5, 1));

    this.radioPanel.setLayout(new FlowLayout(1, 5, 1));

    this.filterGroup.add(this.activeRadio);
    // Selected before its item listener is added, so no reload fires during construction;
    // initialize does the first load.
    this.activeRadio.setSelected(true);
    this.activeRadio.setText("Activas");
    this.activeRadio.addItemListener(this);
    this.radioPanel.add(this.activeRadio);

    this.filterGroup.add(this.inactiveRadio);
    this.inactiveRadio.setText("Inactivas");
    this.inactiveRadio.addItemListener(this);
    this.radioPanel.add(this.inactiveRadio);

    this.filterGroup.add(this.bothRadio);
    this.bothRadio.setText("Ambas");
    this.bothRadio.addItemListener(this);
    this.radioPanel.add(this.bothRadio);

    this.filterPanel.add(this.radioPanel);

    this.contentPanel.add(this.filterPanel,
                          new AbsoluteConstraints(252, 432, 351, -1));

    // Empty initial model; fillTable later hands its own ReportData model to UtilI.fillTable.
    this.table.setModel(new DefaultTableModel(new Object [][] { },
                                              new String [] { "C\u00f3digo", "Descripci\u00f3n", "Stock" }));
    this.table.addKeyListener(this);
    this.table.addMouseListener(this);
    this.scrollPane.setViewportView(this.table);

    this.contentPanel.add(this.scrollPane,
                          new AbsoluteConstraints(18, 81, 576, 351));

    this.getContentPane().add(this.contentPanel,
                              new AbsoluteConstraints(0, 0, 612, 504));

    this.pack();
  }

  /**
   * Routed by event source. This dialog has no add button.
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == this.cancelButton) {
      this.onCancel(event);
    } else if (event.getSource() == this.acceptButton) {
      this.onAccept(event);
    } else if (event.getSource() == this.searchField) {
      this.searchAndAccept(event);
    }
  }

  /**
   * Item events fire for both the deselected radio and the selected one; only the selected radio's
   * handler reloads.
   */
  public void itemStateChanged(ItemEvent event) {
    if (event.getSource() == this.activeRadio) {
      this.onActiveSelected(event);
    } else if (event.getSource() == this.inactiveRadio) {
      this.onInactiveSelected(event);
    } else if (event.getSource() == this.bothRadio) {
      this.onBothSelected(event);
    }
  }

  public void keyPressed(KeyEvent event) {
    if (event.getSource() == this.searchField) {
      this.moveSelectionDown(event);
    } else if (event.getSource() == this.table) {
      this.selectOnEnter(event);
    }
  }

  public void keyReleased(KeyEvent event) {}

  public void keyTyped(KeyEvent event) {}

  public void mouseClicked(MouseEvent event) {
    if (event.getSource() == this.table) {
      this.selectOnDoubleClick(event);
    }
  }

  public void mouseEntered(MouseEvent event) {}

  public void mouseExited(MouseEvent event) {}

  public void mousePressed(MouseEvent event) {}

  public void mouseReleased(MouseEvent event) {}

  public void windowActivated(WindowEvent event) {}

  public void windowClosed(WindowEvent event) {}

  public void windowClosing(WindowEvent event) {
    if (event.getSource() == this) {
      this.onWindowClosing(event);
    }
  }

  public void windowDeactivated(WindowEvent event) {}

  public void windowDeiconified(WindowEvent event) {}

  public void windowIconified(WindowEvent event) {}

  public void windowOpened(WindowEvent event) {}

  /**
   * A double-click on a selected row is resolved through selectRow and then confirmSelection.
   */
  private void selectOnDoubleClick(MouseEvent event) {
    if (event.getClickCount() != 2) {
      return;
    }

    if (this.table.getSelectedRow() == -1) {
      return;
    }

    this.selectRow();
    this.confirmSelection();
  }

  /**
   * Treats the selected view row as the row of tableModel, reads its Id, and searches the loaded
   * list for the Warehouse with that id. If none matches, result keeps its earlier value.
   */
  private void selectRow() {
    int sel = this.table.getSelectedRow();

    int id = ((Integer) this.tableModel.getExtra(sel, "Id")).intValue();

    for (Iterator ii = this.warehouses.iterator(); ii.hasNext(); ) {
      Warehouse warehouse = (Warehouse) ii.next();

      if (warehouse.id == id) {
        this.result = warehouse;
        break;
      }
    }
  }

  private void selectOnEnter(KeyEvent event) {
    if (event.getKeyCode() != KeyEvent.VK_ENTER) {
      return;
    }

    if (this.table.getSelectedRow() == -1) {
      return;
    }

    this.selectRow();
    this.confirmSelection();
  }

  /**
   * Reloads for the new level, re-checks the accept button and returns focus to the search field.
   */
  private void onBothSelected(ItemEvent event) {
    if (this.bothRadio.isSelected()) {
      this.loadWarehouses();
      this.updateButtons();
      this.searchField.requestFocus();
    }
  }

  private void onInactiveSelected(ItemEvent event) {
    if (this.inactiveRadio.isSelected()) {
      this.loadWarehouses();
      this.updateButtons();
      this.searchField.requestFocus();
    }
  }

  private void onActiveSelected(ItemEvent event) {
    if (this.activeRadio.isSelected()) {
      this.loadWarehouses();
      this.updateButtons();
      this.searchField.requestFocus();
    }
  }

  /**
   * Down arrow from the search field selects the first row when nothing is selected; otherwise it
   * steps down one row and stops at the last. With 4 rows and row 3 selected, 3 < 3 fails and
   * nothing moves. Focus goes to the table either way.
   */
  private void moveSelectionDown(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.VK_DOWN) {
      int sel = this.table.getSelectedRow();

      if (sel == -1) {
        if (this.tableModel.size() > 0) {
          this.table.setRowSelectionInterval(0, 0);
        }
      } else if (sel < this.tableModel.size() - 1) {
        this.table.setRowSelectionInterval(sel + 1, sel + 1);
      }

      this.table.requestFocus();
    }
  }

  /**
   * Fetches the warehouse again using the id of the object that selectRow stored, so the returned
   * value comes from findWarehouse rather than from the list. On failure the dialog stays open.
   */
  private void confirmSelection() {
    try {
      this.result = AppContext.DataAccess.findWarehouse(
        AppContext.Session, ((Warehouse) this.result).id);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    this.setVisible(false);
    this.dispose();
  }

  /**
   * Exact code lookup on Enter: the field is rewritten with the formatted text, and an empty value
   * does nothing. A null lookup shows a message and keeps the dialog open.
   */
  private void searchAndAccept(ActionEvent event) {
    this.searchField.setText(
      Util.formatear(this.searchField.getText()));

    if (this.searchField.getText().length() == 0) {
      return;
    }

    try {
      this.result = AppContext.DataAccess.findWarehouseByCode(
        AppContext.Session, this.searchField.getText());
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    if (this.result == null) {
      UtilI.showMessage(this, "No se encuentra bodega con ese c\u00f3digo.");
    } else {
      this.setVisible(false);
      this.dispose();
    }
  }

  /**
   * Uses the same two-step accept as double-click and Enter.
   */
  private void onAccept(ActionEvent event) {
    this.selectRow();
    this.confirmSelection();
  }

  /**
   * Clears result so that getResult returns null after a cancel, even if selectRow had set it
   * before a confirmSelection that failed.
   */
  private void onCancel(ActionEvent event) {
    this.result = null;
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Returns null after cancel or close; otherwise the object from findWarehouse or
   * findWarehouseByCode.
   */
  public Object getResult() {
    return this.result;
  }

  /**
   * Applies the same reset as cancel, for the window's close control.
   */
  private void onWindowClosing(WindowEvent event) {
    this.result = null;
    this.setVisible(false);
    this.dispose();
  }
}
