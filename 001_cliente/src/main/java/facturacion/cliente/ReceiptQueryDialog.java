/*
 * Lets a user look up a received fee receipt by number, type and supplier, show its data on two
 * tabs, and then delete it, correct its number or type, or edit its totals, dates, branch,
 * accounting fields and items and save it. Construction runs loadReceipt, which builds the
 * widgets, loads the document type catalog and then either opens ReceiptSearchDialog or fetches
 * the given document; fetchReceipt and showReceipt fill the fields from the receipt. The shared
 * state field (1 no receipt, 2 consulted, 4 editing) drives updateButtons, which also turns
 * controls off by user permission. Pickers and item edits change only the in-memory receipt, which
 * is sent to storage when saveTotals runs; deletion and number or type corrections go to storage
 * at once.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Account;
import facturacion.ent.Boleta;
import facturacion.ent.Concept;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Permite consultar boletas de honorario, y eliminarlas.
 *
 */
public class ReceiptQueryDialog extends JDialog implements ActionListener, KeyListener, MouseListener {
  // estado del formulario: 1 sin boleta, 2 consultada, 3 y 4 en edicion
  private int state;
  /**
   * The document on screen. fetchReceipt and deleteReceipt replace it, edits change it in place,
   * and saveTotals sends it whole; its number, type and supplierId are the key used by every
   * storage call here.
   */
  private Boleta receipt;

private javax.swing.JButton searchButton;
private javax.swing.JButton cancelButton;
private javax.swing.JButton costCenterButton;
private javax.swing.JButton costCenterListButton;
private javax.swing.JButton conceptButton;
private javax.swing.JButton accountButton;
private javax.swing.JButton deleteButton;
private javax.swing.JButton issueDateButton;
private javax.swing.JButton saveButton;
private javax.swing.JButton menuButton;
private javax.swing.JButton modifyButton;
private javax.swing.JButton periodButton;
private javax.swing.JButton viewDataButton;
private javax.swing.JButton branchButton;
private javax.swing.JLabel numberLabel;
private javax.swing.JLabel issueLabel;
private javax.swing.JLabel documentTypeLabel;
private javax.swing.JLabel liquidLabel;
private javax.swing.JLabel taxLabel;
private javax.swing.JLabel totalLabel;
private javax.swing.JPanel mainPanel;
private javax.swing.JPanel totalsPanel;
private javax.swing.JPanel contentPanel;
private javax.swing.JTabbedPane tabbedPane;
private javax.swing.JLabel commentLabel;
private javax.swing.JLabel periodLabel;
private javax.swing.JLabel branchLabel;
private javax.swing.JLabel costCenterLabel;
private javax.swing.JLabel accountLabel;
private javax.swing.JLabel descriptionLabel;
private javax.swing.JLabel conceptLabel;
private javax.swing.JLabel fundsLabel;
private javax.swing.JLabel supplierLabel;
private javax.swing.JMenuItem correctNumberItem;
private javax.swing.JMenuItem correctTypeItem;
private javax.swing.JPanel costCenterPanel;
private javax.swing.JPanel commentPanel;
private javax.swing.JPanel conceptPanel;
private javax.swing.JPanel accountPanel;
private javax.swing.JPanel descriptionPanel;
private javax.swing.JPanel datesPanel;
private javax.swing.JPanel moreDataPanel;
private javax.swing.JPanel moreDataTab;
private javax.swing.JPanel periodPanel;
private javax.swing.JPanel fundsPanel;
private javax.swing.JPanel branchPanel;
private javax.swing.JPopupMenu popupMenu;
private javax.swing.ButtonGroup buttonGroup;
private javax.swing.JScrollPane tableScrollPane;
private javax.swing.JTable itemsTable;
private javax.swing.JTextField costCenterField;
private javax.swing.JTextField supplierField;
private javax.swing.JTextField commentField;
private javax.swing.JTextField conceptField;
private javax.swing.JTextField accountField;
private javax.swing.JTextField descriptionField;
private javax.swing.JTextField issueDateField;
private javax.swing.JTextField taxField;
private javax.swing.JTextField liquidField;
private javax.swing.JTextField numberField;
private javax.swing.JTextField periodField;
private javax.swing.JTextField fundsField;
private javax.swing.JTextField branchField;
private javax.swing.JTextField documentTypeField;
private javax.swing.JTextField totalField;

  /**
   * Crea una nueva instancia de ReceiptQueryDialog.
   *
   * @param parent ventana principal.
   * @param modal indica si el dialogo es modal.
   */
  public ReceiptQueryDialog(JFrame parent, boolean modal) {
    // The -1 number passed on the next line makes loadReceipt start with an empty receipt and open
    // the search prompt.
    super(parent, modal);
    loadReceipt(-1, -1, -1);
  }

  /**
   * Opens straight onto the document with this number, type and supplier, for callers that already
   * know the key.
   */
  public ReceiptQueryDialog(JDialog parent, boolean modal, long number, int type, int supplier) {
    super(parent, modal);
    loadReceipt(number, type, supplier);
  }

  /**
   * The order matters: widgets must exist before any field is filled, and the type catalog must be
   * loaded before showReceipt turns type ids into names.
   */
  private void loadReceipt(long number, int type, int supplier) {
    buildUi();
    UtilI.centerPanel(moreDataPanel, moreDataTab);
    try {
      // The catalog goes into a static field shared by every user of DocumentTypes; if loading
      // fails the error is shown and the method returns before showWindow, so the dialog is never
      // displayed.
      DocumentTypes.types = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    // -1 is the constructor's sentinel for "no document given".
    if (number == -1) {              // nueva boleta
      receipt = new Boleta();
      state = 1;
      updateButtons();
      // Passing null is fine because searchReceipt never reads its event argument.
      searchReceipt(null);
    } else {                        // consulta la boleta especificada
      // If the fetch fails (error, not found or no permission) the dialog still opens, in state 1
      // with empty fields, so the user can search again.
      if (fetchReceipt(number, type, supplier)) {
        state = 2;
      } else {
        state = 1;
      }
      updateButtons();
    }

    UtilI.showWindow(this);
  }

  // habilita o deshabilita los botones segun el estado
  private void updateButtons() {
    // State 4 (editing) enables save, cancel, all pickers and the editable total, comment and
    // description fields; state 2 enables modify, delete and the correction menu; state 1 leaves
    // only search.
    cancelButton.setEnabled(state == 4);
    searchButton.setEnabled(state == 2 || state == 1);
    modifyButton.setEnabled(state == 2);
    saveButton.setEnabled(state == 4);
    deleteButton.setEnabled(state == 2);
    menuButton.setEnabled(state == 2);
    correctNumberItem.setEnabled(state == 2);
    correctTypeItem.setEnabled(state == 2);
    issueDateButton.setEnabled(state == 4);
    costCenterButton.setEnabled(state == 4);
    costCenterListButton.setEnabled(state == 4);
    conceptButton.setEnabled(state == 4);
    accountButton.setEnabled(state == 4);
    commentField.setEditable(state == 4);
    descriptionField.setEditable(state == 4);
    periodButton.setEnabled(state == 4);
    // Besides editing, changing the branch also needs permission 3.
    branchButton.setEnabled(state == 4 && Permiso.ok(3));
    liquidField.setEditable(state == 4);
    taxField.setEditable(state == 4);
    totalField.setEditable(state == 4);
    // The supplier view button needs a loaded supplier, since a supplierId of 0 has nothing to
    // look up.
    viewDataButton.setEnabled(receipt != null && receipt.supplierId != 0);

    // verifica los permisos
    if (Permiso.ok(7003)) {
      modifyButton.setEnabled(false);
      deleteButton.setEnabled(false);
      correctNumberItem.setEnabled(false);
      correctTypeItem.setEnabled(false);
    }

    // Unless permission 1180 is held, modify, delete and corrections stay on only with 1182 and a
    // shown issue date equal to today's Fecha string. This reads issueDateField, so callers run
    // updateButtons after showReceipt has filled it. Example: a user with only 1182 viewing a
    // receipt issued today keeps these buttons; one issued yesterday loses them.
    if (!Permiso.ok(1180) && !(Permiso.ok(1182) && issueDateField.getText().equals("" + new Fecha()))) {
      modifyButton.setEnabled(false);
      deleteButton.setEnabled(false);
      correctNumberItem.setEnabled(false);
      correctTypeItem.setEnabled(false);
    }

    // Viewing supplier data needs permission 1102 or 1104.
    if (!(Permiso.ok(1102) || Permiso.ok(1104))) {
      viewDataButton.setEnabled(false);
    }
  }

  // construye la interfaz de ususario
  private void buildUi() {
    // Creates every widget first, then places each at fixed pixel coordinates with AbsoluteLayout;
    // the dialog registers itself as listener everywhere, so actionPerformed and the mouse and key
    // handlers dispatch by event source.
    popupMenu = new javax.swing.JPopupMenu();
    correctNumberItem = new javax.swing.JMenuItem();
    correctTypeItem = new javax.swing.JMenuItem();
    buttonGroup = new javax.swing.ButtonGroup();
    contentPanel = new javax.swing.JPanel();
    tabbedPane = new javax.swing.JTabbedPane();
    mainPanel = new javax.swing.JPanel();
    numberLabel = new javax.swing.JLabel();
    numberField = new javax.swing.JTextField();
    supplierLabel = new javax.swing.JLabel();
    supplierField = new javax.swing.JTextField();
    datesPanel = new javax.swing.JPanel();
    issueLabel = new javax.swing.JLabel();
    issueDateField = new javax.swing.JTextField();
    issueDateButton = new javax.swing.JButton();
    totalsPanel = new javax.swing.JPanel();
    liquidLabel = new javax.swing.JLabel();
    taxLabel = new javax.swing.JLabel();
    totalLabel = new javax.swing.JLabel();
    liquidField = new javax.swing.JTextField();
    taxField = new javax.swing.JTextField();
    totalField = new javax.swing.JTextField();
    tableScrollPane = new javax.swing.JScrollPane();
    itemsTable = new javax.swing.JTable();
    viewDataButton = new javax.swing.JButton();
    documentTypeLabel = new javax.swing.JLabel();
    documentTypeField = new javax.swing.JTextField();
    moreDataTab = new javax.swing.JPanel();
    moreDataPanel = new javax.swing.JPanel();
    costCenterPanel = new javax.swing.JPanel();
    costCenterLabel = new javax.swing.JLabel();
    costCenterField = new javax.swing.JTextField();
    costCenterButton = new javax.swing.JButton();
    costCenterListButton = new javax.swing.JButton();
    conceptPanel = new javax.swing.JPanel();
    conceptLabel = new javax.swing.JLabel();
    conceptField = new javax.swing.JTextField();
    conceptButton = new javax.swing.JButton();
    accountPanel = new javax.swing.JPanel();
    accountLabel = new javax.swing.JLabel();
    accountField = new javax.swing.JTextField();
    accountButton = new javax.swing.JButton();
    commentPanel = new javax.swing.JPanel();
    commentLabel = new javax.swing.JLabel();
    commentField = new javax.swing.JTextField();
    descriptionPanel = new javax.swing.JPanel();
    descriptionLabel = new javax.swing.JLabel();
    descriptionField = new javax.swing.JTextField();
    periodPanel = new javax.swing.JPanel();
    periodLabel = new javax.swing.JLabel();
    periodField = new javax.swing.JTextField();
    periodButton = new javax.swing.JButton();
    fundsPanel = new javax.swing.JPanel();
    fundsLabel = new javax.swing.JLabel();
    fundsField = new javax.swing.JTextField();
    branchPanel = new javax.swing.JPanel();
    branchLabel = new javax.swing.JLabel();
    branchField = new javax.swing.JTextField();
    branchButton = new javax.swing.JButton();
    deleteButton = new javax.swing.JButton();
    searchButton = new javax.swing.JButton();
    modifyButton = new javax.swing.JButton();
    saveButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    menuButton = new javax.swing.JButton();

    // The two correction items live in the popup that menuButton opens; updateButtons enables them
    // only for a consulted receipt.
    correctNumberItem.setText("Corregir el N\u00famero del documento");
    correctNumberItem.addActionListener(this);

    popupMenu.add(correctNumberItem);

    correctTypeItem.setText("Corregir el Tipo del documento");
    correctTypeItem.addActionListener(this);


    popupMenu.add(correctTypeItem);


    // Closing with the window button disposes the dialog without any save or confirmation.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Consulta de Boleta de Honorarios recibida");
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
    numberLabel.setText("N\u00famero");
    mainPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 9, -1, -1));

    // Starts read-only; updateButtons later toggles only the comment, description and three total
    // fields, while the rest change only through their pickers.
    numberField.setEditable(false);
    mainPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 27, 80, -1));

    supplierLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
    supplierLabel.setText("Proveedor");
    mainPanel.add(supplierLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 9, -1, -1));

    supplierField.setEditable(false);
    mainPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 27, 306, -1));

    datesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    datesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    issueLabel.setText("Emisi\u00f3n");
    datesPanel.add(issueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

    issueDateField.setEditable(false);
    datesPanel.add(issueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

    issueDateButton.setText("...");
    issueDateButton.addActionListener(this);

    datesPanel.add(issueDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));

    mainPanel.add(datesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, 270, 63));

    totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    liquidLabel.setText("L\u00edquido");
    totalsPanel.add(liquidLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 126, -1, -1));

    taxLabel.setText("Impuesto");
    totalsPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 99, -1, -1));

    totalLabel.setText("Total");
    totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 72, -1, -1));

    liquidField.setEditable(false);
    // 4 is SwingConstants.RIGHT, so amounts line up on the right edge.
    liquidField.setHorizontalAlignment(4);
    totalsPanel.add(liquidField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 126, 80, -1));

    taxField.setEditable(false);
    taxField.setHorizontalAlignment(4);
    totalsPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 99, 80, -1));

    totalField.setEditable(false);
    totalField.setHorizontalAlignment(4);
    totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 72, 80, -1));

    mainPanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 54, 396, 162));

    // Starts with no rows or columns; refreshItemsTable fills it through UtilI.fillTable.
    itemsTable.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    // The key listener serves Delete-to-remove and the mouse listener serves double-click editing
    // of a row.
    itemsTable.addKeyListener(this);
    itemsTable.addMouseListener(this);

    tableScrollPane.setViewportView(itemsTable);

    mainPanel.add(tableScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 702, 207));

    viewDataButton.setText("ver datos");
    viewDataButton.addActionListener(this);
    mainPanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(639, 27, -1, -1));

    documentTypeLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
    documentTypeLabel.setText("Tipo Documento");
    mainPanel.add(documentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    documentTypeField.setEditable(false);
    mainPanel.add(documentTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 198, -1));


    tabbedPane.addTab("Datos Principales", mainPanel);

    // With no layout manager, moreDataPanel is placed by the setBounds call further down and then
    // passed to UtilI.centerPanel in loadReceipt.
    moreDataTab.setLayout(null);

    moreDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    // Stacks the row panels vertically in the order they are added below.
    moreDataPanel.setLayout(new javax.swing.BoxLayout(moreDataPanel, javax.swing.BoxLayout.Y_AXIS));

    costCenterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    costCenterLabel.setText("Centro de Costo");
    costCenterPanel.add(costCenterLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    costCenterField.setEditable(false);
    costCenterPanel.add(costCenterField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

    costCenterButton.setText("...");
    costCenterButton.addActionListener(this);
    costCenterPanel.add(costCenterButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

    // Opens MultiCostCenterDialog, where cost centers are assigned per item instead of one for the
    // whole receipt.
    costCenterListButton.setText(">1");
    costCenterListButton.addActionListener(this);
    costCenterPanel.add(costCenterListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 9, -1, -1));


    moreDataPanel.add(costCenterPanel);

    conceptPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    conceptLabel.setText("Concepto Contable");
    conceptPanel.add(conceptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

    conceptField.setEditable(false);
    conceptPanel.add(conceptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 5, 315, -1));

    conceptButton.setText("...");
    conceptButton.addActionListener(this);
    conceptPanel.add(conceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 5, -1, -1));


    moreDataPanel.add(conceptPanel);

    accountPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    accountLabel.setText("Cuenta Contable");
    accountPanel.add(accountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    accountField.setEditable(false);
    accountPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

    accountButton.setText("...");
    accountButton.addActionListener(this);
    accountPanel.add(accountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));


    moreDataPanel.add(accountPanel);

    commentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    commentLabel.setText("Comentario");
    commentPanel.add(commentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    commentPanel.add(commentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));


    moreDataPanel.add(commentPanel);

    descriptionPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    descriptionLabel.setText("Descripci\u00f3n");
    descriptionPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    descriptionPanel.add(descriptionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));


    moreDataPanel.add(descriptionPanel);

    periodPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    periodLabel.setText("Período Contable");
    periodPanel.add(periodLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    periodField.setEditable(false);
    periodPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

    periodButton.setText("...");
    periodButton.addActionListener(this);
    periodPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, 45, -1));


    moreDataPanel.add(periodPanel);

    fundsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    fundsLabel.setText("Rendición de Fondos");
    fundsPanel.add(fundsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    fundsField.setEditable(false);
    fundsPanel.add(fundsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));


    moreDataPanel.add(fundsPanel);

    branchPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    branchLabel.setText("Sucursal");
    branchPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    branchField.setEditable(false);
    branchPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

    branchButton.setText("...");
    branchButton.addActionListener(this);
    branchPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, 45, -1));


    moreDataPanel.add(branchPanel);

    moreDataTab.add(moreDataPanel);
    moreDataPanel.setBounds(99, 63, 585, 270);

    tabbedPane.addTab("Más Datos", moreDataTab);

    contentPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 740, 468));

    deleteButton.setText("Eliminar");
    deleteButton.addActionListener(this);
    contentPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 477, -1, -1));

    searchButton.setText("Buscar");
    searchButton.addActionListener(this);
    contentPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 477, -1, -1));

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    contentPanel.add(modifyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 477, -1, -1));

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    contentPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 477, -1, -1));

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 477, -1, -1));

    menuButton.setText("...");
    // Uses a mouse listener instead of an action listener so mousePressed has the click point at
    // which to show the popup.
    menuButton.addMouseListener(this);
    contentPanel.add(menuButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(666, 477, -1, -1));


    getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 513));

    // pack sizes the dialog from the 750 by 513 content panel.
    pack();
  }

  /**
   * Manejador de eventos. Distribuye llamadas por tipo de evento.
   *
   * @param e argumentos del evento.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Dispatches by component identity; every widget that sends action events here is matched by
    // one branch.
    if (e.getSource() == issueDateButton) {
      changeIssueDate(e);
    } else if (e.getSource() == viewDataButton) {
      viewReceiptData(e);
    } else if (e.getSource() == costCenterButton) {
      chooseCostCenter(e);
    } else if (e.getSource() == costCenterListButton) {
      editItems(e);
    } else if (e.getSource() == accountButton) {
      chooseAccount(e);
    } else if (e.getSource() == periodButton) {
      choosePeriod(e);
    } else if (e.getSource() == branchButton) {
      chooseBranch(e);
    } else if (e.getSource() == deleteButton) {
      deleteReceipt(e);
    } else if (e.getSource() == searchButton) {
      searchReceipt(e);
    } else if (e.getSource() == modifyButton) {
      enableEditing(e);
    } else if (e.getSource() == saveButton) {
      saveTotals(e);
    } else if (e.getSource() == cancelButton) {
      cancelEdit(e);
    } else if (e.getSource() == correctNumberItem) {
      changeNumber(e);
    } else if (e.getSource() == correctTypeItem) {
      changeDocumentType(e);
    } else if (e.getSource() == conceptButton) {
      chooseConcept(e);
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // Every key press on the table goes to deleteSelectedItem, which filters on state and key code
    // itself.
    if (e.getSource() == itemsTable) {
      deleteSelectedItem(e);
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
    // Every click on the table goes to editItem, which ignores anything but a double-click.
    if (e.getSource() == itemsTable) {
      editItem(e);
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
    // Shows the correction popup where the menu button was pressed.
    if (e.getSource() == menuButton) {
      showPopupMenu(e);
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  /**
   * Like the other pickers, this changes only the in-memory receipt; the period reaches storage
   * when saveTotals runs.
   */
  private void choosePeriod(ActionEvent e) {
    AccountingPeriodPicker dialog = new AccountingPeriodPicker(this, true);
    // A null selection means the picker was closed without choosing.
    if (dialog.getSelected() == null) {
      return;
    }
    AccountingPeriod period = (AccountingPeriod) dialog.getSelected();
    receipt.idPeriodo = period.id;
    periodField.setText("" + period);
  }

  /**
   * Opens the popup at the press point relative to the pressed component.
   */
  private void showPopupMenu(MouseEvent e) {
    popupMenu.show(e.getComponent(), e.getX(), e.getY());
  }

  // cambia el tipo de documento de la boleta
   
  private void changeDocumentType(ActionEvent e) {
    // solicita el nuevo tipo de documento
    int[] validValues = { DocumentTypes.FEE_RECEIPT, DocumentTypes.ELECTRONIC_FEE_RECEIPT };
    // Only the normal and electronic fee receipt types are offered.
    DocumentTypeChooser dialog = new DocumentTypeChooser(this, true, validValues);
    if (dialog.getSelectedId() == -1) {
      return;
    }
    int newType = dialog.getSelectedId();

    // confirma el cambio
    if (!UtilI.confirm(this, "Está seguro de modificar el tipo del documento a\n" + DocumentTypes.getName(newType) + "?")) {
      return;
    }

    // hace el cambio
    try {
      // Sends the old key (current number, type and supplier) with the new type; the local type is
      // updated only after storage accepts, because receipt.type is part of the key every later
      // call uses.
      AppContext.DataAccess.changeDocumentType(AppContext.Session, receipt.number, receipt.type, receipt.supplierId, newType);
    } catch (Exception exception) {
      UtilI.showError(this, exception);
      return;
    }
    documentTypeField.setText(DocumentTypes.getName(newType));
    receipt.type = newType;
  }
   
  /**
   * Corrects the document number in storage right away, outside the edit and save cycle.
   */
  private void changeNumber(ActionEvent e) {
    // solicita el nuevo numero de documento
    String newNumberText = JOptionPane.showInputDialog(this, "Nuevo número para la boleta:");
    // Null means the input box was cancelled.
    if (newNumberText == null) {
      return;
    }

    // lo valida
    if (!Validador.esInt(newNumberText, 1)) {
      UtilI.showWarning(this, "Ingrese un _número_ para la boleta");
      return;
    }
    // Parsed as int although receipt.number is a long, so values past the int range cause parseInt
    // to throw.
    int newNumber = Integer.parseInt(newNumberText);

    // confirma el cambio
    if (!UtilI.confirm(this, "Está seguro de modificar el número de la boleta a " + newNumber + "?")) {
      return;
    }

    // hace el cambio
    try {
      // Uses the current key; as with the type change, the local number changes only after this
      // succeeds so later calls target the renamed row.
      AppContext.DataAccess.changeDocumentNumber(AppContext.Session, receipt.number, receipt.type, receipt.supplierId, newNumber);
    } catch (Exception exception) {
      UtilI.showError(this, exception);
      return;
    }
    numberField.setText("" + newNumber);
    receipt.number = newNumber;
  }

  // muestra los datos del proveedor de la boleta
  private void viewReceiptData(ActionEvent e) {
    // Opens the supplier dialog non-modally, so the user can keep working here while it is open.
    new SupplierDialog(this, false, receipt.supplierId, false);
  }

  
  /**
   * Stores the one chosen cost center through setCentroCosto, and shows only its name in place of
   * the joined list from showCostCenters.
   */
  private void chooseCostCenter(ActionEvent e) {
    CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
    if (dialog.getResult() == null) {
      return;
    }
    CostCenter costCenter = (CostCenter) dialog.getResult();
    receipt.setCentroCosto(costCenter.id);
    costCenterField.setText(costCenter.name);
  }

  // permite editar el item en el cual se ha hecho doble clic
  private void editItem(MouseEvent e) {

    // si no es doble clic
    if (e.getClickCount() != 2) {
      // A single click only selects the row, so it is ignored.
      return;
    }

    // solicita al usuario mas detalle para el item
    int row = itemsTable.getSelectedRow();
    // -1 means no row is selected.
    if (row == -1) {
      return;
    }
    // Uses the table row as an index into receipt.detalles, so the table must list items in that
    // same order, which refreshItemsTable does from receipt.getItems.
    DocumentLine item = (DocumentLine) receipt.detalles.get(row);

    // The current state is passed to the detail dialog along with the item and receipt.
    ServiceDetailDialog dialog = new ServiceDetailDialog(this, true, item, receipt, state);
    if (dialog.getResult() == null) {
      return;
    }
    item = (DocumentLine) dialog.getResult();

    // actualiza la lista de items
    if (state != 2) {
      receipt.reemplazarDetalle(item, row);
      refreshTotals();
    }

    updateButtons();
  }


  /**
   * Rebuilds the item table from scratch each time, so it always mirrors the receipt's current
   * item list.
   */
  private void refreshItemsTable() {

    // datos
    Vector<DocumentLine> itemsList = receipt.getItems();

    // cabecera
    String[] headers = { " ", "Descripción", "Valor" };
    Object[][] data = new Object[itemsList.size()][3];
    for (int row = 0; row < itemsList.size(); row++) {
      DocumentLine item = itemsList.get(row);
      // Row numbers are 1-based: the first item shows as "1.-".
      data[row][0] = row + 1 + ".-";
      data[row][1] = item.description;
      data[row][2] = item.value;
    }

    Informe report = new Informe(headers);
    report.setDatos(data);
    // Formats column index 2, the value column, as figures.
    report.formatearCifras(new int[] { 2 });

    // Column widths for the numbering, description and value columns; the three add up to 100.
    int[] widths = { 6, 83, 11 };
    UtilI.fillTable(itemsTable, widths, report);
  }

  // consulta el documento indicado
  private boolean fetchReceipt(long number, int type, int supplier) {
    // Loads into a local first, so on any failure below the current receipt and display stay as
    // they were.
    Boleta newReceipt;

    try {
      newReceipt = AppContext.DataAccess.getReceipt(AppContext.Session, number, type, supplier);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return false;
    }

    // si no existe el documento
    if (newReceipt == null) {
      // A null result means no receipt matches this number, type and supplier.
      UtilI.showMessage(this, "No existe la boleta indicada");
      return false;
    }

    // verifica permisos para consultar documentos de esta fecha
    if (!Permiso.ok(1185) && !Permiso.ok(1180)) {
      if (!Permiso.ok(1182)) {
        UtilI.showMessage(this, "No tiene permiso para consultar boletas de honorarios");
        return false;
      } else if (!UtilFechas.esHoy(newReceipt.fechaEmision)) {
        UtilI.showMessage(this, "No tiene permiso para consultar boletas de honorarios de fecha no actual");
        return false;
      }
    }

    // Only now does the fetched document replace the current one and get shown; the caller sets
    // the state afterwards.
    receipt = newReceipt;
    showReceipt();
    return true;
  }

  // prepara la interfaz y refresca la tabla de items
  private void setBusy() {
    // Runs before any field is written; fields whose ids are zero (account, concept, funds) are
    // not written by showReceipt, so they keep whatever this call leaves in them instead of the
    // previous receipt's values.
    UtilI.clearFields(this, true);
    refreshItemsTable();
  }

  // muestra la informacion de la boleta actual
  private void showReceipt() {

    // Runs even for an empty receipt, so the table is redrawn and the fields reset before the
    // early return.
    setBusy();

    // A number of 0 is treated as no document, such as the fresh Boleta that deleteReceipt sets,
    // so nothing else is filled.
    if (receipt.number == 0) {
      return;
    }

    numberField.setText("" + receipt.number);
    documentTypeField.setText(DocumentTypes.getName(receipt.type));
    issueDateField.setText("" + receipt.fechaEmision);

    // cambia el id de la sucursal por su nombre en la interfaz
    String branchName;
    // Each catalog lookup below shows its error and returns on failure, leaving every later field
    // unfilled.
    try {
      branchName = AppContext.CatalogService.getBranchName(AppContext.Session, receipt.branchId);
      branchField.setText(branchName);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    // cambia el id del proveedor por su nombre en la interfaz
    String supplierName;
    try {
      supplierName = AppContext.CatalogService.getSupplierName(AppContext.Session, receipt.supplierId);
      supplierField.setText(supplierName);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    liquidField.setText("" + receipt.liquido);
    taxField.setText("" + receipt.impuesto);
    totalField.setText("" + receipt.total);

    String accountName;
    // An account id of 0 means none is set, so no lookup is done.
    if (receipt.accountId != 0) {
      try {
        accountName = AppContext.DataAccess.getAccountName(AppContext.Session, receipt.accountId);
        accountField.setText(accountName);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
    }

    // Builds the cost center text from the receipt's id list; see showCostCenters.
    showCostCenters();

    commentField.setText(receipt.comment);
    descriptionField.setText(receipt.description);

    AccountingPeriod period;
    try {
      // The period and concept lookups share one try, so a failed period lookup also skips the
      // concept name.
      period = AppContext.CatalogService.getAccountingPeriod(AppContext.Session, receipt.idPeriodo);
      periodField.setText("" + period);

      if (receipt.conceptId != 0) {
        String conceptName = AppContext.DataAccess.getConceptName(AppContext.Session, receipt.conceptId);
        conceptField.setText(conceptName);
      }
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    // A funds id of 0 means the receipt has no funds settlement, so the field is left as setBusy
    // left it.
    if (receipt.fundsId != 0) {
      String fundsName;
      try {
        fundsName = AppContext.CatalogService.getSettlementName(AppContext.Session, receipt.fundsId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
      fundsField.setText(fundsName);
    }
  }

  // muestra la lista de centros de costo asociados al documento
  private void showCostCenters() {
    // Joins the name of each cost center id with "; ", so two ids give "first name; second name"
    // and an empty list gives an empty field.
    Vector<Integer> costCenterIdList = receipt.getCentrosCosto();
    String costCenterList = "";
    for (int i = 0; i < costCenterIdList.size(); i++) {
      int costCenterId = costCenterIdList.get(i);
      String costCenterName;
      try {
        costCenterName = AppContext.DataAccess.getCostCenterName(AppContext.Session, costCenterId);
        if (i > 0) {
          costCenterList += "; ";
        }
        costCenterList += costCenterName;
      } catch (Exception exception) {
        UtilI.showError(this, exception);
        return;
      }
    }
    costCenterField.setText(costCenterList);
  }

  // muestra los totales del documento y muestra el estado actual de la lista de items
  private void refreshTotals() {
    // Shows whatever the receipt holds right after eliminarDetalle or reemplazarDetalle, then
    // redraws the item table.
    liquidField.setText("" + receipt.liquido);
    taxField.setText("" + receipt.impuesto);
    totalField.setText("" + receipt.total);
    refreshItemsTable();
  }

  // elimina la boleta actual
  private void deleteReceipt(ActionEvent e) {

    // confirma la eliminacion
    if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta boleta?")) {
      return;
    }

    // elimina la boleta
    try {
      // Deletes by the current key at once; on failure the receipt and screen stay as they were.
      AppContext.DataAccess.deletePurchaseDocument(AppContext.Session, receipt.number, receipt.type, receipt.supplierId);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // limpia los datos actuales y vuelve al estado inicial
    receipt = new Boleta();
    // The fresh Boleta makes showReceipt clear the screen, and state 1 then leaves only search
    // enabled.
    showReceipt();
    state = 1;
    updateButtons();
  }

  // elimina el item en donde se presiono SUPR
  private void deleteSelectedItem(KeyEvent e) {

    // Items can only be removed while editing; in state 2 the key is ignored.
    if (state != 3 && state != 4) {
      return;
    }

    // verifica si oprimio SUPR
    if (e.getKeyCode() != KeyEvent.VK_DELETE) {
      return;
    }

    // identifica la fila
    int row = itemsTable.getSelectedRow();
    if (row == -1) {
      return;
    }

    // The selected row is the item index, as in editItem.
    receipt.eliminarDetalle(row);
    refreshTotals();
  }

  // cambia la fecha de emision del documento
  private void changeIssueDate(ActionEvent e) {
    // The date dialog starts at the current issue date, and a null result means it was cancelled.
    VObtFecha dialog = new VObtFecha(this, true, receipt.fechaEmision);
    if (dialog.get() == null) {
      return;
    }
    receipt.fechaEmision = dialog.get();
    // The accounting date is set equal to the new issue date, so the two stay in step; neither
    // reaches storage until saveTotals.
    receipt.accountingDate = receipt.fechaEmision;
    issueDateField.setText("" + receipt.fechaEmision);
  }

  // guarda la actualizacion de los totales
  private void saveTotals(ActionEvent e) {
    // Runs before the fields are read so that pending edits are part of the text checked below.
    UtilI.commitEdits(this);

    // valida los datos
    if (!Validador.esLong(liquidField.getText(), 0L)) {
      UtilI.showMessage(this, "Ingrese un valor líquido no negativo.");
      return;
    }
    if (!Validador.esLong(taxField.getText(), 0L)) {
      UtilI.showMessage(this, "Ingrese un valor de impuesto no negativo.");
      return;
    }
    if (!Validador.esLong(totalField.getText(), 0L)) {
      UtilI.showMessage(this, "Ingrese un valor total no negativo.");
      return;
    }
    // The totals are copied onto the receipt before the confirmation, and declining returns before
    // the comment and description are copied and before anything is sent.
    receipt.liquido = UtilI.getLong(liquidField);
    receipt.impuesto = UtilI.getLong(taxField);
    receipt.total = UtilI.getLong(totalField);

    if (!UtilI.confirm(this, "¿Los totales están correctos?")) {
      return;
    }

    receipt.comment = commentField.getText();
    receipt.description = descriptionField.getText();

    // guarda la boleta
    try {
      // Sends the whole in-memory receipt, including any picker, date, branch and item changes
      // made while editing.
      AppContext.DataAccess.saveReceipt(AppContext.Session, receipt);
    } catch (Exception e_) {
      UtilI.showError(this, e_);
      return;
    }

    // Only a successful save returns to the consulted state; after an error the dialog stays in
    // editing.
    state = 2;
    updateButtons();
  }

  // descarta los cambios y vuelve a consultar la boleta
  private void cancelEdit(ActionEvent e) {
    // descarta los cambios
    if (!fetchReceipt(receipt.number, receipt.type, receipt.supplierId)) {
      return;
    }
    state = 2;
    updateButtons();
  }

  // activa la edicion de los documentos
  private void enableEditing(ActionEvent e) {
    // Enters editing without copying the receipt, so every change afterwards goes straight into
    // the current object until saved or cancelled.
    state = 4;
    updateButtons();
  }

  // solicita un documento y lo consulta
  private void searchReceipt(ActionEvent e) {
    ReceiptSearchDialog dialog = new ReceiptSearchDialog(this, true);
    // -1 means the prompt was closed without an accepted entry.
    if (dialog.getNumber() == -1) {
      return;
    }
    // The state becomes 2 only when the document is found and may be viewed; otherwise the
    // previous receipt and state remain.
    if (!fetchReceipt(dialog.getNumber(), dialog.getDocType(), dialog.getSupplier())) {
      return;
    }
    state = 2;
    updateButtons();
  }

  // solicita una nueva sucursal
  private void chooseBranch(ActionEvent e) {
    // A null branch means the chooser was closed without a choice.
    SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
    if (dialog.obtenerSucursal() == null) {
      return;
    }
    Sucursal branch = (Sucursal) dialog.obtenerSucursal();
    receipt.branchId = branch.id;
    branchField.setText(branch.nombre);
  }

  // permite asignar varios centros de costo a los items
  private void editItems(ActionEvent e) {
    // The dialog edits the receipt's item list, and its result holds one item per index.
    MultiCostCenterDialog dialog = new MultiCostCenterDialog(this, true, receipt.getItems(), true);
    if (dialog.getResult() == null) {
      return;
    }
    // Each returned item overwrites the detail at the same index, so position i in the result must
    // match item i of the receipt.
    for (int i = 0; i < dialog.getResult().size(); i++) {
      DocumentLine item = (DocumentLine) dialog.getResult().get(i);
      receipt.detalles.set(i, item);
    }
    // After the items change, the receipt's cost center list is rebuilt from them and the joined
    // names are redrawn.
    receipt.updateCostCenters();
    showCostCenters();
    updateButtons();
  }

  // pide una cuenta contable
  private void chooseAccount(ActionEvent e) {
    ChartAccountDialog dialog = new ChartAccountDialog(this, true);
    // A null account means the chart dialog was closed without a choice.
    if (dialog.getSelectedAccount() == null) {
      return;
    }
    Account account = dialog.getSelectedAccount();
    receipt.accountId = account.id;
    accountField.setText(account.name);
  }

  // pide el id del concepto contable
  private void chooseConcept(ActionEvent e) {
    ConceptSelectDialog dialog = new ConceptSelectDialog(this, true);
    // A null concept means the selection dialog was closed without a choice.
    if (dialog.getSelectedConcept() == null) {
      return;
    }
    Concept accountingConcept = dialog.getSelectedConcept();
    receipt.conceptId = accountingConcept.id;
    conceptField.setText(accountingConcept.name);
  }

  /**
   * Modal prompt for a boleta de honorarios: its number, normal or electronic type, and the supplier
   * who issued it. The getters stay -1 unless Aceptar passes its checks.
   */
  static class ReceiptSearchDialog extends JDialog implements ActionListener, java.awt.event.WindowListener {

      /**
       * Kept at -1 until submit succeeds; searchReceipt treats number -1 as cancelled.
       */
      private long number = -1;
      private int type = -1;
      private int supplier = -1;
      /**
       * Null until a supplier is chosen, and submit refuses to finish while it stays null.
       */
      private facturacion.ent.Supplier2 selectedSupplier;

      private javax.swing.JButton acceptButton;
      private javax.swing.JButton cancelButton;
      private javax.swing.JButton supplierButton;
      private javax.swing.ButtonGroup typeGroup;
      private javax.swing.JRadioButton normalRadio;
      private javax.swing.JRadioButton electronicRadio;
      private javax.swing.JTextField numberField;
      private javax.swing.JTextField supplierField;

      /**
       * searchReceipt reads the getters right after this constructor returns, relying on the
       * dialog being modal so the answer is in by then.
       */
      public ReceiptSearchDialog(JDialog parent, boolean modal) {
          super(parent, modal);
          buildUi();
          numberField.requestFocus();
          UtilI.showWindow(this);
      }

      private void buildUi() {
          typeGroup = new javax.swing.ButtonGroup();
          javax.swing.JPanel panel = new javax.swing.JPanel();
          javax.swing.JLabel typeLabel = new javax.swing.JLabel();
          javax.swing.JLabel numberLabel = new javax.swing.JLabel();
          javax.swing.JLabel supplierLabel = new javax.swing.JLabel();
          acceptButton = new javax.swing.JButton();
          cancelButton = new javax.swing.JButton();
          supplierButton = new javax.swing.JButton();
          normalRadio = new javax.swing.JRadioButton();
          electronicRadio = new javax.swing.JRadioButton();
          numberField = new javax.swing.JTextField();
          supplierField = new javax.swing.JTextField();

          setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
          setTitle("Ingrese N\u00b0 de Boleta de Honorarios");
          addWindowListener(this);
          getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
          panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

          typeLabel.setText("TIPO de documento :");
          panel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
          typeGroup.add(normalRadio);
          // Normal is selected by default, and the button group keeps exactly one of the two types
          // chosen.
          normalRadio.setSelected(true);
          normalRadio.setText("Normal");
          panel.add(normalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 45, -1, -1));
          typeGroup.add(electronicRadio);
          electronicRadio.setText("Electr\u00f3nica");
          panel.add(electronicRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, -1, -1));

          numberLabel.setText("N\u00famero :");
          panel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));
          numberField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
          // The action listener on the number field lets Enter submit the same way as Aceptar.
          numberField.addActionListener(this);
          panel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 81, 81, -1));

          supplierLabel.setText("Proveedor :");
          panel.add(supplierLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));
          supplierField.setEditable(false);
          panel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 180, -1));
          supplierButton.setText("...");
          supplierButton.addActionListener(this);
          panel.add(supplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 117, -1, -1));

          acceptButton.setText("Aceptar");
          acceptButton.addActionListener(this);
          panel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 162, -1, -1));
          cancelButton.setText("Cancelar");
          cancelButton.addActionListener(this);
          panel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 162, -1, -1));

          getContentPane().add(panel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 330, 198));
          pack();
      }

      public void actionPerformed(ActionEvent event) {
          // Enter in the number field and the Aceptar button both go through the same checks in
          // submit.
          if (event.getSource() == acceptButton || event.getSource() == numberField) {
              submit();
          } else if (event.getSource() == supplierButton) {
              pickSupplier();
          } else if (event.getSource() == cancelButton) {
              close();
          }
      }

      public void windowActivated(java.awt.event.WindowEvent event) {
      }

      public void windowClosed(java.awt.event.WindowEvent event) {
      }

      /**
       * Closing the window takes the cancel path, so the getters keep returning -1.
       */
      public void windowClosing(java.awt.event.WindowEvent event) {
          if (event.getSource() == this) {
              close();
          }
      }

      public void windowDeactivated(java.awt.event.WindowEvent event) {
      }

      public void windowDeiconified(java.awt.event.WindowEvent event) {
      }

      public void windowIconified(java.awt.event.WindowEvent event) {
      }

      public void windowOpened(java.awt.event.WindowEvent event) {
      }

      /**
       * Only a non-null choice replaces the supplier, and focus then returns to the number field
       * for the next entry.
       */
      private void pickSupplier() {
          SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
          if (dialog.getSelected() == null) {
              return;
          }
          selectedSupplier = (facturacion.ent.Supplier2) dialog.getSelected();
          supplierField.setText(selectedSupplier.name);
          numberField.requestFocus();
      }

      private void submit() {
          // The number is checked before the supplier, so an entry with both missing shows only
          // the number warning.
          if (!reutil.Validador.esLong(numberField.getText(), 1)) {
              UtilI.showWarning(this, "Ingrese un n\u00famero");
              return;
          }
          if (selectedSupplier == null) {
              UtilI.showWarning(this, "Indique el proveedor");
              return;
          }
          // Example: "123" with Electrónica selected gives number 123, the electronic fee receipt
          // type and the chosen supplier's id.
          number = Long.parseLong(numberField.getText());
          type = electronicRadio.isSelected() ? DocumentTypes.ELECTRONIC_FEE_RECEIPT : DocumentTypes.FEE_RECEIPT;
          supplier = selectedSupplier.id;
          close();
      }

      private void close() {
          // Hides and then releases the window, so the modal wait in the constructor ends and
          // searchReceipt can read the getters.
          setVisible(false);
          dispose();
      }

      public long getNumber() {
          return number;
      }

      public int getDocType() {
          return type;
      }

      public int getSupplier() {
          return supplier;
      }
  }
}
