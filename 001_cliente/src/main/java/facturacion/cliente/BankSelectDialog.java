/*
 * Shows a list of banks from AppContext.DataAccess, filtered by activity level and by the search
 * text, and returns the chosen Bank through getResult. Changing a radio button reloads the list
 * through loadBanks, which calls fillTable to rebuild the Informe model from bankData using the
 * current search text. updateButtons runs after each reload and, through BankSelectionListener,
 * after each settled selection change. A bank can be chosen as a table row (double-click, Enter or
 * the accept button), by an exact code typed in the search field, or by creating a new one with
 * BankDialog. Each successful path stores result and then hides and disposes the dialog.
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
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Bank;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class BankSelectDialog extends JDialog
    implements ActionListener, ItemListener, KeyListener,
               MouseListener, WindowListener {
  /**
   * Non-null only once an accept path has found a bank. Each path that sets a non-null value also
   * closes the dialog, so cancel and window close can leave it as it is.
   */
  private Object result;
  /**
   * Model currently shown in the table, rebuilt by every fillTable. Selected row indexes are read
   * against it, and the bank id sits in its extra column "Id".
   */
  private Informe tableModel = null;
  /**
   * Raw list returned by getBanks for the current radio level. fillTable filters it without
   * another server call, and only a successful load replaces it.
   */
  private Informe bankData = null;
  private JButton acceptButton;
  private JButton addButton;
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

  public BankSelectDialog(JDialog dialog,  boolean modal) {
    super(dialog, modal);
    this.initialize();
  }

  /**
   * initComponents must run first because the listeners and loadBanks use the fields it creates.
   * The list is loaded and the buttons are set before UtilI.showWindow, so the dialog opens
   * already populated.
   */
  private void initialize() {
    this.initComponents();
    this.table.getSelectionModel().addListSelectionListener(
      new BankSelectionListener(this));
    this.searchField.getDocument().addDocumentListener(
      new SearchDocumentListener(this));
    this.loadBanks();
    this.updateButtons();
    this.searchField.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * Package-private so BankSelectionListener can call it. The add button is only ever disabled
   * here, when Permiso.ok(403) is false; nothing in this class enables it again, so otherwise it
   * keeps its default enabled state.
   */
  final void updateButtons() {
    this.acceptButton.setEnabled(this.table.getSelectedRow() != -1);

    if (!Permiso.ok(403)) {
      this.addButton.setEnabled(false);
    }
  }

  private void loadBanks() {
    // ACTIVE is the default. The ButtonGroup keeps one radio selected, so the two checks below
    // choose between the other two levels.
    int level = DocumentTypes.ACTIVE;

    if (this.inactiveRadio.isSelected()) {
      level = DocumentTypes.INACTIVE;
    } else if (this.bothRadio.isSelected()) {
      level = DocumentTypes.ALL;
    }

    try {
      this.bankData =
        AppContext.DataAccess.getBanks(
          AppContext.Session, level);
    } catch (Exception ex) {
      UtilI.showError(this, ex);

      // With no list loaded yet, fall through so the table gets an empty model.
      if (this.bankData != null) {
        return;
      }
    }

    this.fillTable();
  }

  /**
   * Rebuilds the table from bankData without calling the server. A row is kept when its code,
   * upper-cased, starts with the formatted search text, or when Util.matches accepts that text
   * against the name. Package-private so other classes in the package can call it.
   */
  final void fillTable() {
    String[] columns = new String[] { "C\u00f3digo", "Nombre" };

    this.tableModel = new Informe(columns);

    String filter = null;

    try {
      filter = this.searchField.getDocument().getText(
        0, this.searchField.getDocument().getLength());
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // The search text goes through Util.formatear and then Util.formatearMay before matching.
    // searchAndAccept applies the same formatear call to the field itself.
    filter = Util.formatear(filter);
    filter = Util.formatearMay(filter);

    // bankData is checked on every pass, so a failed first load produces a table with headers and
    // no rows.
    for (int ii = 0; this.bankData != null && ii < this.bankData.size(); ii++) {
      // String concatenation turns a null cell into the text "null" instead of throwing.
      String code = "" + this.bankData.get(ii, 0);
      String name = "" + this.bankData.get(ii, 1);

      boolean add = false;

      // If the formatted filter is empty, every code starts with it and each loaded row is kept.
      // Otherwise a filter such as "BA" keeps code "ba01", because the code is upper-cased first.
      if (code.toUpperCase().startsWith(filter)) {
        add = true;
      } else if (Util.matches(filter, name)) {
        add = true;
      }

      if (add) {
        // Each loaded row must carry an Integer extra named "id". It is copied into the third cell
        // so that pasarAExtra can move it out of view under the name "Id".
        int id = ((Integer) this.bankData.getExtra(ii, "id")).intValue();

        Vector row = new Vector();
        row.add(code);
        row.add(name);
        row.add(Integer.valueOf(id));

        this.tableModel.agregarFila(row);
      }
    }

    // extra column holding the id of each row
    this.tableModel.pasarAExtra(2, "Id");

    // One width per visible column, code then name; the hidden Id column gets none.
    int[] witdhs = new int[] { 20, 80 };

    UtilI.fillTable(this.table, witdhs, this.tableModel);
  }

  private void initComponents() {
    this.filterGroup = new ButtonGroup();
    this.contentPanel = new JPanel();
    this.cancelButton = new JButton();
    this.acceptButton = new JButton();
    this.addButton = new JButton();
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

    // 2 is WindowConstants.DISPOSE_ON_CLOSE. windowClosing still runs onWindowClosing, which hides
    // and disposes the dialog explicitly.
    this.setDefaultCloseOperation(2);
    this.setTitle("Seleccione Banco");
    this.addWindowListener(this);

    this.contentPanel.setLayout(new AbsoluteLayout());

    this.cancelButton.setText("Cancelar");
    this.cancelButton.addActionListener(this);
    this.contentPanel.add(this.cancelButton,
                          new AbsoluteConstraints(360, 468, -1, -1));

    this.acceptButton.setText("Aceptar");
    this.acceptButton.addActionListener(this);
    this.contentPanel.add(this.acceptButton,
                          new AbsoluteConstraints(279, 468, -1, -1));

    this.addButton.setText("Agregar Nuevo");
    this.addButton.addActionListener(this);
    this.contentPanel.add(this.addButton,
                          new AbsoluteConstraints(18, 468, -1, -1));

    this.listLabel.setText("o seleccione de la lista :");
    this.contentPanel.add(this.listLabel,
                          new AbsoluteConstraints(18, 63, -1, -1));

    // Enter in the field fires actionPerformed for an exact code lookup, and the key listener lets
    // the Down arrow move into the table.
    this.searchField.addActionListener(this);
    this.searchField.addKeyListener(this);
    this.contentPanel.add(this.searchField,
                          new AbsoluteConstraints(18, 36, 110, -1));

    this.searchLabel.setText("Busque por C\u00d3DIGO o parte del nombre :");
    this.contentPanel.add(this.searchLabel,
                          new AbsoluteConstraints(18, 18, -1, -1));

    // FlowLayout alignment 2 is RIGHT; the radio panel below uses 1, which is CENTER.
    this.filterPanel.setLayout(new FlowLayout(2, 5, 1));

    this.radioPanel.setLayout(new FlowLayout(1, 5, 1));

    this.filterGroup.add(this.activeRadio);
    // setSelected runs before addItemListener, so it triggers no reload during construction; the
    // first load comes from initialize.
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

    this.contentPanel.add(this.filterPanel,
                          new AbsoluteConstraints(90, 432, 351, -1));

    // Empty initial model; fillTable later hands its own ReportData model to UtilI.fillTable.
    this.table.setModel(new DefaultTableModel(new Object [][] { },
                                              new String [] { "C\u00f3digo", "Descripci\u00f3n", "Stock" }));
    // The table listens for Enter and double-click so that either one accepts the selected row.
    this.table.addKeyListener(this);
    this.table.addMouseListener(this);
    this.scrollPane.setViewportView(this.table);

    this.contentPanel.add(this.scrollPane,
                          new AbsoluteConstraints(18, 81, 414, 351));

    this.getContentPane().add(this.contentPanel,
                              new AbsoluteConstraints(0, 0, 450, 504));

    this.pack();
  }

  /**
   * A single dialog object listens to all buttons and the search field, so each event is routed by
   * its source.
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == this.cancelButton) {
      this.onCancel(event);
    } else if (event.getSource() == this.acceptButton) {
      this.onAccept(event);
    } else if (event.getSource() == this.addButton) {
      this.addNewBank(event);
    } else if (event.getSource() == this.searchField) {
      this.searchAndAccept(event);
    }
  }

  /**
   * Item events arrive for both the deselected radio and the newly selected one. Each handler acts
   * only when its radio is selected, so one switch causes one reload.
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

  /**
   * Only this dialog's own closing is handled; it registers itself as listener in initComponents.
   */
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
   * A single click only changes the selection; the second click of a double-click accepts the row.
   */
  private void selectOnDoubleClick(MouseEvent event) {
    if (event.getClickCount() != 2) {
      return;
    }

    if (this.table.getSelectedRow() == -1) {
      return;
    }

    this.acceptSelection();
  }

  private void selectOnEnter(KeyEvent event) {
    if (event.getKeyCode() != KeyEvent.VK_ENTER) {
      return;
    }

    if (this.table.getSelectedRow() == -1) {
      return;
    }

    this.acceptSelection();
  }

  /**
   * Reloads for the new level, re-checks the accept button because the rebuilt table may have no
   * selected row, and returns focus to the search field.
   */
  private void onBothSelected(ItemEvent event) {
    if (this.bothRadio.isSelected()) {
      this.loadBanks();
      this.updateButtons();
      this.searchField.requestFocus();
    }
  }

  private void onInactiveSelected(ItemEvent event) {
    if (this.inactiveRadio.isSelected()) {
      this.loadBanks();
      this.updateButtons();
      this.searchField.requestFocus();
    }
  }

  private void onActiveSelected(ItemEvent event) {
    if (this.activeRadio.isSelected()) {
      this.loadBanks();
      this.updateButtons();
      this.searchField.requestFocus();
    }
  }

  /**
   * Down arrow in the search field selects the first row when nothing is selected and there are
   * rows; otherwise it moves down one row and stops at the last. With 3 rows and row 2 selected, 2
   * < 2 fails and the selection stays. Focus moves to the table in every case, so further arrows
   * and Enter are handled there.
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
   * The selected view row is used directly as the row of tableModel. The bank is fetched again by
   * id through getBank rather than built from the table cells. On failure the error is shown, the
   * dialog stays open and result is unchanged.
   */
  private void acceptSelection() {
    int sel = this.table.getSelectedRow();

    if (sel == -1) {
      return;
    }

    int bankId = ((Integer) this.tableModel.getExtra(sel, "Id")).intValue();

    try {
      this.result =
        AppContext.DataAccess.getBank(
          AppContext.Session, bankId);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    this.setVisible(false);
    this.dispose();
  }

  /**
   * Enter in the search field looks up a bank by exact code. The field is first rewritten with the
   * formatted text, which also changes its document. If the text is empty after formatting,
   * nothing happens.
   */
  private void searchAndAccept(ActionEvent event) {
    this.searchField.setText(
      Util.formatear(this.searchField.getText()));

    if (this.searchField.getText().length() == 0) {
      return;
    }

    try {
      this.result =
        AppContext.DataAccess.findBankByCode(
          AppContext.Session, this.searchField.getText());
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // When no bank has that code, a message is shown, the dialog stays open and result is left
    // null.
    if (this.result == null) {
      UtilI.showMessage(this, "No se encuentra banco con ese c\u00f3digo.");
    } else {
      this.setVisible(false);
      this.dispose();
    }
  }

  /**
   * If BankDialog yields no result this dialog stays open; otherwise that object becomes this
   * dialog's result and the dialog closes.
   */
  private void addNewBank(ActionEvent event) {
    BankDialog dlg = 
      new BankDialog(this, true, -1, true);

    if (dlg.getResult() == null) {
      return;
    }

    this.result = dlg.getResult();

    this.setVisible(false);
    this.dispose();
  }

  private void onAccept(ActionEvent event) {
    this.acceptSelection();
  }

  /**
   * result is not cleared here; it is already null because each path that stores a non-null value
   * also closes the dialog.
   */
  private void onCancel(ActionEvent event) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Casts the stored object to Bank; returns null when the dialog was dismissed without a choice.
   */
  public Bank getResult() {
    return this.result == null ? null : (Bank) this.result;
  }

  private void onWindowClosing(WindowEvent event) {
    this.setVisible(false);
    this.dispose();
  }
}
