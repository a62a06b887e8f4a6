/*
 * Swing dialog for finding, viewing, creating, editing, voiding and renumbering cost corrections,
 * each a titled document with per-product net unit costs. The three constructors only choose a
 * start mode for init: an empty dialog that prompts a search, a new document, or a document loaded
 * by number. The int state field is the dialog's mode, and updateButtons derives every enabled or
 * editable control from it, the document's status and revision, the detail selection and
 * permissions, so every action sets state and then calls it. Documents come in through
 * loadCorrection, which fills the form via fillFields and fillDetailTable; detail and date edits
 * change the correction object in memory until save inserts or updates it through
 * AppContext.DataAccess.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.Correccion;
import facturacion.app.AppContext;
import reutil.UtilFechas;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class CostCorrectionDialog extends JDialog
    implements ActionListener, KeyListener, MouseListener {
  /**
   * Dialog mode: 1 nothing loaded, 2 viewing a stored document, 3 building a new one (order,
   * details, title, date and observations editable), 4 editing a stored one (only title, date and
   * observations editable).
   */
  private int state;
  /**
   * Document on screen; loadCorrection replaces it, or keeps the previous one when a lookup fails,
   * and the detail and date actions mutate it directly before save sends it.
   */
  private Correccion correction;
  private JButton btnAdd;
  private JButton btnAddDetail;
  private JButton btnVoid;
  private JButton btnOrderHelp;
  private JButton btnSearch;
  private JButton btnCancel;
  private JButton btnChangeNumber;
  private JButton btnSave;
  private JButton btnPrint;
  private JButton btnFixNumberMenu;
  private JButton btnEdit;
  private JButton btnEditDetail;
  private JButton btnPreview;
  private JButton btnRevisionMenu;
  private JLabel lblNumber;
  private JLabel lblDate;
  private JLabel lblOrder;
  private JLabel lblTitle;
  private JLabel lblUser;
  private JLabel lblRevision;
  private JPanel pnlMain;
  private JPanel pnlContent;
  private JPanel pnlDetails;
  private JPanel pnlObservations;
  private JPanel pnlButtons;
  private JScrollPane scrollObservations;
  private JTabbedPane tabs;
  private JMenuItem menuAddRevision;
  private JMenuItem menuFixNumber;
  private JMenuItem menuViewRevisions;
  private JPanel pnlDetailButtons;
  private JPanel pnlMoreData;
  private JPanel pnlExtra;
  private JPopupMenu popupMenu;
  private JPopupMenu revisionPopup;
  private JScrollPane scrollDetails;
  private JTable tableDetails;
  private JTextField txtDate;
  private JTextField txtOrder;
  private JTextField txtRevision;
  private JTextField txtNumber;
  private JTextArea txtObservations;
  private JTextField txtTitle;
  private JTextField txtUser;

  public CostCorrectionDialog(JFrame parent, boolean modal) {
    super(parent, modal);

    //Starts empty and asks for a correction to search
    init(-1, false);
  }

  public CostCorrectionDialog(JFrame parent, boolean modal, boolean create) {
    super(parent, modal);

    //Starts a new correction or asks for one to search
    init(-1, create);

  }

  public CostCorrectionDialog(JDialog parent, boolean modal, int idMaster) {
    super(parent, modal);

    //Displays the given correction
    init(idMaster, false);
  }

  /**
   * number is a document number or -1 for none; with -1, create picks between starting a new
   * document and an empty dialog that immediately prompts a search.
   */
  private void init(int number, boolean create) {
    initComponents();

    // Selection changes re-run updateButtons so the details Modificar button follows whether a row
    // is selected.
    tableDetails.getSelectionModel().addListSelectionListener(
        new TableSelectionListener14(this));

    UtilI.centerPanel(pnlMoreData, pnlExtra);
    btnPreview.setVisible(false);
    btnPrint.setVisible(false);

    if (number == -1) {
      if (create) {
        newCorrection(null);
      }
      else {
        correction = new Correccion();
        state = 1; //ninguno
        updateButtons();
        search(null);
      }
    } //displays documento ya existente
    else {
      // In the evaluation version a given document cannot be opened: the dialog is disposed and
      // init returns before showWindow.
      if (UtilI.versionEvaluacion) {
        UtilI.showWarning(this,
            "En versión de evaluación no puede revisar este documento");
        dispose();
        return;
      }

      //cargo el documento de correccion de costos
      if (loadCorrection(number)) {
        // A failed load (server error or unknown number, already reported by loadCorrection)
        // leaves the dialog in state 1 instead of viewing.
        state = 2; //consulta
      }
      else {
        state = 1; //ninguno
      }

      updateButtons();
    }

    // Called only after state and buttons are set, so the dialog first appears already matching
    // its mode.
    UtilI.showWindow(this);
  }

  /**
   * Enables controls in two passes: first from state alone, then the voided-document and
   * permission checks, which only ever turn controls off, never back on. Example: state 2, status
   * 0, revision 0, permission 730 granted: Anular, Modificar, the revision button and Agregar
   * Revisión are on, while Ver Revisiones is off because revision is not above 0.
   */
  final void updateButtons() {

    btnCancel.setEnabled(state == 3 || state == 4);
    btnSearch.setEnabled(state == 2 || state == 1);
    btnVoid.setEnabled(state == 2);
    btnAdd.setEnabled(state == 2 || state == 1);
    btnPreview.setEnabled(state == 2);
    btnPrint.setEnabled(state == 2);
    btnEdit.setEnabled(state == 2);
    btnSave.setEnabled(state == 3 || state == 4);
    // Adding revisions needs a viewed document with status 0; viewing them needs a revision number
    // above 0.
    btnRevisionMenu.setEnabled(state == 2 && correction.status == 0);
    menuAddRevision.setEnabled(state == 2 && correction.status == 0);
    menuViewRevisions.setEnabled(state == 2 && correction.revision > 0);
    txtOrder.setEditable(state == 3);
    btnOrderHelp.setEnabled(state == 3);
    btnChangeNumber.setEnabled(state == 3 || state == 4);
    txtTitle.setEditable(state == 3 || state == 4);
    txtObservations.setEditable(state == 3 || state == 4);
    btnFixNumberMenu.setEnabled(state == 2);
    menuFixNumber.setEnabled(state == 2);
    // Read here so the details Modificar button is on only with a selected row; editDetailCost
    // relies on that to have a row to edit.
    int selectedDetail = tableDetails.getSelectedRow();
    btnAddDetail.setEnabled(state == 3);
    btnEditDetail.setEnabled(state == 3 && selectedDetail != -1);
    // Detail add and edit buttons are shown only while a new document is being built.
    pnlDetailButtons.setVisible(state == 3);

    // Status 1 marks a voided document (fillFields shows it as NULA); it can no longer be edited,
    // previewed, printed, voided again or revised.
    if (correction != null && correction.status == 1) {
      btnEdit.setEnabled(false);
      btnPreview.setEnabled(false);
      btnPrint.setEnabled(false);
      btnVoid.setEnabled(false);
      menuAddRevision.setEnabled(false);
    }

    // Without either permission no new document can be started, whatever the state.
    if (!Permiso.ok(730) && !Permiso.ok(731)) {
      btnAdd.setEnabled(false);
    }
    // Changing a viewed document needs permission 730, or permission 731 plus a date that
    // is today (UtilFechas.esHoy).
    if (state == 2 &&
        (!Permiso.ok(730) && (!Permiso.ok(731) || !UtilFechas.esHoy(correction.date)))
        ) {
      btnEdit.setEnabled(false);
      menuFixNumber.setEnabled(false);
      btnVoid.setEnabled(false);
      menuAddRevision.setEnabled(false);
    }
  }

  private void initComponents() {
    popupMenu = new JPopupMenu();
    menuFixNumber = new JMenuItem();
    revisionPopup = new JPopupMenu();
    menuAddRevision = new JMenuItem();
    menuViewRevisions = new JMenuItem();
    pnlContent = new JPanel();
    tabs = new JTabbedPane();
    pnlMain = new JPanel();
    lblNumber = new JLabel();
    txtNumber = new JTextField();
    lblTitle = new JLabel();
    txtTitle = new JTextField();
    txtDate = new JTextField();
    btnChangeNumber = new JButton();
    lblDate = new JLabel();
    pnlDetails = new JPanel();
    scrollDetails = new JScrollPane();
    tableDetails = new JTable();
    pnlDetailButtons = new JPanel();
    btnAddDetail = new JButton();
    btnEditDetail = new JButton();
    pnlObservations = new JPanel();
    scrollObservations = new JScrollPane();
    txtObservations = new JTextArea();
    lblOrder = new JLabel();
    txtOrder = new JTextField();
    btnOrderHelp = new JButton();
    lblRevision = new JLabel();
    txtRevision = new JTextField();
    btnRevisionMenu = new JButton();
    pnlExtra = new JPanel();
    pnlMoreData = new JPanel();
    lblUser = new JLabel();
    txtUser = new JTextField();
    pnlButtons = new JPanel();
    btnSearch = new JButton();
    btnVoid = new JButton();
    btnAdd = new JButton();
    btnEdit = new JButton();
    btnSave = new JButton();
    btnCancel = new JButton();
    btnPreview = new JButton();
    btnPrint = new JButton();
    btnFixNumberMenu = new JButton();
    // The renumber item lives in a popup opened by pressing the '...' button in the button bar.
    menuFixNumber.setText("Corregir el número del documento");
    menuFixNumber.addActionListener(this);

    popupMenu.add(menuFixNumber);

    menuAddRevision.setText("Agregar Revisión(de los detalles)");
    menuAddRevision.addActionListener(this);

    revisionPopup.add(menuAddRevision);

    menuViewRevisions.setText("Ver Revisiones");
    menuViewRevisions.addActionListener(this);

    revisionPopup.add(menuViewRevisions);

    // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog.
    setDefaultCloseOperation(2);
    setTitle("Corrección de Costos");
    getContentPane().setLayout(new AbsoluteLayout());

    pnlContent.setLayout(new AbsoluteLayout());

    pnlMain.setLayout(new AbsoluteLayout());

    lblNumber.setFont(new Font("Tahoma", 1, 12));
    lblNumber.setText("Número");
    pnlMain.add(lblNumber, new AbsoluteConstraints(144, 9, -1, -1));

    txtNumber.setEditable(false);
    pnlMain.add(txtNumber, new AbsoluteConstraints(144, 27, 72, -1));

    lblTitle.setFont(new Font("Tahoma", 1, 12));
    lblTitle.setText("Título");
    pnlMain.add(lblTitle, new AbsoluteConstraints(378, 9, -1, -1));

    txtTitle.setEditable(false);
    pnlMain.add(txtTitle, new AbsoluteConstraints(378, 27, 252, -1));

    txtDate.setEditable(false);
    pnlMain.add(txtDate, new AbsoluteConstraints(234, 27, 81, -1));

    btnChangeNumber.setText("...");
    btnChangeNumber.addActionListener(this);

    pnlMain.add(btnChangeNumber, new AbsoluteConstraints(315, 27, -1, -1));

    lblDate.setFont(new Font("Tahoma", 1, 12));
    lblDate.setText("Fecha");
    pnlMain.add(lblDate, new AbsoluteConstraints(234, 9, -1, -1));

    pnlDetails.setBorder(BorderFactory.createTitledBorder("Detalles"));
    pnlDetails.setLayout(new BorderLayout());

    // Starts with no rows or columns; fillDetailTable supplies both through UtilI.fillTable.
    tableDetails.setModel(new DefaultTableModel(new Object[][] {

        }
        , new String[] {
        }
        ));
    // Key and mouse events drive Delete-to-remove and double-click-to-open on detail rows.
    tableDetails.addKeyListener(this);
    tableDetails.addMouseListener(this);

    scrollDetails.setViewportView(tableDetails);

    pnlDetails.add(scrollDetails, "Center");

    // Alignment 2 is FlowLayout.RIGHT, keeping the detail buttons at the right edge.
    pnlDetailButtons.setLayout(new FlowLayout(2, 5, 1));

    btnAddDetail.setText("Agregar");
    btnAddDetail.addActionListener(this);

    pnlDetailButtons.add(btnAddDetail);

    btnEditDetail.setText("Modificar");
    btnEditDetail.addActionListener(this);

    pnlDetailButtons.add(btnEditDetail);
    pnlDetails.add(pnlDetailButtons, "South");
    pnlMain.add(pnlDetails, new AbsoluteConstraints(9, 72, 765, 207));

    pnlObservations.setBorder(BorderFactory.createTitledBorder("Observaciones"));
    pnlObservations.setLayout(new BorderLayout());

    txtObservations.setColumns(20);
    txtObservations.setRows(3);
    scrollObservations.setViewportView(txtObservations);
    pnlObservations.add(scrollObservations, "Center");
    pnlMain.add(pnlObservations, new AbsoluteConstraints(9, 279, 765, 99));

    lblOrder.setFont(new Font("Tahoma", 1, 12));
    lblOrder.setText("Orden");
    pnlMain.add(lblOrder, new AbsoluteConstraints(18, 9, -1, -1));
    pnlMain.add(txtOrder, new AbsoluteConstraints(18, 27, 72, -1));

    btnOrderHelp.setText("?");
    btnOrderHelp.addActionListener(this);
    pnlMain.add(btnOrderHelp, new AbsoluteConstraints(90, 27, -1, -1));

    lblRevision.setFont(new Font("Tahoma", 1, 12));
    lblRevision.setText("N° Revisión");
    pnlMain.add(lblRevision, new AbsoluteConstraints(648, 9, -1, -1));

    txtRevision.setEditable(false);
    pnlMain.add(txtRevision, new AbsoluteConstraints(648, 27, 72, -1));

    btnRevisionMenu.setText("...");
    // A mouse listener instead of an action listener, so mousePressed can open the popup at the
    // pointer position.
    btnRevisionMenu.addMouseListener(this);

    pnlMain.add(btnRevisionMenu, new AbsoluteConstraints(720, 27, -1, -1));
    tabs.addTab("Datos Principales", pnlMain);

    pnlExtra.setLayout(new AbsoluteLayout());

    pnlMoreData.setBorder(BorderFactory.createTitledBorder("Más Datos"));
    pnlMoreData.setLayout(new AbsoluteLayout());

    lblUser.setText("Usuario(AG)");
    pnlMoreData.add(lblUser, new AbsoluteConstraints(27, 36, -1, -1));

    txtUser.setEditable(false);
    pnlMoreData.add(txtUser, new AbsoluteConstraints(126, 36, 252, -1));
    pnlExtra.add(pnlMoreData, new AbsoluteConstraints(162, 144, 405, 72));
    tabs.addTab("Más Datos", pnlExtra);
    pnlContent.add(tabs, new AbsoluteConstraints(0, 0, 792, 414));

    // Alignment 1 is FlowLayout.CENTER.
    pnlButtons.setLayout(new FlowLayout(1, 4, 5));

    btnSearch.setText("Buscar");
    btnSearch.addActionListener(this);
    pnlButtons.add(btnSearch);

    btnVoid.setText("Anular");
    btnVoid.addActionListener(this);
    pnlButtons.add(btnVoid);

    btnAdd.setText("Agregar");
    btnAdd.addActionListener(this);
    pnlButtons.add(btnAdd);

    btnEdit.setText("Modificar");
    btnEdit.addActionListener(this);
    pnlButtons.add(btnEdit);

    btnSave.setText("Guardar");
    btnSave.addActionListener(this);
    pnlButtons.add(btnSave);

    btnCancel.setText("Cancelar");
    btnCancel.addActionListener(this);
    pnlButtons.add(btnCancel);

    btnPreview.setText("Preview");
    btnPreview.addActionListener(this);
    pnlButtons.add(btnPreview);

    btnPrint.setText("Imprimir");
    btnPrint.addActionListener(this);
    pnlButtons.add(btnPrint);

    btnFixNumberMenu.setText("...");

    // Like btnRevisionMenu, pressing it shows popupMenu at the click point.
    btnFixNumberMenu.addMouseListener(this);

    pnlButtons.add(btnFixNumberMenu);
    pnlContent.add(pnlButtons, new AbsoluteConstraints(0, 423, 792, 36));
    getContentPane().add(pnlContent, new AbsoluteConstraints(0, 0, 792, 459));
    pack();
  }

  /**
   * Routes each action event by its source; the two '...' popup buttons are not listed here
   * because they go through mousePressed.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnChangeNumber) {
      changeNumber(e);
    }
    else if (e.getSource() == btnAddDetail) {
      addDetail(e);
    }
    else if (e.getSource() == btnEditDetail) {
      editDetailCost(e);
    }
    else if (e.getSource() == btnOrderHelp) {
      showOrderHelp(e);
    }
    else if (e.getSource() == btnSearch) {
      search(e);
    }
    else if (e.getSource() == btnVoid) {
      voidCorrection(e);
    }
    else if (e.getSource() == btnAdd) {
      newCorrection(e);
    }
    else if (e.getSource() == btnEdit) {
      modify(e);
    }
    else if (e.getSource() == btnSave) {
      save(e);
    }
    else if (e.getSource() == btnCancel) {
      cancel(e);
    }
    else if (e.getSource() == btnPreview) {
      preview(e);
    }
    else if (e.getSource() == btnPrint) {
      printCorrection(e);
    }
    else if (e.getSource() == menuFixNumber) {
      fixNumber(e);
    }
    else if (e.getSource() == menuAddRevision) {
      addRevision(e);
    }
    else if (e.getSource() == menuViewRevisions) {
      viewRevisions(e);
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getSource() == tableDetails) {
      removeDetailOnKey(e);
    }
  }

  @Override
  public void keyReleased(KeyEvent e) {
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == tableDetails) {
      openDetail(e);
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.getSource() == btnRevisionMenu) {
      showRevisionMenu(e);
    }
    else if (e.getSource() == btnFixNumberMenu) {
      showFixMenu(e);
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  /**
   * Asks for a number, confirms, sends it with the old number to the server, and changes the field
   * and the correction only after the server accepts, so a failure leaves both on the old number.
   */
  private void fixNumber(ActionEvent e) {
    String number = JOptionPane.showInputDialog(this,
                                                "Nuevo número para el documento:");
    // null means the user cancelled the input dialog.
    if (number == null) {
      return;
    }
    if (!Validador.esInt(number, 1)) {
      UtilI.showWarning(this, "Ingrese un _número_ para el documento");
      return;
    }
    int newNumber = Integer.parseInt(number);
    if (!UtilI.confirm(
        this, "Está seguro de modificar el número del documento a " + newNumber +
        "?")) {
      return;
    }

    //informa al servidor
    try {
      AppContext.DataAccess.changeCostCorrectionNumber(AppContext.Session, correction.number, newNumber);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    txtNumber.setText("" + newNumber);
    correction.number = newNumber;
  }

  private void showFixMenu(MouseEvent e) {
    popupMenu.show(e.getComponent(), e.getX(), e.getY());
  }

  private void preview(ActionEvent e) {
  }

  /**
   * Voids through the server, which as the confirmation text says adds a detail-less correction as
   * a revision, then reloads the same number so the form shows the new status and revision.
   */
  private void voidCorrection(ActionEvent e) {
    if (!UtilI.confirm(
        this,
        "Está seguro de \"ANULAR\" esta Corrección de Costos?\n" +
        "Se creará una nueva CORRECCIÓN pero SIN detalles, como una revisión.")) {
      return;
    }

    //informo de la anulación
    try {
      AppContext.DataAccess.annulCostCorrection(AppContext.Session, correction.number);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    //cargo de nuevo el resultado
    if (!loadCorrection(correction.number)) {
      // The void already succeeded; the dialog drops to state 1 while the previous values stay on
      // screen, since a failed loadCorrection does not touch them.
      UtilI.showMessage(this,
                                      "El documento se anuló, pero no se " +
                                      "pudo volver a recuperar.");
      state = 1;
      updateButtons();
      return;
    }
    state = 2;
    updateButtons();
  }

  /**
   * Rebuilds the details table from correction.getDetails(), one row per detail in list order, so
   * table row i is detail i; removal, opening and cost editing depend on that mapping. Code and
   * description are fetched from CatalogService for each detail, two calls per row.
   */
  private void fillDetailTable() {
    String[] headers = new String[] {
        "Código", "Descripción", "Costo U. Neto"};
    final Informe data = new reutil.Informe(headers);
    // Column 2 is the cost column, formatted as a figure.
    data.formatearCifras(new int[] {2});

    //lleno el arreglo
    Vector details = correction.getDetails();
    for (int i = 0; i < details.size(); i++) {
      Vector rowData = new Vector();
      facturacion.ent.CorrectionDetail d = (facturacion.ent.CorrectionDetail) details.get(i);

      String code;
      String description;

      try {
        code = AppContext.CatalogService.getProductCode(AppContext.Session, d.productId);
        description = AppContext.CatalogService.getProductDescription(AppContext.Session, d.productId);
      }
      catch (Exception ex) {
        // A lookup error stops the whole fill before UtilI.fillTable, so the table is not refilled
        // at all.
        UtilI.showError(this, ex);
        return;
      }
      rowData.add(code);
      rowData.add(description);
      rowData.add(d.costoUnitario);

      data.agregarFila(rowData);
    }

    //llamo al método de la tabla
    int[] cols = new int[] {
        15, 75, 10};
    // Widths per column in order: code 15, description 75, cost 10.
    UtilI.fillTable(tableDetails, cols, data);
  }

  /**
   * Returns true only when a stored document was fetched and shown. -1 resets to an empty
   * Correccion and clears the form; a server error or unknown number shows a message and returns
   * false without touching correction or the fields, so the previously loaded document stays on
   * screen.
   */
  private boolean loadCorrection(int number) {
    if (number == -1) {
      correction = new Correccion();
      UtilI.clearFields(this, true);
      return false;
    }

    Correccion dt;
    try {
      dt = AppContext.DataAccess.getCostCorrection(AppContext.Session, number);
    }
    catch (Exception e) {
      UtilI.showError(this, e);
      return false;
    }
    if (dt == null) {
      UtilI.showMessage(this,
                                      "NO EXISTE corrección de costo número " +
                                      number);
      return false;
    }

    //asigno
    correction = dt;
    fillFields();

    return true;
  }

  //refresca las tablas
  private void reloadDetailTable() {
    UtilI.clearFields(this, true);
    fillDetailTable();
  }

  private void fillFields() {
    // Runs first because it clears the whole form; fields set before it would be wiped.
    reloadDetailTable();

    // With number 0 only the cleared form and the details table remain.
    if (correction.number == 0) {
      return;
    }

    //llena los campos
    txtOrder.setText("" + correction.orderNumber);

    txtNumber.setText("" + correction.number);
    txtDate.setText("" + correction.date);
    txtTitle.setText(correction.title);
    // Shows N/A unless revision is above 0; e.g. revision 2 shows "2".
    txtRevision.setText("N/A");

    //número de revisión
    if (correction.revision > 0) {
      txtRevision.setText("" + correction.revision);
    }

    //coloca el usuario
    if (correction.user != null) {
      txtUser.setText(correction.user);
    }

    //si se anuló
    if (correction.status == 1) {
      // Voided documents show a marker title and stop here, so observations stay blank and
      // refreshTable is skipped.
      txtTitle.setText("***  N U L A  ***");
      return;
    }

    txtObservations.setText(Util.toDisplayText(correction.observations));

    //muestra las tablas
    refreshTable();
  }

  private void refreshTable() {
    //asigno a las tablas
    fillDetailTable();
  }

  /**
   * Lets the user pick the document date through VObtFecha, starting from the current one; a null
   * result leaves the date unchanged.
   */
  private void changeNumber(ActionEvent e) {
    reutil.VObtFecha d = new reutil.VObtFecha(this, true, correction.date);
    if (d.get() == null) {
      return;
    }

    correction.date = d.get();
    txtDate.setText("" + correction.date);
  }

  /**
   * Validates a title and at least one detail, copies the form text into correction, then inserts
   * in state 3 or updates in state 4; only success moves to state 2, while any failure keeps the
   * current mode and edits.
   */
  private void save(ActionEvent e) {
    UtilI.commitEdits(this);

    //Valida la corrección de costos
    if (txtTitle.getText().length() == 0) {
      UtilI.showMessage(this, "Indique un TÍTULO");
      return;
    }
    if (correction.details.size() == 0) {
      UtilI.showMessage(this, "Indique al menos un DETALLE");
      return;
    }

    correction.title = txtTitle.getText();
    correction.observations = Util.formatear(txtObservations.getText());

    //si es nuevo
    if (state == 3) {
      // Order numbers are read only for new documents, since txtOrder is editable only in state 3:
      // an empty field stays 0, "15" becomes 15.
      correction.orderNumber = 0;
      //obtiene los datos del formato
      if (txtOrder.getText().length() != 0) {
        if (!Validador.esInt(txtOrder.getText(), 1)) {
          UtilI.showMessage(this, "Ingrese un n° de orden VÁLIDO");
          return;
        }
        correction.orderNumber = Integer.parseInt(
            txtOrder.getText());
      }
    }

    //guarda los cambios
    try {
      if (state == 3) {
        // The server returns the assigned document number at index 0 and the stored order number
        // at index 1, shown so the form matches the saved document.
        Vector ids = AppContext.DataAccess.insertCostCorrection(AppContext.Session, correction);
        correction.number = ( (Integer) ids.get(0)).intValue();
        correction.orderNumber = ( (Integer) ids.get(1)).intValue();
        txtNumber.setText("" + correction.number);
        txtOrder.setText("" + correction.orderNumber);
      }
      else {
        AppContext.DataAccess.updateCostCorrection(AppContext.Session, correction);
      }
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    //todo esta ok
    state = 2;
    updateButtons();
  }

  /**
   * Discards edits: a new document (state 3) is dropped for an empty dialog in state 1; an edited
   * one (state 4) is reloaded from the server and shown in state 2.
   */
  private void cancel(ActionEvent e) {
    //limpia los datos modificados y vuelve
    if (state == 3) {
      loadCorrection(-1);
      state = 1;
    }
    else {
      loadCorrection(correction.number);
      state = 2;
    }
    updateButtons();
  }

  /**
   * Only switches to state 4; updateButtons then unlocks title, date and observations, and save
   * later updates instead of inserting.
   */
  private void modify(ActionEvent e) {
    state = 4;
    updateButtons();
  }

  private void printCorrection(ActionEvent e) {
  }

  //pide el número del documento y lo carga
  private void search(ActionEvent e) {
    // Same evaluation-version block as in init, here before asking for a number.
    if (UtilI.versionEvaluacion) {
      UtilI.showWarning(this,
          "En versión de evaluación no puede revisar este documento");
      return;
    }
    String number = JOptionPane.showInputDialog(this,
                                                "Ingrese el número del documento:");
    if (number == null) {
      return;
    }
    if (!Validador.esInt(number, 1)) {
      UtilI.showMessage(this, "Ingrese un número correcto.");
      return;
    }

    //listo
    if (!loadCorrection(Integer.parseInt(number))) {
      // On failure the previous document and mode stay as they were.
      return;
    }
    state = 2;
    updateButtons();
  }

  /**
   * Delete on a selected row removes that detail, only while building a new document; the row
   * index equals the detail index because fillDetailTable adds rows in list order.
   */
  private void removeDetailOnKey(KeyEvent e) {
    if (state != 3) {
      return;
    }
    if (e.getKeyCode() != KeyEvent.VK_DELETE) {
      return;
    }

    //selecciona la tabla
    int selectedRow = tableDetails.getSelectedRow();
    if (selectedRow == -1) {
      return;
    }

    //elimina la fila de la tabla
    correction.removeDetail(selectedRow);

    //actualiza la tabla
    fillDetailTable();
    // Buttons are refreshed because the removal changes the selection that the details Modificar
    // button depends on.
    updateButtons();
  }

  /**
   * An exact double-click opens the clicked detail's product in a non-modal ProductDetailDialog,
   * in any state.
   */
  private void openDetail(MouseEvent e) {
    if (e.getClickCount() != 2) {
      return;
    }
    //selecciona la tabla
    int selectedRow = tableDetails.getSelectedRow();
    if (selectedRow == -1) {
      return;
    }

    //muestra la ventana
    facturacion.ent.CorrectionDetail d = (facturacion.ent.CorrectionDetail)
        correction.details.get(selectedRow);
    new ProductDetailDialog(this, false, d.productId);
  }

  /**
   * Picks a product, rejects one already in the details, asks its net unit cost and appends the
   * new detail; cancelling either dialog adds nothing.
   */
  private void addDetail(ActionEvent e) {
    //selecciono el producto
    ProductSearchDialog d = new ProductSearchDialog(this, true);
    if (d.getSelectedProduct() == null) {
      return;
    }
    facturacion.ent.Product2 product = d.getSelectedProduct();

    //verifica que no exista el código en la tabla
    if (Util.estaAqui(product.id, correction.getProductIds()) ==
        true) {
      // Each product may appear only once among the details.
      UtilI.showWarning(this, "YA ESTÁ AGREGADO");
      return;
    }

    //crea un nuevo detalle y los agrega al detalle
    facturacion.ent.CorrectionDetail cd = new facturacion.ent.CorrectionDetail();
    cd.productId = product.id;

    //pide el nuevo costo para este producto
    cd.costoUnitario = UtilI.askDecimal(this, "Costo U. Neto?", null, 1L,
                                   true, 6);
    if (cd.costoUnitario == null) {
      return;
    }

    //agrega el nuevo detalle
    correction.addDetail(cd);

    //actualiza las tablas
    fillDetailTable();
    updateButtons();
    btnAddDetail.requestFocus();
  }

  /**
   * Reached only through the details Modificar button, which updateButtons enables just in state 3
   * with a selected row; the chosen row indexes the details list directly.
   */
  private void editDetailCost(ActionEvent e) {
    //selecciona la tabla
    int selectedRow = tableDetails.getSelectedRow();

    //muestra la ventana para que lo modifique
    facturacion.ent.CorrectionDetail d = (facturacion.ent.CorrectionDetail)
        correction.getDetails().get(
            selectedRow);

    //muestra el dialogo con el costo
    BigDecimal cost = UtilI.askDecimal(this, "Costo U. Neto?",
                                              Util.formatPlain(d.costoUnitario), 1L, true,
                                              6);
    if (cost == null) {
      return;
    }
    // The new cost replaces the detail's in memory; it reaches the server only on save.
    d.costoUnitario = cost;
    fillDetailTable();
    updateButtons();
  }

  private void showOrderHelp(ActionEvent e) {
    UtilI.showTextDialog(
        this,
        "N° Orden",
        "N° de Orden se refiere al mismo N° de Orden en el Listado Maestro de Vales.\n" +
        "Con ello puede modificar cómo estuvo el costo en un tiempo dado.\n\n" +
        "Si sólo desea modificar directamente los costos actuales, deje el campo en blanco."
        );
  }

  private void newCorrection(ActionEvent e) { //initializes a new Correction

    //crea el documento con una fecha nueva
    loadCorrection(-1);
    // A fresh Fecha becomes the date, shown at once since loadCorrection(-1) has just cleared the
    // form.
    correction.date = new reutil.
        Fecha();
    txtDate.setText("" + correction.date);
    state = 3;
    updateButtons();
    txtTitle.requestFocus();
  }

  private void showRevisionMenu(MouseEvent e) {
    revisionPopup.show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * Opens the modal revision dialog with true as its last argument, then reloads the document by
   * number so the form and buttons reflect any new revision.
   */
  private void addRevision(ActionEvent e) {
    //muestrame la pantalla
    new DetalleCorreccionDialog(this, true,
                                              correction, true);

    //recarga el documento
    loadCorrection(correction.number);
    updateButtons();
  }

  /**
   * Same dialog with false as its last argument, followed by the same reload.
   */
  private void viewRevisions(ActionEvent e) {
    //muestra la pantalla
    new DetalleCorreccionDialog(this, true,
                                              correction, false);
    //recarga el documento de esta corrección original
    loadCorrection(correction.number);
    updateButtons();
  }
}
