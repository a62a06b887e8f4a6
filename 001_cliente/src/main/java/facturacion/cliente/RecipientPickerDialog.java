/*
 * Modal dialog that fetches the recipient users for a ccosto value once, through
 * DataAccess.getRecipients, and filters them in memory against the search text. initialize builds
 * the widgets, attaches the selection and document listeners, loads the list, syncs the Aceptar
 * button and shows the window, in that order. refreshTable rebuilds filteredRows in table row
 * order, so the selected row yields both the id and the displayed name. Down arrow enters the
 * table from the search field; Enter, double-click or Aceptar call confirmSelection, which stores
 * both values and disposes the dialog.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Modal picker for a recipient user.
 * Loads the users once on open and filters in memory
 * as the user types, no extra queries.
 * Mirrors AuthorizerPickerDialog.
 */
public class RecipientPickerDialog extends JDialog implements ActionListener,
  KeyListener, MouseListener, WindowListener {

  /**
   * Null unless confirmSelection runs; cancel and window close leave it null.
   */
  private String selectedId=null;
  /**
   * Starts as an empty string rather than null, so after a cancel getSelectedName gives "" while
   * getSelectedId gives null.
   */
  private String selectedName="";
  /**
   * Service result with the name in column 0 and the id under the "idUsuario" extra; it stays null
   * after a failed load, which makes refreshTable return at once.
   */
  private Informe users=null;
  private Informe filteredRows=null;

  public RecipientPickerDialog(JDialog parentComponent,boolean modal,int ccosto) {
    super(parentComponent,modal);
    initialize(ccosto);
  }

  private void initialize(int ccosto) {
    // Must run first, because the later steps use table, searchField and acceptButton.
    buildComponents();
    table.getSelectionModel().addListSelectionListener(
      new RecipientPickerSelectionListener(this));
    searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
    loadRecipients(ccosto);
    updateButtonState();
    searchField.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * Aceptar is enabled only while a row is selected, so the button never triggers confirmSelection
   * with row -1.
   */
  final void updateButtonState() {
    acceptButton.setEnabled(table.getSelectedRow()!=-1);
  }

  private void loadRecipients(int ccosto) {
    try {
      users=AppContext.DataAccess.getRecipients(AppContext.Session,ccosto);
    }
    catch (Exception e) {
      // On failure the error is shown, users stays null and the table keeps its empty placeholder
      // model.
      UtilI.showError(this,e);
      return;
    }
    refreshTable();
  }

  /**
   * Rebuilds filteredRows on every call once users is loaded. Its rows are the table rows in the
   * same order, so a table row index reads the matching id and name.
   */
  final void refreshTable() {
    if (users==null) return;
    filteredRows=new Informe();
    String f="";
    try {
      // The full field text is read again on each call, so the filter depends only on the current
      // text.
      f=searchField.getDocument().getText(0,searchField.getDocument().getLength());
    }
    catch (Exception e) {
      UtilI.showError(this,e);
      return;
    }
    f=Util.formatearMay(f);
    for (int i=0;i<users.size();i++) {
      String nom=users.get(i,0)+"";
      String nn=Util.formatearMay(nom);
      boolean match=false;
      // A name is kept if its formatearMay form starts with the formatearMay form of the search
      // text; only if that fails is Util.matches tried, with the search text first.
      if (nn.startsWith(f)) match=true;
      else if (Util.matches(f,nn)) match=true;
      if (match) {
        Vector row=new Vector();
        row.add(nom);
        row.add(users.getExtra(i,"idUsuario"));
        filteredRows.agregarFila(row);
      }
    }
    // pasarAExtra receives column 1 and the "idUsuario" key that confirmSelection passes to
    // getExtra; column 0 stays the visible name that confirmSelection also reads.
    filteredRows.pasarAExtra(1,"idUsuario");
    filteredRows.setTitulosColumnas(new String[]{"Nombre"});
    int tcols[]={100};
    UtilI.fillTable(table,tcols,filteredRows);
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void buildComponents() {
    buttonGroup=new ButtonGroup();
    contentPanel=new JPanel();
    listLabel=new JLabel();
    searchField=new JTextField();
    searchLabel=new JLabel();
    scrollPane=new JScrollPane();
    table=new JTable();
    buttonPanel=new JPanel();
    acceptButton=new JButton();
    cancelButton=new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Destinatario");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    contentPanel.setLayout(new AbsoluteLayout());

    listLabel.setText("o seleccione de la lista :");
    contentPanel.add(listLabel,new AbsoluteConstraints(18,54,-1,-1));

    searchField.addKeyListener(this);
    contentPanel.add(searchField,new AbsoluteConstraints(18,27,110,-1));

    searchLabel.setText("Busque por parte del nombre :");
    contentPanel.add(searchLabel,new AbsoluteConstraints(18,9,-1,-1));

    table.setModel(new DefaultTableModel(new Object[][]{},new String[] {"RUT","Razón Social"}));
    table.addKeyListener(this);
    table.addMouseListener(this);
    scrollPane.setViewportView(table);
    contentPanel.add(scrollPane,new AbsoluteConstraints(18,72,414,252));

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    buttonPanel.add(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    contentPanel.add(buttonPanel,new AbsoluteConstraints(171,333,270,36));

    getContentPane().add(contentPanel,new AbsoluteConstraints(0,0,459,369));

    pack();
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource()==acceptButton) onAccept(evt);
    else if (evt.getSource()==cancelButton) onCancel(evt);
  }

  /**
   * Key presses are used because Down and Enter are action keys with no keyTyped events.
   */
  public void keyPressed(KeyEvent evt) {
    if (evt.getSource()==searchField) moveSelectionDown(evt);
    else if (evt.getSource()==table) acceptOnEnter(evt);
  }

  public void keyReleased(KeyEvent evt) {
  }

  public void keyTyped(KeyEvent evt) {
  }

  public void mouseClicked(MouseEvent evt) {
    if (evt.getSource()==table) acceptOnDoubleClick(evt);
  }

  public void mouseEntered(MouseEvent evt) {
  }

  public void mouseExited(MouseEvent evt) {
  }

  public void mousePressed(MouseEvent evt) {
  }

  public void mouseReleased(MouseEvent evt) {
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowClosed(WindowEvent evt) {
  }

  public void windowClosing(WindowEvent evt) {
    if (evt.getSource()==this) closeDialog(evt);
  }

  public void windowDeactivated(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowOpened(WindowEvent evt) {
  }

  private void acceptOnDoubleClick(MouseEvent evt) {
    // The first click of the double-click selects the row, so the second click accepts it.
    if (evt.getClickCount()==2&&table.getSelectedRow()!=-1) confirmSelection();
  }

  private void acceptOnEnter(KeyEvent evt) {
    if (evt.getKeyCode()==KeyEvent.VK_ENTER&&table.getSelectedRow()!=-1) confirmSelection();
  }

  /**
   * Moves the selection down one row. With 3 rows: no selection goes to 0, row 1 goes to 2, and
   * row 2 stays because 2 < 2 is false. With no rows only the focus moves.
   */
  private void moveSelectionDown(KeyEvent evt) {
    if (filteredRows!=null) {
      if (evt.getKeyCode()==KeyEvent.VK_DOWN) {
        int srow=table.getSelectedRow();
        if (srow==-1) {
          if (filteredRows.size()>0) table.setRowSelectionInterval(0,0);
        }
        else {
          if (srow<filteredRows.size()-1) table.setRowSelectionInterval(srow+1,srow+1);
        }
        // Focus goes to the table so the next Enter reaches acceptOnEnter.
        table.requestFocus();
      }
    }
  }

  private void onAccept(ActionEvent evt) {
    confirmSelection();
  }

  private void onCancel(ActionEvent evt) {
    setVisible(false);
    dispose();
  }

  /**
   * Needs a selected row; the shared row order makes srow index the same entry in filteredRows and
   * the table.
   */
  private void confirmSelection() {
    int srow=table.getSelectedRow();
    selectedId=filteredRows.getExtra(srow,"idUsuario")+"";
    // The name comes from column 0 of the same filtered row that supplied the id.
    selectedName=filteredRows.get(srow,0)+"";
    setVisible(false);
    dispose();
  }

  public String getSelectedId() {
    return selectedId;
  }

  public String getSelectedName() {
    return selectedName;
  }

  private void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }

  private JButton acceptButton;
  private JButton cancelButton;
  private ButtonGroup buttonGroup;
  private JLabel searchLabel;
  private JLabel listLabel;
  private JPanel contentPanel;
  private JPanel buttonPanel;
  private JScrollPane scrollPane;
  private JTable table;
  private JTextField searchField;
}
