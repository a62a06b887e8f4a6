/*
 * Records one client payment against that client's open debts. The user picks a receipt date, a
 * client, an optional branch and a payment type; each type button fills the shared `payment`
 * through a sub-dialog. Then the user selects and orders debt rows and can add destination
 * accounts before saving through `AppContext.CatalogService`. `debts`, `debtModel` and the rows of
 * `debtTable` share one index, so row i always describes `debts.get(i)`. Loading a client, branch
 * or filter runs `loadDebts`, which rebuilds the table and resets `payment`. Every edit recomputes
 * the "A pagar" column through `refreshDebtTable` and `distributePayment`, and then calls
 * `updateButtonStates`.
 */
package facturacion.cliente;

import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.AccountAllocation;
import facturacion.ent.BankAccount;
import facturacion.ent.Client;
import facturacion.ent.ClientSettings;
import facturacion.ent.CreditNote;
import facturacion.ent.DebtInfo;
import facturacion.ent.DebtItem;
import facturacion.ent.DeudaCliente;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.PaymentDetail;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PaymentDialog extends JDialog implements 
java.awt.event.ActionListener, java.awt.event.ItemListener, java.awt.event.KeyListener, java.awt.event.MouseListener, java.awt.event.WindowListener
{
 /**
  * Value 2 is set once a client is loaded, either by the first constructor or by `selectClient`;
  * of the shown methods only `updateButtonStates` reads it.
  */
 private int mode = 1;
 /**
  * The client whose debts are listed. Its `id` feeds every server query, the advance and surplus
  * debt ids, and the history, data and notes windows.
  */
 private Client original;
 /**
  * Branch filter for `loadDebts`; null sends -1 as the branch id to `getDebtInfo`.
  */
 private Sucursal branch = null;
 /**
  * Taken from `DocumentTypes.settings` after `DocumentTypes.load()`; `updateButtonStates` reads
  * `printEnabled`, so this must be set before that method first runs.
  */
 private ClientSettings settings = null;
 /**
  * Result of the last successful `getDebtInfo`. Besides the debt list and totals, its `bankData`
  * and `chequeData` prefill the cheque and bank-draft dialogs.
  */
 private DebtInfo debtInfo = null;
 /**
  * Debt rows in display order. The move buttons reorder this vector and then rebuild the table,
  * and that order decides which debts `distributePayment` pays first.
  */
 private java.util.Vector debts = new java.util.Vector();
 /**
  * Replaced on every `rebuildDebtTable`. Column 6 holds pending amounts clamped at zero, which
  * `distributePayment` and `preselectDebts` read; column 7 holds the amount to pay, written by
  * `refreshDebtTable`.
  */
 private Informe debtModel = new Informe();
 private Informe detailModel;
 /**
  * The payment being built. `loadDebts` swaps in a fresh instance and keeps only the date, so
  * choosing another client, branch or filter drops the chosen type, amount and accounts.
  */
 private Payment payment = new Payment();
 /**
  * Keeps the last saved payment after `loadDebts` has replaced `payment`, so that `printReceipt`
  * still has it to print.
  */
 private Payment savedPayment = null;
 /**
  * True only while `refreshDebtTable` rewrites the table; the field is package-private.
  */
 boolean updatingSelection = false;
 /**
  * When true, a successful save stores the payment in `result` and disposes the dialog instead of
  * reloading debts.
  */
 private boolean closeOnSave = false;
 private Object result = null;
 /**
  * Set true after the first successful save and never cleared here; together with an empty payment
  * type it shows `savedLabel`.
  */
 private boolean saved = false;
 /**
  * True when the user holds none of permissions 201, 221, 222 and 223. It relabels the debt list,
  * hides the account panel, is passed to `getDebtInfo` and limits `showNotes`.
  */
 private boolean restricted = false;
 /**
  * The `paymentId` argument is passed to `getClient`, and the dialog opens with that client's
  * debts already loaded.
  */
 public PaymentDialog(javax.swing.JFrame parent, boolean modal, int paymentId)
 {
  super(parent, modal);
  initialize(paymentId);
 }

 /**
  * Starts with no client (mode 1); used when the caller wants the saved payment back through
  * `getResult`.
  */
 public PaymentDialog(javax.swing.JDialog parent, boolean modal, boolean closeOnSave)
 {
  super(parent, modal);
  this.closeOnSave = closeOnSave;
  initialize(-1);
 }

 /**
  * Widgets must exist before permissions, settings and client loading touch them, hence
  * `buildComponents` first. Any load failure disposes the dialog and returns before the selection
  * listener is attached or the window is shown.
  */
 private void initialize(int paymentId)
 {
  buildComponents();
  // `restricted` is fixed here once; permissions are not checked again later.
  if(!Permiso.ok(201) && !Permiso.ok(221) && !Permiso.ok(222) && !Permiso.ok(223))
  {
   restricted = true;
  }
  
  filterPanel.setVisible(false);
  noteLabel.setVisible(false);
  if(restricted)
  {
   debtLabel.setText("Boletas del d\u00eda al Cliente:");
   accountPanel.setVisible(false);
  }
  // carga variables de tipos de documentos
  try
  {
   // `settings` must be non-null before `updateButtonStates` runs, so a failure here has to stop
   // construction.
   DocumentTypes.load();
   settings = DocumentTypes.settings;
  }
  catch(Exception rex)
  {
   UtilI.showError(this, rex);
   dispose();
   return;
  }
  payment.date = new Fecha();
  // `amountField` displays the receipt date; `savePayment` parses that text back into
  // `payment.date`.
  amountField.setText("" + payment.date);
  if(AppContext.simplifiedMode)
  {
   depositButton.setVisible(false);
   transferButton.setVisible(false);
  }
  // This visibility is recomputed by `updateButtonStates`, which also requires
  // `payment.allowsDestinationAccounts()`.
  accountPanel.setVisible(AppContext.accountsEnabled && !restricted);
  if(paymentId != -1)
  {
   try
   {
    original = AppContext.DataAccess.getClient(AppContext.Session, paymentId);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    dispose();
    return;
   }
  
   clientField.setText(original.name);
   // `loadDebts` runs while `mode` is still 1; mode becomes 2 only after it, and
   // `updateButtonStates` below sees the final value.
   loadDebts();
   mode = 2;
  }
  // Attached only after the first load, so building the initial debt table does not reach this
  // listener.
  debtTable.getSelectionModel().addListSelectionListener(new GuardedSelectionListener(this));
  updateButtonStates();
  UtilI.showWindow(this);
 }
 
 /**
  * Derives every button's enabled or visible state from `debts`, `payment`, `mode`, `saved` and
  * the current table selection. Call it after any change to those, since nothing else refreshes
  * the buttons.
  */
 final void updateButtonStates()
 {
  // nota: modo 1 es antes de buscar cliente
  // modo 2 es despues de seleccionar cliente
  autoSelectItem.setEnabled(debts.size() != 0 && payment.type.length() != 0);
  // An advance can't be added while the payment type is "DE" or before a client id above 1 is set
  // on `payment`.
  addAdvanceButton.setEnabled(payment.type.compareTo("DE") != 0 && payment.clientId > 1);
  
  factoredRadio.setEnabled(payment.clientId > 1);
  nonFactoredRadio.setEnabled(payment.clientId > 1);
  allRadio.setEnabled(payment.clientId > 1);
  selectClientButton.setEnabled(mode == 2 || mode == 1);
  viewHistoryButton.setEnabled(mode == 2);
  viewDataButton.setEnabled(mode == 2);
  
  // Saving needs a nonzero payment amount and at least one selected debt row.
  saveButton.setEnabled(payment.amount.compareTo(BigDecimal.ZERO) != 0 && debtTable.getSelectedRow() != -1);
  savedLabel.setVisible(saved && payment.type.length() == 0);
  if(settings.printEnabled)
  {
   // After a normal save `loadDebts` leaves a new payment with amount zero and an empty type. That
   // disables save, shows the saved label, shows print and hides save. When printing is disabled,
   // the save button's visibility is left untouched.
   printButton.setVisible(savedLabel.isVisible() && !saveButton.isEnabled());
   saveButton.setVisible(!printButton.isVisible());
  }
  else
  {
   printButton.setVisible(false);
  }
  
  int[] selDebts = UtilI.getSelectedRows(debtTable);
  // The test treats the selection as ascending indices: the buttons stay disabled when the n
  // selected rows already fill rows 0..n-1. Example: {0,1} gives last index 1, which is not
  // greater than 1, so disabled; {0,2} gives 2 > 1, so enabled.
  moveToTopButton.setEnabled(selDebts.length != 0 && selDebts[selDebts.length-1] > selDebts.length-1);
  moveUpButton.setEnabled(selDebts.length != 0 && selDebts[selDebts.length-1] > selDebts.length-1);
  // Symmetric test at the bottom. With 5 debts and {3,4} selected, 3 < 5-2 is false, so the button
  // is disabled because both rows are already last.
  moveDownButton.setEnabled(selDebts.length != 0 && selDebts[0] < debts.size()-selDebts.length);
  partialAmountItem.setEnabled(selDebts.length > 0);

  cashButton.setEnabled(debts.size() != 0);
  checkButton.setEnabled(debts.size() != 0);
  bankDraftButton.setEnabled(debts.size() != 0);
  depositButton.setEnabled(debts.size() != 0);
  discountButton.setEnabled(debts.size() != 0);
  creditCardButton.setEnabled(debts.size() != 0);
  debitCardButton.setEnabled(debts.size() != 0);
  transferButton.setEnabled(debts.size() != 0);
  otherButton.setEnabled(debts.size() != 0);
  // The comment only becomes editable once a payment type has been chosen.
  commentField.setEditable(debts.size() != 0 && payment.type.length() != 0);
  accountPanel.setVisible(AppContext.accountsEnabled && !restricted && payment.allowsDestinationAccounts());
  // no se puede agregar cuenta si debida pagar con descuento/NC
  addAccountButton.setEnabled(debts.size() != 0 && payment.type.compareTo("DE") != 0);
  // Applied last so that lacking permission 226 overrides the enablement set above.
  if(!Permiso.ok(226))
  {
   otherButton.setEnabled(false);
  }
 }
 
 /**
  * Creates and lays out every widget and registers this dialog as the listener for each one. The
  * handlers below tell sources apart by comparing against these fields, so they must all be
  * assigned here.
  */
 private void buildComponents()
 {
  popupMenu = new javax.swing.JPopupMenu();
  autoSelectItem = new javax.swing.JMenuItem();
  partialAmountItem = new javax.swing.JMenuItem();
  filterGroup = new javax.swing.ButtonGroup();
  mainPanel = new javax.swing.JPanel();
  clientField = new javax.swing.JTextField();
  debtScroll = new javax.swing.JScrollPane();
  debtTable = new javax.swing.JTable();
  viewHistoryButton = new javax.swing.JButton();
  debtLabel = new javax.swing.JLabel();
  selectClientButton = new javax.swing.JButton();
  commentLabel = new javax.swing.JLabel();
  clientLabel = new javax.swing.JLabel();
  viewDataButton = new javax.swing.JButton();
  totalPaymentField = new javax.swing.JTextField();
  dateLabel = new javax.swing.JLabel();
  amountField = new javax.swing.JTextField();
  editAmountButton = new javax.swing.JButton();
  totalDebtLabel = new javax.swing.JLabel();
  totalDebtField = new javax.swing.JTextField();
  detailPanel = new javax.swing.JPanel();
  detailScroll = new javax.swing.JScrollPane();
  detailTable = new javax.swing.JTable();
  paymentTypeLabel = new javax.swing.JLabel();
  commentField = new javax.swing.JTextField();
  saveHintLabel = new javax.swing.JLabel();
  totalPaymentLabel = new javax.swing.JLabel();
  totalSelectedLabel = new javax.swing.JLabel();
  totalSelectedField = new javax.swing.JTextField();
  paymentTypePanel = new javax.swing.JPanel();
  cashButton = new javax.swing.JButton();
  checkButton = new javax.swing.JButton();
  bankDraftButton = new javax.swing.JButton();
  creditCardButton = new javax.swing.JButton();
  debitCardButton = new javax.swing.JButton();
  transferButton = new javax.swing.JButton();
  depositButton = new javax.swing.JButton();
  discountButton = new javax.swing.JButton();
  otherButton = new javax.swing.JButton();
  movePanel = new javax.swing.JPanel();
  moveToTopButton = new javax.swing.JButton();
  moveUpButton = new javax.swing.JButton();
  moveDownButton = new javax.swing.JButton();
  selectDebtsLabel = new javax.swing.JLabel();
  hintLabel = new javax.swing.JLabel();
  accountPanel = new javax.swing.JPanel();
  destinationAccountLabel = new javax.swing.JLabel();
  accountScroll = new javax.swing.JScrollPane();
  accountTable = new javax.swing.JTable();
  addAccountButton = new javax.swing.JButton();
  savedLabel = new javax.swing.JLabel();
  advancePanel = new javax.swing.JPanel();
  advanceHintLabel = new javax.swing.JLabel();
  addAdvanceButton = new javax.swing.JButton();
  popupButton = new javax.swing.JButton();
  savePanel = new javax.swing.JPanel();
  saveButton = new javax.swing.JButton();
  printButton = new javax.swing.JButton();
  branchLabel = new javax.swing.JLabel();
  branchField = new javax.swing.JTextField();
  selectBranchButton = new javax.swing.JButton();
  clearBranchButton = new javax.swing.JButton();
  noteLabel = new javax.swing.JLabel();
  filterPanel = new javax.swing.JPanel();
  factoredRadio = new javax.swing.JRadioButton();
  nonFactoredRadio = new javax.swing.JRadioButton();
  allRadio = new javax.swing.JRadioButton();
  autoSelectItem.setText("seleccionar autom\u00e1ticamente...");
  // Both popup items are reached only through `popupButton`, whose click opens `popupMenu` in
  // `showPopup`.
  autoSelectItem.addActionListener(this);
  popupMenu.add(autoSelectItem);
  partialAmountItem.setText("asignar monto parcial arbitrario..");
  partialAmountItem.addActionListener(this);
  popupMenu.add(partialAmountItem);

  // Closing also goes through `windowClosing`, which hides and disposes the dialog.
  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setTitle("Registro de Pagos");
  addWindowListener(this);
  getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  clientField.setEditable(false);
  mainPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 36, 342, -1));
  debtTable.setToolTipText("Seleccione y presione las flechitas para cambiar orden.");
  // A double click opens the debt document; the key listener lets an advance row be deleted.
  debtTable.addMouseListener(this);
  debtTable.addKeyListener(this);
  debtScroll.setViewportView(debtTable);
  mainPanel.add(debtScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(17, 270, 765, 108));
  viewHistoryButton.setText("ver historial");
  viewHistoryButton.addActionListener(this);
  mainPanel.add(viewHistoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 9, -1, -1));
  debtLabel.setForeground(new java.awt.Color(0, 0, 255));
  debtLabel.setText("DEUDA DEL CLIENTE :");
  mainPanel.add(debtLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));
  selectClientButton.setText("...");
  selectClientButton.addActionListener(this);
  mainPanel.add(selectClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 36, -1, -1));
  commentLabel.setForeground(new java.awt.Color(25, 25, 255));
  commentLabel.setText("4.- COMENTARIO");
  mainPanel.add(commentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));
  clientLabel.setForeground(new java.awt.Color(0, 0, 255));
  clientLabel.setText("2.- SELECCIONE CLIENTE");
  mainPanel.add(clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 18, -1, -1));
  viewDataButton.setText("ver datos");
  viewDataButton.addActionListener(this);
  mainPanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 9, -1, -1));
  totalPaymentField.setEditable(false);
  totalPaymentField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  mainPanel.add(totalPaymentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 414, 90, -1));
  dateLabel.setForeground(new java.awt.Color(0, 0, 250));
  dateLabel.setText("1.- INDIQUE FECHA RECIBO");
  mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));
  amountField.setEditable(false);
  mainPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 99, -1));
  editAmountButton.setText("...");
  editAmountButton.addActionListener(this);
  mainPanel.add(editAmountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, -1, -1));
  totalDebtLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
  totalDebtLabel.setText("Total Deuda :   $");
  mainPanel.add(totalDebtLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 387, 135, -1));
  totalDebtField.setEditable(false);
  totalDebtField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  mainPanel.add(totalDebtField, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 387, 90, -1));
  detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos del Cheque/Vale Vista", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
  detailPanel.setLayout(new java.awt.BorderLayout());
  detailTable.setToolTipText("puede hacer doble click para corregir dato.");
  // A double click reopens the current payment type's dialog to correct its detail.
  detailTable.addMouseListener(this);
  detailScroll.setViewportView(detailTable);
  detailPanel.add(detailScroll, java.awt.BorderLayout.CENTER);
  mainPanel.add(detailPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, 765, 80));
  paymentTypeLabel.setForeground(new java.awt.Color(0, 0, 255));
  paymentTypeLabel.setText("3.- \u00bfTIPO DE PAGO?");
  mainPanel.add(paymentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));
  commentField.setEditable(false);
  commentField.addActionListener(this);
  mainPanel.add(commentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 135, 585, -1));
  saveHintLabel.setForeground(new java.awt.Color(0, 0, 255));
  saveHintLabel.setText("Y GUARDAR     ->    - >");
  mainPanel.add(saveHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 486, -1, -1));
  totalPaymentLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
  totalPaymentLabel.setText("Total Pago :   $");
  mainPanel.add(totalPaymentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 414, 135, -1));
  totalSelectedLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
  totalSelectedLabel.setText("Total Seleccionado :   $");
  mainPanel.add(totalSelectedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 441, 135, -1));
  totalSelectedField.setEditable(false);
  totalSelectedField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  mainPanel.add(totalSelectedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 441, 90, -1));
  paymentTypePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));
  cashButton.setText("EFECTIVO");
  cashButton.addActionListener(this);
  paymentTypePanel.add(cashButton);
  checkButton.setText("CHEQUE");
  checkButton.addActionListener(this);
  paymentTypePanel.add(checkButton);
  bankDraftButton.setText("VALE VISTA");
  bankDraftButton.setToolTipText("Vale Vista");
  bankDraftButton.addActionListener(this);
  paymentTypePanel.add(bankDraftButton);
  creditCardButton.setText("TARJ.CR\u00c9DITO");
  creditCardButton.addActionListener(this);
  paymentTypePanel.add(creditCardButton);
  debitCardButton.setText("TARJ.D\u00c9BITO");
  debitCardButton.addActionListener(this);
  paymentTypePanel.add(debitCardButton);
  transferButton.setText("TRANSFERENCIA");
  transferButton.setToolTipText("Transferencia");
  transferButton.addActionListener(this);
  paymentTypePanel.add(transferButton);
  depositButton.setText("DEP\u00d3SITO EFECTIVO");
  depositButton.setToolTipText("Dep\u00f3sito Efectivo");
  depositButton.addActionListener(this);
  paymentTypePanel.add(depositButton);
  discountButton.setText("DESCUENTO/NC");
  discountButton.addActionListener(this);
  paymentTypePanel.add(discountButton);
  otherButton.setText("OTRO");
  otherButton.addActionListener(this);
  paymentTypePanel.add(otherButton);
  mainPanel.add(paymentTypePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 81, 630, 54));
  movePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));
  moveToTopButton.setText("<-<-");
  moveToTopButton.setToolTipText("Seleccione deuda y con esto se mover\u00e1 al principio");
  moveToTopButton.addActionListener(this);
  movePanel.add(moveToTopButton);
  moveUpButton.setText("<-");
  moveUpButton.setToolTipText("Seleccione deuda y con esto se mover\u00e1 una fila arriba");
  moveUpButton.addActionListener(this);
  movePanel.add(moveUpButton);
  moveDownButton.setText("->");
  moveDownButton.setToolTipText("Seleccione deuda y con esto se mover\u00e1 una fila abajo");
  moveDownButton.addActionListener(this);
  movePanel.add(moveDownButton);
  mainPanel.add(movePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 387, 252, 27));
  selectDebtsLabel.setForeground(new java.awt.Color(0, 0, 255));
  selectDebtsLabel.setText("5.- SELECCIONE LO QUE SE VA A PAGAR,");
  mainPanel.add(selectDebtsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));
  hintLabel.setForeground(new java.awt.Color(0, 0, 255));
  hintLabel.setText("Si quiere use las flechitas para ordenar.");
  mainPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 405, -1, -1));
  accountPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  destinationAccountLabel.setForeground(new java.awt.Color(0, 0, 255));
  destinationAccountLabel.setText("6.- \u00bfCUENTA DE DESTINO?");
  accountPanel.add(destinationAccountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));
  accountTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {"Banco cuenta", "N\u00famero cuenta", "Monto"}));
  // The key listener removes the selected destination account in `removeAccount`.
  accountTable.addKeyListener(this);
  accountScroll.setViewportView(accountTable);
  accountPanel.add(accountScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 306, 63));
  addAccountButton.setText("Agregar...");
  addAccountButton.addActionListener(this);
  accountPanel.add(addAccountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));
  mainPanel.add(accountPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 432, 423, 90));
  savedLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
  savedLabel.setForeground(new java.awt.Color(0, 199, 0));
  savedLabel.setText("Guardado con ID ..");
  mainPanel.add(savedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(630, 468, -1, -1));
  advancePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));
  advanceHintLabel.setText("(5)");
  advancePanel.add(advanceHintLabel);
  addAdvanceButton.setText("agregar adelanto");
  addAdvanceButton.addActionListener(this);
  advancePanel.add(addAdvanceButton);
  popupButton.setText("...");
  popupButton.addMouseListener(this);
  advancePanel.add(popupButton);
  mainPanel.add(advancePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(486, 243, 297, 27));
  savePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));
  saveButton.setText("Guardar");
  saveButton.addActionListener(this);
  savePanel.add(saveButton);
  printButton.setText("Imprimir");
  printButton.addActionListener(this);
  savePanel.add(printButton);
  mainPanel.add(savePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(675, 486, 207, 27));
  branchLabel.setForeground(new java.awt.Color(0, 0, 255));
  branchLabel.setText("2.5.- SUCURSAL (opcional)");
  mainPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 18, -1, -1));
  branchField.setEditable(false);
  mainPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 36, 99, -1));
  selectBranchButton.setText("...");
  selectBranchButton.addActionListener(this);
  mainPanel.add(selectBranchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 36, -1, -1));
  clearBranchButton.setText("x");
  clearBranchButton.addActionListener(this);
  mainPanel.add(clearBranchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(747, 36, -1, -1));
  noteLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
  noteLabel.setForeground(new java.awt.Color(255, 0, 0));
  noteLabel.setText("Nota: tiene $ en adelantos y $ en sobrantes > 100 pesos.");
  // Clicking the note opens the client's payment detail window through `showNotes`.
  noteLabel.addMouseListener(this);
  mainPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 63, -1, -1));
  filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 5, 3));
  filterGroup.add(factoredRadio);
  factoredRadio.setText("factorizados");
  factoredRadio.addItemListener(this);
  filterPanel.add(factoredRadio);
  filterGroup.add(nonFactoredRadio);
  // The default is selected before any radio has an item listener, so no `loadDebts` runs during
  // construction, when `original` is still null.
  nonFactoredRadio.setSelected(true);
  nonFactoredRadio.setText("no fact.");
  nonFactoredRadio.addItemListener(this);
  filterPanel.add(nonFactoredRadio);
  filterGroup.add(allRadio);
  allRadio.setText("todos");
  allRadio.addItemListener(this);
  filterPanel.add(allRadio);
  mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 243, 306, 27));
  getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 801, 522));
  pack();
 }

 /**
  * Routes each action by its source to one handler. Pressing Enter in the comment field saves when
  * the save button is enabled.
  */
 public void actionPerformed(java.awt.event.ActionEvent e) 
 {
  if(e.getSource() == viewHistoryButton)
  {
   showHistory(e);
  }
  else if(e.getSource() == selectClientButton)
  {
   selectClient(e);
  }
  else if(e.getSource() == viewDataButton)
  {
   viewClientData(e);
  }
  else if(e.getSource() == editAmountButton)
  {
   editAmount(e);
  }
  else if(e.getSource() == commentField)
  {
   saveOnEnter(e);
  }
  else if(e.getSource() == cashButton)
  {
   addCashPayment(e);
  }
  else if(e.getSource() == checkButton)
  {
   addCheckPayment(e);
  }
  else if(e.getSource() == bankDraftButton)
  {
   addBankDraftPayment(e);
  }
  else if(e.getSource() == creditCardButton)
  {
   addCreditCardPayment(e);
  }
  else if(e.getSource() == debitCardButton)
  {
   addDebitCardPayment(e);
  }
  else if(e.getSource() == transferButton)
  {
   addTransferPayment(e);
  }
  else if(e.getSource() == depositButton)
  {
   addDepositPayment(e);
  }
  else if(e.getSource() == discountButton)
  {
   addDiscountPayment(e);
  }
  else if(e.getSource() == otherButton)
  {
   addOtherPayment(e);
  }
  else if(e.getSource() == moveToTopButton)
  {
   moveToTop(e);
  }
  else if(e.getSource() == moveUpButton)
  {
   moveUp(e);
  }
  else if(e.getSource() == moveDownButton)
  {
   moveDown(e);
  }
  else if(e.getSource() == addAccountButton)
  {
   addAccountPayment(e);
  } 
  else if(e.getSource() == addAdvanceButton)
  {
   addAdvance(e);
  }
  else if(e.getSource() == saveButton)
  {
   onSave(e);
  }
  else if(e.getSource() == printButton)
  {
   printReceipt(e);
  }
  else if(e.getSource() == selectBranchButton)
  {
   selectBranch(e);
  }
  else if(e.getSource() == clearBranchButton)
  {
   clearBranch(e);
  }
  else if(e.getSource() == autoSelectItem)
  {
   autoSelect(e);
  }
  else if(e.getSource() == partialAmountItem)
  {
   partialAmount(e);
  }
 }
 
 public void itemStateChanged(java.awt.event.ItemEvent e)
 {
  if(e.getSource() == factoredRadio)
  {
   onFactoredChanged(e);
  }
  else if(e.getSource() == nonFactoredRadio)
  {
   onNonFactoredChanged(e);
  }
  else if(e.getSource() == allRadio)
  {
   onAllChanged(e);
  }
 }
 
 /**
  * Both targets ignore every key except code 127; each handler checks the code itself.
  */
 public void keyPressed(java.awt.event.KeyEvent e) 
 {
  if(e.getSource() == debtTable)
  {
   removeAdvance(e);
  }
  else if(e.getSource() == accountTable)
  {
   removeAccount(e);
  }
 }
 
 public void keyReleased(java.awt.event.KeyEvent e) 
 {
 }
 
 public void keyTyped(java.awt.event.KeyEvent e) 
 {
 }
 
 /**
  * Every click is routed, and the table handlers act only on double clicks.
  */
 public void mouseClicked(java.awt.event.MouseEvent e) 
 {
  if(e.getSource() == debtTable)
  {
   openDebtDetail(e);
  }
  else if(e.getSource() == detailTable)
  {
   editPaymentDetail(e);
  }
  else if(e.getSource() == popupButton)
  {
   showPopup(e);
  }
  else if(e.getSource() == noteLabel)
  {
   showNotes(e);
  }
 }
 
 public void mouseEntered(java.awt.event.MouseEvent e) 
 {
 }
 
 public void mouseExited(java.awt.event.MouseEvent e) 
 {
 }
 
 public void mousePressed(java.awt.event.MouseEvent e) 
 {
 }
 
 public void mouseReleased(java.awt.event.MouseEvent e) 
 {
 }
 
 public void windowActivated(java.awt.event.WindowEvent e) 
 {
 }
 
 public void windowClosed(java.awt.event.WindowEvent e) 
 {
 }
 
 public void windowClosing(java.awt.event.WindowEvent e) 
 {
  if(e.getSource() == this)
  {
   closeDialog(e);
  }
 }
 
 public void windowDeactivated(java.awt.event.WindowEvent e) 
 {
 }
 
 public void windowDeiconified(java.awt.event.WindowEvent e) 
 {
 }
 
 public void windowIconified(java.awt.event.WindowEvent e) 
 {
 }
 
 public void windowOpened(java.awt.event.WindowEvent e) 
 {
 }

 /**
  * Sums `getSelectedAmount()` of the selected rows and shows "0.-" when nothing is selected; it
  * reads `debtTable.getSelectedRows()` directly rather than `UtilI.getSelectedRows`.
  */
 final void updateSelectedTotal()
 {
  int[] selDebts = debtTable.getSelectedRows();
  if(selDebts.length == 0)
  {
   totalSelectedField.setText("0.-");
   return;
  }
  BigDecimal totalSelected = BigDecimal.ZERO;
  for(int i : selDebts)
  {
   DebtItem item = (DebtItem) debts.get(i);
   totalSelected = totalSelected.add(item.getSelectedAmount());
  }
  totalSelectedField.setText(Util.getCifraConPuntos(totalSelected));
 }
 
 /**
  * On a double click, reopens the dialog for the current type, prefilled with the existing detail.
  * A null result means cancel and keeps the old detail. Types "EF", "OT" or an empty type match no
  * branch but still refresh the views. Unlike the add handlers, this does not preselect debts.
  */
 private void editPaymentDetail(java.awt.event.MouseEvent e) 
 {
  if(e.getClickCount() != 2)
  {
   return;
  }
  if(payment.type.equals("CH"))
  {
   ChequeDialog chDlg = new ChequeDialog(this, true, payment.detail, false);
   if(chDlg.getCheque() == null)
   {
    return;
   }
   payment.setCheque(chDlg.getCheque());
  }
  else if(payment.type.equals("VV"))
  {
   BankDraftDialog vvDlg = new BankDraftDialog(this, true, payment.detail, false);
   if(vvDlg.getResult() == null)
   {
    return;
   }
   payment.setBankDraft(vvDlg.getResult());
  }
  else if(payment.type.equals("TR"))
  {
   TransferDialog trDlg = new TransferDialog(this, true, payment.detail, false);
   if(trDlg.getResult() == null)
   {
    return;
   }
   payment.setTransfer(trDlg.getResult());
  }
  else if(payment.type.equals("DEF"))
  {
   DepositDialog ipDlg = new DepositDialog(this, true, payment.detail, false);
   if(ipDlg.getResult() == null)
   {
    return;
   }
   payment.setDeposit(ipDlg.getResult());
  }
  else if(payment.type.equals("TC"))
  {
   CardPaymentDialog cpDlg = new CardPaymentDialog(this, true, payment.detail, false);
   if(cpDlg.getPayment() == null)
   {
    return;
   }
   payment.setCreditCard(cpDlg.getPayment());
  }
  else if(payment.type.equals("TD"))
  {
   DebitPaymentDialog rpDlg = new DebitPaymentDialog(this, true, payment.detail, false);
   if(rpDlg.getResult() == null)
   {
    return;
   }
   payment.setDebitCard(rpDlg.getResult());
  }
  else if(payment.type.equals("DE"))
  {
   // Discounts are edited through the same dialog and argument as `addDiscountPayment`, and it
   // receives the whole payment.
   DiscountDialog pDlg = new DiscountDialog(this, true, payment, 3);
   if(pDlg.getDocumento() == null)
   {
    return;
   }
   payment.setDiscount(pDlg.getDocumento());
  }
  
  refreshPaymentDetails();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 /**
  * Repeats the save button's enabled check, so Enter can't save what the button would refuse.
  */
 private void saveOnEnter(java.awt.event.ActionEvent e) 
 {
  if(saveButton.isEnabled())
  {
   savePayment();
  }
 }
 
 private void addOtherPayment(java.awt.event.ActionEvent e) 
 {
  // The amount dialog blocks until it returns; a null amount means the user cancelled.
  AmountInputDialog iqDlg = new AmountInputDialog(this);
  if(iqDlg.getMonto() == null)
  {
   return;
  }
  payment.setOther(iqDlg.getMonto());
  refreshPaymentDetails();
  // Runs after `refreshPaymentDetails`, so it only selects rows if the user has none selected yet.
  preselectDebts();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 private void addBankDraftPayment(java.awt.event.ActionEvent e) 
 {
  // The bank data from the last debt load prefills the dialog.
  BankDraftDialog vqDlg = new BankDraftDialog(this, true, debtInfo.bankData);
  PaymentDetail iPayment = vqDlg.getResult();
  if(iPayment == null)
  {
   return;
  }
  payment.setBankDraft(iPayment);
  refreshPaymentDetails();
  preselectDebts();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 /**
  * Pulls the selected rows, in ascending order, to the top while keeping their order. Taking index
  * `selDebts[i]` stays valid because each earlier move takes a row from below position i and
  * inserts it at i. Example: [A,B,C,D,E] with {2,4} gives [C,A,B,D,E] and then [C,E,A,B,D], and
  * rows 0..1 are reselected.
  */
 private void moveToTop(java.awt.event.ActionEvent e) 
 {
  int[] selDebts = UtilI.getSelectedRows(debtTable);
  for(int i = 0;i < selDebts.length;i++)
  {
   DebtItem item = (DebtItem) debts.get(selDebts[i]);
   debts.remove(selDebts[i]);
   debts.add(i, item);
  }
  rebuildDebtTable();
  debtTable.setRowSelectionInterval(0, selDebts.length-1);
  updateButtonStates();
 }
 
 /**
  * The discount dialog works on the whole payment; after it returns, the account table is also
  * rebuilt.
  */
 private void addDiscountPayment(java.awt.event.ActionEvent e) 
 {
  DiscountDialog pDlg = new DiscountDialog(this, true, payment, 3);
  if(pDlg.getDocumento() == null)
  {
   return;
  }
  Payment iPayment = pDlg.getDocumento();
  payment.setDiscount(iPayment);
  refreshPaymentDetails();
  preselectDebts();
  rebuildAccountTable();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 /**
  * Despite its name, this edits the receipt date shown in `amountField`; cancelling keeps the
  * current date.
  */
 private void editAmount(java.awt.event.ActionEvent e) 
 {
  VObtFecha dfDlg = new VObtFecha(this, true, payment.date);
  if(dfDlg.get() == null)
  {
   return;
  }
  payment.date = dfDlg.get();
  amountField.setText("" + payment.date);
 }
 
 private void viewClientData(java.awt.event.ActionEvent e) 
 {
  // Non-modal, and it needs `original`, which the button's mode 2 requirement guarantees.
  new ClientDialog(this, false, original.id, false);
 }
 
 /**
  * Walks from the last selected row upward, so each row moves into space not yet claimed by a
  * later selected row. A row already in its packed bottom slot, size-(n-i), stays put. Example: 5
  * rows with {1,4}: row 4 equals 5-1 and stays, row 1 moves to 2. The reselection loop applies the
  * same test.
  */
 private void moveDown(java.awt.event.ActionEvent e) 
 {
  int[] selDebts = UtilI.getSelectedRows(debtTable);
  for(int i = selDebts.length-1;i >= 0;i--)
  {
   if(selDebts[i] != debts.size()-(selDebts.length-i))
   {
    DebtItem item = (DebtItem) debts.get(selDebts[i]);
    debts.remove(selDebts[i]);
    debts.add(selDebts[i]+1, item);
   }
  }
  rebuildDebtTable();
  
  for(int i = 0;i < selDebts.length;i++)
  {
   if(selDebts[i] == debts.size()-(selDebts.length-i))
   { 
    debtTable.addRowSelectionInterval(selDebts[i], selDebts[i]);
   }
   else
   {
    debtTable.addRowSelectionInterval(selDebts[i]+1, selDebts[i]+1);
   }
  }
  updateButtonStates();
 }
 
 /**
  * Mirror of `moveDown`: walks forward, and a row already at its packed top slot (index i) stays.
  * Example: {0,3} keeps row 0 and moves row 3 to 2, then reselects rows 0 and 2.
  */
 private void moveUp(java.awt.event.ActionEvent e) 
 {
  int[] selDebts = UtilI.getSelectedRows(debtTable);
  for(int i = 0;i < selDebts.length;i++)
  {
   if(selDebts[i] != i)
   {
    DebtItem item = (DebtItem) debts.get(selDebts[i]);
    debts.remove(selDebts[i]);
    debts.add(selDebts[i]-1, item);
   }
  }
  rebuildDebtTable();
  
  for(int i = 0;i < selDebts.length;i++)
  {
   if(selDebts[i] == i)
   { 
    debtTable.addRowSelectionInterval(selDebts[i], selDebts[i]);
   }
   else
   {
    debtTable.addRowSelectionInterval(selDebts[i]-1, selDebts[i]-1);
   }
  }
  updateButtonStates();
 }
 
 private void onSave(java.awt.event.ActionEvent e) 
 {
  savePayment();
 }
 
 /**
  * Validates and saves. The order matters: commit edits, redistribute from the current selection,
  * check the selection and comment, compare the sum allocated to the selected rows with the
  * amount, add any surplus, settle the destination accounts, then call the server.
  * `distributePayment` clears the allocations first, so a failed or cancelled attempt leaves no
  * stale surplus row behind for the next try.
  */
 private void savePayment() 
 {
  if(!saveButton.isEnabled())
  {
   return;
  }
  // Commits pending table edits first, so the values read below are the ones the user typed.
  UtilI.commitEdits(this);
  distributePayment();
  // verificar que al menos hay uno seleccionado
  int[] selDebts = UtilI.getSelectedRows(debtTable);
  if(selDebts.length == 0)
  {
   UtilI.showMessage(this, "Debe seleccionar deudas a pagar");
   return;
  }
  
  // verificar comentario si necesario
  if(commentField.getText().length() == 0 && payment.requiresComment())
  {
   UtilI.showWarning(this, "Para el tipo de pago indicado, debe indicar un comentario para especificar mejor.");
   commentField.requestFocus();
   return;
  }
  
  BigDecimal waited = BigDecimal.ZERO;
  BigDecimal aPagar = BigDecimal.ZERO;
  for(int i = 0;i < selDebts.length;i++)
  {
   // sumar deuda pendiente y monto asignado de cada deuda seleccionada
   int index = selDebts[i];
   BigDecimal pending = ((DebtItem) debts.get(index)).getPending();
   BigDecimal toPay = getAppliedAmount(index);
   // A zero here means the payment ran out before reaching this row. Example: amount 100 with
   // selected pending 100 and 50: the first row takes 100 and distribution stops, so the second
   // gets 0 and saving is refused.
   if(toPay.compareTo(BigDecimal.ZERO) == 0)
   {
    UtilI.showMessage(this, "Ha seleccionado deudas en exceso, f\u00edjese bien primero.");
    return;
   }
   waited = waited.add(pending);
   aPagar = aPagar.add(toPay);
  }
  // This happens when partial amounts exceed the payment. Partial rows are allocated in full even
  // past the remaining amount; for example a partial 150 against a payment of 100 gives 150 > 100.
  if(aPagar.compareTo(payment.amount) > 0)
  {
   UtilI.showMessage(this, "Montos a pagar seleccionados SUPERAN monto del pago, f\u00edjese bien primero.");
   return;
  }  
  // The excess goes as one extra allocation to the client's surplus debt. Example: amount 200 over
  // selected pending 80 and 50 leaves 130 allocated, so 70 goes to surplus once confirmed.
  if(payment.amount.compareTo(aPagar) > 0)
  {
   if(!UtilI.confirm(this, "Est\u00e1 intentando pagar M\u00c1S (monto del pago es $" + Util.getCifraConPuntos(payment.amount) + ") que el total a cubrir (monto seleccionado es $" + Util.getCifraConPuntos(aPagar) + ").\n\n" + "F\u00cdJESE BIEN.\n\n" + "Desea guardar el pago as\u00ed nom\u00e1s de todas maneras?"))
   {
    return;
   }
   PaymentAllocation dItem = new PaymentAllocation();
   dItem.amount = payment.amount.subtract(aPagar);
   try
   {
    dItem.debtId = AppContext.CatalogService.getSurplusDebtId(AppContext.Session, original.id);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    return;
   }
   payment.allocations.add(dItem);
  }
  
  // asignar la cuenta del documento de pago como cuenta de destino
  if(payment.hasSingleAccount() && !payment.type.equals("EF"))
  {
   payment.accountAllocations.clear();
   AccountAllocation nPayment = new AccountAllocation();
   nPayment.accountId = payment.detail.accountId;
   nPayment.amount = payment.amount;
   nPayment.type = 1;
   payment.accountAllocations.add(nPayment);
  }

  // The accounts total can't exceed the payment. A smaller nonzero total needs confirmation, and a
  // zero total needs nothing.
  BigDecimal enviado = payment.getAccountsTotal();
  if(enviado.compareTo(payment.amount) > 0)
  {
   UtilI.showMessage(this, "El monto enviado a cuentas es MAYOR al monto del pago.");
   return;
  }  
  if(enviado.compareTo(BigDecimal.ZERO) > 0 && enviado.compareTo(payment.amount) < 0 && !UtilI.confirm(this, "El monto enviado a cuentas es MENOR al monto del pago.\nDesea a\u00fan as\u00ed guardar?"))
  {
   return; 
  }
  
  // Rebuilds the date from the displayed text rather than trusting `payment.date`.
  payment.date = new Fecha(amountField.getText());
  payment.comment = commentField.getText();
  
  try
  {
   payment.id = AppContext.CatalogService.savePayment(AppContext.Session, payment);
  }
  catch(Exception rex)
  {
   UtilI.showError(this, rex);
   return;
  }
  
  // The label shows the id returned by the server. Its visibility is decided later in
  // `updateButtonStates`.
  savedLabel.setText("Guardado con ID " + Util.getCifraConPuntos((long) payment.id));
  saved = true;
  if(closeOnSave)
  {
   // In the closing path the payment itself becomes `result`, and debts are not reloaded.
   payment.prepareResult();
   
   result = payment;
   dispose();
   return;
  }
  // Keeps the saved object for printing before `loadDebts` swaps `payment` out.
  savedPayment = payment;
  loadDebts();
  updateButtonStates();
 }
 
 /**
  * Stays null unless a save succeeded in a dialog built with `closeOnSave`.
  */
 public Object getResult()
 {
  return result;
 }
 
 /**
  * Setting a cash amount also drops any destination accounts and redraws their table before
  * preselecting debts.
  */
 private void addCashPayment(java.awt.event.ActionEvent e) 
 {
  AmountInputDialog amDlg = new AmountInputDialog(this);
  if(amDlg.getMonto() == null)
  {
   return;
  }
  payment.setCash(amDlg.getMonto());
  payment.accountAllocations.clear();
  
  refreshPaymentDetails();
  rebuildAccountTable();
  preselectDebts();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 // distribuir desde primera fila seleccionada segun lo seleccionado
 private void distributePayment()
 {
  payment.allocations.clear();
  // With no amount, the allocations stay empty and every selected row later shows zero.
  if(payment.amount.compareTo(BigDecimal.ZERO) == 0)
  {
   return;
  }
  BigDecimal toDistribute = payment.amount;
  int[] selDebts = UtilI.getSelectedRows(debtTable);
  for(int i = 0;i < selDebts.length;i++)
  {
   int index = selDebts[i];
   // Reads the clamped pending amount from the model, not from the `DebtItem`.
   BigDecimal pending = debtModel.getBigDecimal(index, 6);
   if(((DebtItem) debts.get(index)).partialAmount.compareTo(BigDecimal.ZERO) != 0)
   {
    PaymentAllocation dItem = new PaymentAllocation();
    dItem.amount = ((DebtItem) debts.get(index)).partialAmount;
    dItem.debtId = ((DebtItem) debts.get(index)).debtId;
    payment.allocations.add(dItem);
    toDistribute = toDistribute.subtract(dItem.amount);
    // A partial amount may drive the remainder below zero; the walk still stops here, and
    // `savePayment` then rejects the total.
    if(toDistribute.compareTo(BigDecimal.ZERO) <= 0)
    {
     return;
    }
   }
   else
   {
    if(pending.compareTo(toDistribute) >= 0)
    {
     PaymentAllocation dItem = new PaymentAllocation();
     dItem.amount = toDistribute;
     dItem.debtId = ((DebtItem) debts.get(index)).debtId;
     payment.allocations.add(dItem);
     return;
    }
    if(pending.compareTo(BigDecimal.ZERO) != 0)
    {
     PaymentAllocation dItem = new PaymentAllocation();
     dItem.amount = pending;
     dItem.debtId = ((DebtItem) debts.get(index)).debtId;
     payment.allocations.add(dItem);
     toDistribute = toDistribute.subtract(pending);
    }
   }
  }
 }
 
 /**
  * Sums every allocation whose `debtId` matches the row's debt; returns zero when none match.
  */
 private BigDecimal getAppliedAmount(int row)
 {
  // puede haber mas de una asignacion para una misma deuda
  DebtItem debt = (DebtItem) debts.get(row);
  BigDecimal total = BigDecimal.ZERO;
  for(int j = 0;j < payment.allocations.size();j++)
  {
   PaymentAllocation dhItem = (PaymentAllocation) payment.allocations.get(j);
   if(dhItem.debtId == debt.debtId)
   {
    total = total.add(dhItem.amount);
   }
  }
  return total;
 }
 
 /**
  * Redistributes the payment and rewrites column 7 for every row. A partial row shows "-> amount"
  * when selected and "(-> amount)" when not. Any other row shows its allocation when selected and
  * 0 otherwise. `updatingSelection` brackets the whole rewrite.
  */
 final void refreshDebtTable()
 {
  
  updatingSelection = true;
  totalPaymentField.setText(Util.getCifraConPuntos(payment.amount));
  // Must run before the loop, because `getAppliedAmount` reads the allocations it produces.
  distributePayment();
  for(int i = 0;i < debts.size();i++)
  {
   DebtItem debt = (DebtItem) debts.get(i);
   if(debt.partialAmount.compareTo(BigDecimal.ZERO) != 0)
   {
    if(debtTable.isRowSelected(i))
    {
     debtModel.set(i, 7, "-> " + Util.getCifraConPuntos(debt.partialAmount));
    }
    else
    {
     debtModel.set(i, 7, "(-> " + Util.getCifraConPuntos(debt.partialAmount) + ")");
    }
   }
   else
   {
    if(debtTable.isRowSelected(i))
    {
     debtModel.set(i, 7, getAppliedAmount(i));
    }
    else
    {
     debtModel.set(i, 7, 0);
    }
   }
  }
  UtilI.refreshTable(debtTable, debtModel);
  updatingSelection = false;
 }
 
 private void showHistory(java.awt.event.ActionEvent e) 
 {
  new ListadoPagos(this, false, original.id);
 }
 
 // si no hay deudas seleccionadas, selecciona desde la primera hasta cubrir el monto del pago
 private void preselectDebts()
 {
  // Any existing selection is kept untouched.
  if(debtTable.getSelectedRow() != -1)
  {
   return;
  }
  BigDecimal total = BigDecimal.ZERO;
  // Selects a block from row 0 until the pending amounts cover the payment, or all rows if they
  // never do. Example: payment 120 with pending 50, 40, 60: the running totals are 50, 90, 150, so
  // rows 0..2 are selected. An empty table selects nothing.
  for(int i = 0;i < debtModel.size();i++)
  {
   total = total.add(debtModel.getBigDecimal(i, 6));
   if(total.compareTo(payment.amount) >= 0 || i == debtModel.size()-1)
   {
    debtTable.setRowSelectionInterval(0, i);
    break;
   }
  }
 }
 
 /**
  * Cancelling keeps the current client and debts; choosing a client loads its debts and moves to
  * mode 2.
  */
 private void selectClient(java.awt.event.ActionEvent e) 
 {
  ClientSelectDialog cdDlg = new ClientSelectDialog(this, true, true);
  if(cdDlg.getResult() == null)
  {
   return;
  }
  original = (Client) cdDlg.getResult();
  clientField.setText(original.name);
  loadDebts();
  mode = 2;
  updateButtonStates();
 }
 
 /**
  * Fetches debts for `original` with the branch and factoring filters. The radio mapping gives
  * non-factored (false, true), factored (true, false) and all (true, true). It fills the note
  * label, rebuilds the table and starts a fresh payment that keeps only the date. On a server
  * error it returns and leaves the previous list and payment in place.
  */
 private void loadDebts() 
 {
  try
  {
   if(branch != null)
   {
    debtInfo = AppContext.CatalogService.getDebtInfo(AppContext.Session, original.id, !nonFactoredRadio.isSelected(), !factoredRadio.isSelected(), restricted, branch.id);
   }
   else
   {
    debtInfo = AppContext.CatalogService.getDebtInfo(AppContext.Session, original.id, !nonFactoredRadio.isSelected(), !factoredRadio.isSelected(), restricted, -1);
   }
  }
  catch(Exception rex)
  {
   UtilI.showError(this, rex);
   return;
  }
  debts = debtInfo.debts;
  System.out.println(debts.size() + " deudas");
  java.util.Vector iDebts = debtInfo.totals;
  // `totals` entries 0 and 1 are amounts shown as advances and as surpluses; entry 2 only triggers
  // the credit-note remark. All three are read as `Long`.
  noteLabel.setVisible((Long) iDebts.get(0) > 0 || (Long) iDebts.get(1) > 0 || (Long) iDebts.get(2) > 0);
  noteLabel.setText("");
  if((Long) iDebts.get(0) > 0 && (Long) iDebts.get(1) > 0)
  {
   noteLabel.setText("Nota: tiene $ " + Util.getCifraConPuntos(((Long) iDebts.get(0)).longValue()) + " en adelantos y " + "$ " + Util.getCifraConPuntos(((Long) iDebts.get(1)).longValue()) + " en sobrantes > 100 pesos (click para ver)"); 
  }
  else if((Long) iDebts.get(0) > 0)
  {
   noteLabel.setText("Nota: tiene $ " + Util.getCifraConPuntos(((Long) iDebts.get(0)).longValue()) + " en adelantos (click para ver)"); 
  }
  else if((Long) iDebts.get(1) > 0)
  {
   noteLabel.setText("Nota: tiene $ " + Util.getCifraConPuntos(((Long) iDebts.get(1)).longValue()) + " en sobrantes > 100 pesos (click para ver)");
  }
  if((Long) iDebts.get(2) > 0)
  {
   if(noteLabel.getText().length() > 0)
   {
    noteLabel.setText(noteLabel.getText() + ". Tambi\u00e9n Notas de cr\u00e9dito sin aplicar.");
   }
   else
   {
    noteLabel.setText("Nota: cliente tiene Notas de cr\u00e9dito sin aplicar.");
   }
  }
  commentField.setText("");
  
  // The table is built while the old payment still exists; the `refreshPaymentDetails` call below
  // redistributes it again with the new, empty payment.
  rebuildDebtTable();
  Fecha dfValue = payment.date;
  payment = new Payment();
  payment.clientId = original.id;
  if(dfValue == null)
  {
   dfValue = new Fecha();
  }
  payment.date = dfValue;
  amountField.setText("" + payment.date);
  
  refreshPaymentDetails();
  rebuildAccountTable();
  updateButtonStates();
 }

 /**
  * Recreates the model from `debts`, with pending = amount - paid clamped at zero, and totals the
  * pending column. Example: amount 100 with paid 120 shows pending 0 and adds 0 to the total.
  * Column 7 starts at 0 and is filled by the `refreshDebtTable` call at the end.
  */
 private void rebuildDebtTable()
 {
  BigDecimal totalDeuda = BigDecimal.ZERO;
  debtModel = new Informe();
  
  debtModel.setTitulosColumnas(new String[] { "Doc.", "N\u00famero", "Fecha Emisi\u00f3n", "Fecha Vcto", "Monto", "Pagado", "Deuda", "A pagar"});
  debtModel.formatearCifras(new int[] { 4, 5, 6, 7});
  
  for(int i = 0; i < debts.size();i++)
  {
   DebtItem item = (DebtItem) debts.get(i);
   Vector data = new Vector();
   BigDecimal pagado = item.paid;
   BigDecimal pendiente = item.amount.subtract(pagado);
   
   if(pendiente.compareTo(BigDecimal.ZERO) < 0)
   {
    pendiente = BigDecimal.ZERO;
   }
   totalDeuda = totalDeuda.add(pendiente);
   data.add(DocumentTypes.getName(item.documentType));
   // Advance rows show only their pending amount; number, amount and paid are left blank.
   if(item.documentType != DocumentTypes.ADVANCE)
   {
    data.add(item.number);
   }
   else
   {
    data.add(null);
   }
   data.add(item.issueDate);
   data.add(item.dueDate);
   if(item.documentType != DocumentTypes.ADVANCE)
   {
    data.add(item.amount);
    data.add(pagado);
    data.add(pendiente);
   }
   else
   {
    data.add(null);
    data.add(null);
    data.add(pendiente);
   }
   data.add(0);
   debtModel.agregarFila(data);
  }
  totalDebtField.setText(Util.getCifraConPuntos(totalDeuda));
  int[] widths = { 12, 12, 12, 12, 13, 13, 13, 13};
  UtilI.fillTable(debtTable, widths, debtModel); 
  refreshDebtTable();
 }
 
 private void addCheckPayment(java.awt.event.ActionEvent e) 
 {
  // The bank and cheque data from the last debt load are passed as defaults.
  ChequeDialog chDlg = new ChequeDialog(this, true, debtInfo.bankData, debtInfo.chequeData);
  PaymentDetail iPayment = chDlg.getCheque();
  if(iPayment == null)
  {
   return;
  }
  payment.setCheque(iPayment);
  refreshPaymentDetails();
  preselectDebts();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 /**
  * Rebuilds the detail table for the current type and highlights its button. Bank names come from
  * `DataAccess`, and a lookup failure returns early, skipping the assignment of `detailModel` and
  * the debt table refresh. Cash, "OT" and empty types hide the table. On success it ends with
  * `refreshDebtTable`, so the amount column follows the new payment amount.
  */
 private void refreshPaymentDetails()
 {
  payPaymentTypeColorsReset();
  Informe model = new Informe();
  detailScroll.setVisible(true);
  
  if(payment.type.equals("CH"))
  {
   UtilI.setBorderTitle(detailPanel, "Datos del Cheque");
   java.util.Vector data = new java.util.Vector();
   
   data.add(payment.detail.accountNumber);
   data.add(payment.detail.number);
   data.add(payment.detail.date);
   String iBank;
   try
   {
    iBank = AppContext.DataAccess.getBankName(AppContext.Session, payment.detail.bankId);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    return;
   }
   
   data.add(iBank);
   data.add(payment.detail.place);
   model.agregarFila(data);
   model.setTitulosColumnas(new String[] { "Cuenta", "N\u00famero", "Fecha", "Banco", "Plaza"});

   int[] pWidths = { 12, 12, 12, 44, 20};
   UtilI.fillTable(detailTable, pWidths, model);   
  }
  else if(payment.type.equals("VV"))
  {
   UtilI.setBorderTitle(detailPanel, "Datos del Vale Vista");
   java.util.Vector data = new java.util.Vector();
   
   data.add(payment.detail.accountNumber);
   data.add(payment.detail.number);
   String iBank;
   try
   {
    iBank = AppContext.DataAccess.getBankName(AppContext.Session, payment.detail.bankId);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    return;
   }
   
   data.add(iBank);
   data.add(payment.detail.place);
   model.agregarFila(data);
   model.setTitulosColumnas(new String[] { "Cuenta", "N\u00famero", "Banco", "Plaza"});

   int[] pWidths = { 12, 12, 56, 20};
   UtilI.fillTable(detailTable, pWidths, model);   
  }
  else if(payment.type.equals("TD"))
  {
   UtilI.setBorderTitle(detailPanel, "Datos de Tarjeta D\u00e9bito");
   java.util.Vector data = new java.util.Vector();
   
   BankAccount iAccount = null;
   String iBank;
   try
   {
    // Debit, credit and transfer details store an account id, so both the account and its bank
    // name must be loaded.
    iAccount = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.detail.accountId);
    iBank = AppContext.DataAccess.getBankName(AppContext.Session, iAccount.bankId);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    return;
   }
   
   data.add(payment.detail.number);
   data.add(iAccount.number);
   data.add(iBank);
   model.agregarFila(data);
   model.setTitulosColumnas(new String[] { "N\u00b0Oper.", "N\u00b0Cuenta Destino", "Banco"});
   int[] pWidths =  { 20, 30, 50};
   UtilI.fillTable(detailTable, pWidths, model);
  }
  else if(payment.type.equals("TC"))
  {
   UtilI.setBorderTitle(detailPanel, "Datos de Tarjeta Cr\u00e9dito");
   java.util.Vector data = new java.util.Vector();
   
   BankAccount iAccount;
   String iBank;
   try
   {
    iAccount = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.detail.accountId);
    iBank = AppContext.DataAccess.getBankName(AppContext.Session, iAccount.bankId);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    return;
   }
   
   data.add(payment.detail.number);
   data.add(iAccount.number);
   data.add(iBank);
   model.agregarFila(data);
   model.setTitulosColumnas(new String[] { "N\u00b0Oper.", "N\u00b0Cuenta Destino", "Banco"});
   int[] pWidths =  { 20, 30, 50};
   UtilI.fillTable(detailTable, pWidths, model);
  }
  else if(payment.type.equals("DE"))
  {
   java.util.Vector data = new java.util.Vector();
   // con nota de credito asociada se muestran sus datos, si no es un descuento simple
   if(payment.creditNoteId != 0)
   {
    UtilI.setBorderTitle(detailPanel, "Datos de la Nota de Cr\u00e9dito");
    CreditNote cnote;
    try
    {
     cnote = AppContext.DataAccess.getCreditNote(AppContext.Session, payment.creditNoteId);
    }
    catch(Exception rex)
    {
     UtilI.showError(this, rex);
     return;
    }
    
    data.add(DocumentTypes.getName(cnote.documentType));
    data.add(cnote.issueDate);
    data.add(cnote.number);
    data.add(cnote.amount);
    model.agregarFila(data);
    model.setTitulosColumnas(new String[] { "Tipo Doc.", "Fecha Emisi\u00f3n", "N\u00famero N.Cr\u00e9dito", "Monto N.Cr\u00e9dito"});
    model.formatearCifras(new int[] { 2, 3});
    int[] pWidths = { 30, 24, 23, 23};
    UtilI.fillTable(detailTable, pWidths, model);
   }
   else
   {
    UtilI.setBorderTitle(detailPanel, "Datos del Descuento");
    data.add("No hay");
    model.agregarFila(data);
    model.setTitulosColumnas(new String[] { "Nota de Cr\u00e9dito"});
    int[] pWidths = { 100};
    UtilI.fillTable(detailTable, pWidths, model);
   }
  }
  else if(payment.type.equals("TR"))
  {
   UtilI.setBorderTitle(detailPanel, "Datos de Transferencia");
   java.util.Vector data = new java.util.Vector();
   
   BankAccount iAccount;
   String iBank;
   try
   {
    iAccount = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.detail.accountId);
    iBank = AppContext.DataAccess.getBankName(AppContext.Session, iAccount.bankId);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    return;
   }
   
   data.add(payment.detail.number);
   data.add(iAccount.number);
   data.add(iBank);
   model.agregarFila(data);
   model.setTitulosColumnas(new String[] { "N\u00b0Oper.", "N\u00b0Cuenta Destino", "Banco"});
   int[] pWidths =  { 20, 30, 50};
   UtilI.fillTable(detailTable, pWidths, model);
  }
  else
  {
   detailScroll.setVisible(false);
  }
  detailModel = model;
  refreshDebtTable();
 }
 
 /**
  * Resets all type buttons to black and then marks the button for `payment.type` in red; an empty
  * type leaves all of them black.
  */
 private void payPaymentTypeColorsReset() 
 {
  cashButton.setForeground(new java.awt.Color(0, 0, 0));
  checkButton.setForeground(new java.awt.Color(0, 0, 0));
  bankDraftButton.setForeground(new java.awt.Color(0, 0, 0));
  depositButton.setForeground(new java.awt.Color(0, 0, 0));
  discountButton.setForeground(new java.awt.Color(0, 0, 0));
  creditCardButton.setForeground(new java.awt.Color(0, 0, 0));
  debitCardButton.setForeground(new java.awt.Color(0, 0, 0));
  transferButton.setForeground(new java.awt.Color(0, 0, 0));
  otherButton.setForeground(new java.awt.Color(0, 0, 0));
  
  if(payment.type.equals("EF"))
  {
   cashButton.setForeground(new java.awt.Color(255, 40, 40));
  }
  else if(payment.type.equals("CH"))
  {
   checkButton.setForeground(new java.awt.Color(255, 40, 40));
  }
  else if(payment.type.equals("VV"))
  {
   bankDraftButton.setForeground(new java.awt.Color(255, 40, 40));
  }
  else if(payment.type.equals("DEF"))
  {
   depositButton.setForeground(new java.awt.Color(255, 40, 40));
  }
  else if(payment.type.equals("DE"))
  {
   discountButton.setForeground(new java.awt.Color(255, 40, 40));
  }
  else if(payment.type.equals("TC"))
  {
   creditCardButton.setForeground(new java.awt.Color(255, 40, 40));
  }
  else if(payment.type.equals("TD"))
  {
   debitCardButton.setForeground(new java.awt.Color(255, 40, 40));
  }
  else if(payment.type.equals("TR"))
  {
   transferButton.setForeground(new java.awt.Color(255, 40, 40));
  }
  else if(payment.type.equals("OT"))
  {
   otherButton.setForeground(new java.awt.Color(255, 40, 40));
  }
 }
 
 private void addDebitCardPayment(java.awt.event.ActionEvent e) 
 {
  // Unlike cash, check and bank draft, this type does not preselect debts after it is set;
  // transfer, deposit and credit card behave the same way.
  DebitPaymentDialog rpDlg = new DebitPaymentDialog(this, true);
  if(rpDlg.getResult() == null)
  {
   return;
  }
  payment.setDebitCard(rpDlg.getResult());
  refreshPaymentDetails();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 /**
  * One row per entry in `payment.accountAllocations`, in list order, which `removeAccount` relies
  * on to delete by row index. If a bank lookup fails it returns before filling the table, so the
  * old rows stay displayed.
  */
 private void rebuildAccountTable()
 {
  String[] header = new String[]{ "Banco cuenta", "N\u00famero cuenta", "Monto" };
  Informe model = new Informe(header);
  model.formatearCifras(new int[] { 2});
  for(int i = 0;i < payment.accountAllocations.size();i++)
  {
   AccountAllocation cItem = (AccountAllocation) payment.accountAllocations.get(i); 
   BankAccount iAccount = null;
   String iBank;
   try
   {
    iAccount = AppContext.DataAccess.getBankAccount(AppContext.Session, cItem.accountId);
    iBank = AppContext.DataAccess.getBankName(AppContext.Session, iAccount.bankId);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    return;
   }
   java.util.Vector data = new java.util.Vector();
   data.add(iBank);
   data.add(iAccount.number);
   data.add(cItem.amount);
   model.agregarFila(data);
  }
  int[] pWidths =  { 35, 35, 30 };
  UtilI.fillTable(accountTable, pWidths, model);
 }

 /**
  * Reached from `windowClosing`; no result is set, so `getResult` stays null unless a save has
  * already stored one.
  */
 private void closeDialog(java.awt.event.WindowEvent evt) 
 {
  setVisible(false);
  dispose();
 }
 
 private javax.swing.JButton addAdvanceButton;
 private javax.swing.JButton addAccountButton;
 private javax.swing.JButton moveDownButton;
 private javax.swing.JButton selectClientButton;
 private javax.swing.JButton checkButton;
 private javax.swing.JButton depositButton;
 private javax.swing.JButton discountButton;
 private javax.swing.JButton cashButton;
 private javax.swing.JButton editAmountButton;
 private javax.swing.ButtonGroup filterGroup;
 private javax.swing.JButton saveButton;
 private javax.swing.JButton printButton;
 private javax.swing.JButton popupButton;
 private javax.swing.JButton otherButton;
 private javax.swing.JButton clearBranchButton;
 private javax.swing.JButton moveUpButton;
 private javax.swing.JButton moveToTopButton;
 private javax.swing.JButton selectBranchButton;
 private javax.swing.JButton creditCardButton;
 private javax.swing.JButton debitCardButton;
 private javax.swing.JButton transferButton;
 private javax.swing.JButton bankDraftButton;
 private javax.swing.JButton viewDataButton;
 private javax.swing.JButton viewHistoryButton;
 private javax.swing.JLabel selectDebtsLabel;
 private javax.swing.JLabel hintLabel;
 private javax.swing.JLabel commentLabel;
 private javax.swing.JLabel destinationAccountLabel;
 private javax.swing.JLabel paymentTypeLabel;
 private javax.swing.JLabel saveHintLabel;
 private javax.swing.JLabel totalDebtLabel;
 private javax.swing.JLabel advanceHintLabel;
 private javax.swing.JLabel totalPaymentLabel;
 private javax.swing.JLabel branchLabel;
 private javax.swing.JPanel mainPanel;
 private javax.swing.JPanel paymentTypePanel;
 private javax.swing.JPanel savePanel;
 private javax.swing.JPanel movePanel;
 private javax.swing.JScrollPane accountScroll;
 private javax.swing.JLabel noteLabel;
 private javax.swing.JLabel dateLabel;
 private javax.swing.JLabel savedLabel;
 private javax.swing.JLabel clientLabel;
 private javax.swing.JLabel debtLabel;
 private javax.swing.JLabel totalSelectedLabel;
 private javax.swing.JMenuItem partialAmountItem;
 private javax.swing.JMenuItem autoSelectItem;
 private javax.swing.JPanel accountPanel;
 private javax.swing.JPanel detailPanel;
 private javax.swing.JPanel filterPanel;
 private javax.swing.JPanel advancePanel;
 private javax.swing.JPopupMenu popupMenu;
 private javax.swing.JRadioButton factoredRadio;
 private javax.swing.JRadioButton allRadio;
 private javax.swing.JRadioButton nonFactoredRadio;
 private javax.swing.JScrollPane debtScroll;
 private javax.swing.JScrollPane detailScroll;
 private javax.swing.JTable detailTable;
 private javax.swing.JTable debtTable;
 private javax.swing.JTable accountTable;
 private javax.swing.JTextField commentField;
 /**
  * Holds the receipt date as text, not an amount.
  */
 private javax.swing.JTextField amountField;
 /**
  * Shows `payment.amount`, rewritten on every `refreshDebtTable`.
  */
 private javax.swing.JTextField totalPaymentField;
 private javax.swing.JTextField clientField;
 private javax.swing.JTextField branchField;
 private javax.swing.JTextField totalDebtField;
 private javax.swing.JTextField totalSelectedField;
 
 /**
  * Deletes the selected destination account with key code 127; ignored when there are no debts or
  * no row is selected.
  */
 private void removeAccount(java.awt.event.KeyEvent e)
 {
  if(debts.size() == 0)
  {
   return;
  }
  if(e.getKeyCode() != 127)
  {
   return;
  }
  int selRow = accountTable.getSelectedRow();
  if(selRow == -1)
  {
   return;
  }
  payment.accountAllocations.remove(selRow);
  rebuildAccountTable();
  updateButtonStates();
 }
 
 /**
  * Adds an allocation to one of the own accounts, defaulting to the full payment amount in the
  * account's currency. Entering exactly the payment amount calls `resetAccounts` first; any other
  * amount is appended. Example: payment 100: entering 100 replaces earlier accounts, while
  * entering 40 adds a row beside them. `savePayment` checks the total.
  */
 private void addAccountPayment(java.awt.event.ActionEvent e)
 {
  AccountSelectDialog acDlg = new AccountSelectDialog(this, true, BankAccount.OWN_ACCOUNTS);
  if(acDlg.getResult() == null)
  {
   return;
  }

  BankAccount iAccount = (BankAccount) acDlg.getResult();
  BigDecimal toSupply = UtilI.askDecimal(this, "Monto?", payment.amount, 0, false, iAccount.currency);
  if(toSupply == null)
  {
   return;
  }
  if(toSupply.compareTo(payment.amount) == 0)
  {
   payment.resetAccounts();
  }
  AccountAllocation ecItem = new AccountAllocation();
  ecItem.accountId = iAccount.id;
  ecItem.amount = toSupply;
  
  payment.accountAllocations.add(ecItem);
  rebuildAccountTable();
  updateButtonStates();
 }
 
 private void addTransferPayment(java.awt.event.ActionEvent e) 
 {
  TransferDialog trDlg = new TransferDialog(this, true);
  if(trDlg.getResult() == null)
  {
   return;
  }
  payment.setTransfer(trDlg.getResult());
  refreshPaymentDetails();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 private void addDepositPayment(java.awt.event.ActionEvent e) 
 {
  DepositDialog ipDlg = new DepositDialog(this, true);
  if(ipDlg.getResult() == null)
  {
   return;
  }
  payment.setDeposit(ipDlg.getResult());
  refreshPaymentDetails();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 private void addCreditCardPayment(java.awt.event.ActionEvent e) 
 {
  CardPaymentDialog cpDlg = new CardPaymentDialog(this, true);
  if(cpDlg.getPayment() == null)
  {
   return;
  }
  payment.setCreditCard(cpDlg.getPayment());
  refreshPaymentDetails();
  updateButtonStates();
  commentField.requestFocus();
 }
 
 private void printReceipt(java.awt.event.ActionEvent e) 
 {
  // Prints `savedPayment`, which is set only by a save that did not close the dialog; the print
  // button is shown only in that state.
  PaymentPrinter ppPrinter = new PaymentPrinter(this, null);
  try
  {
   ppPrinter.setPayment(savedPayment);
  }
  catch(Exception rex)
  {
   UtilI.showError(this, rex);
   return;
  }
  ppPrinter.printPayment();
 }
 
 /**
  * Asks for an advance amount, defaulting to the payment amount when that is positive. An existing
  * advance row has its amount overwritten. Otherwise a new row gets the advance debt id from the
  * server and is inserted at row 0. Nothing is persisted until the payment is saved with that row
  * allocated.
  */
 private void addAdvance(java.awt.event.ActionEvent e) 
 {
  BigDecimal defaultValue = null;
  if(payment != null && payment.amount.compareTo(BigDecimal.ZERO) > 0)
  {
   defaultValue = payment.amount;
  }
  BigDecimal newAdvanceAmount = UtilI.askDecimal(this, "Monto Adelanto?", defaultValue, 0, false, payment.currency);
  if(newAdvanceAmount == null)
  {
   return;
  }
  
  DebtItem item = DebtItem.findAdvance(debts);
  if(item != null)
  {
   // si ya habian adelantos, pone al monto del documento al actual adelanto
   item.amount = newAdvanceAmount;
  }
  else
  {
   item = new DebtItem();
   item.documentType = DocumentTypes.ADVANCE;
   item.amount = newAdvanceAmount;
   item.clientId = original.id;
   try
   {
    item.debtId = AppContext.CatalogService.getAdvanceDebtId(AppContext.Session, original.id);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    return;
   }
   debts.insertElementAt(item, 0);
  }
  rebuildDebtTable();
  updateButtonStates();
 }
 
 /**
  * Key code 127 removes the selected row only when it is an advance; other document types are
  * ignored. The removal is local to `debts`.
  */
 private void removeAdvance(java.awt.event.KeyEvent e)
 {
  int selRow = debtTable.getSelectedRow();
  if(selRow == -1)
  {
   return;
  }
  if(e.getKeyCode() != 127)
  {
   return;
  }
  if(((DebtItem) debts.get(selRow)).documentType == DocumentTypes.ADVANCE)
  {
   debts.removeElementAt(selRow);
   rebuildDebtTable();
   updateButtonStates();
  }
 }
 
 /**
  * A branch with an empty name is shown as its address plus the location name from `DataAccess`.
  * Choosing a branch reloads debts with that filter, which also resets the payment.
  */
 private void selectBranch(java.awt.event.ActionEvent e) 
 {
  SeleccionClienteDialog rDlg = new SeleccionClienteDialog(this, true, original.id, true);
  if(rDlg.obtenerSucursal() == null)
  {
   return;
  }
  Sucursal iBranch = rDlg.obtenerSucursal();
  String branchText = iBranch.nombre;
  if(branchText.length() == 0)
  {
   String owner;
   try
   {
    owner = AppContext.DataAccess.getLocationName(AppContext.Session, iBranch.idComuna);
   }
   catch(Exception rex)
   {
    UtilI.showError(this, rex);
    return;
   }
   branchText = iBranch.direccion + ", " + owner;
  }
  branch = iBranch;
  branchField.setText(branchText);
  branchField.setToolTipText(branchText);
  loadDebts();
  updateButtonStates();
 }
 
 /**
  * Drops the branch filter and reloads, which also resets the payment.
  */
 private void clearBranch(java.awt.event.ActionEvent e) 
 {
  branch = null;
  branchField.setText("");
  branchField.setToolTipText("");
  loadDebts();
  updateButtonStates();
 }
 
 private void showPopup(java.awt.event.MouseEvent e)
 {
  popupMenu.show(e.getComponent(), e.getX(), e.getY());
 }
 
 /**
  * Sets a fixed amount for the first selected row, which `distributePayment` then uses in place of
  * the pending amount. The dialog is prefilled with the current partial amount, if any. Amounts
  * above the pending balance are refused; for example a pending 80 with 100 entered shows a
  * message. Entering zero makes the row behave as a normal row again.
  */
 private void partialAmount(java.awt.event.ActionEvent e) 
 {
  int selRow = debtTable.getSelectedRow();
  DebtItem item = (DebtItem) debts.get(selRow);
  BigDecimal defaultValue = null;
  if(item.partialAmount.compareTo(BigDecimal.ZERO) != 0)
  {
   defaultValue = item.partialAmount;
  }
  BigDecimal partialAmount = UtilI.askDecimal(this, "Monto a Rebajar?", defaultValue, 0, defaultValue != null, 6);
  if(partialAmount == null)
  {
   return;
  }
  if(partialAmount.compareTo(item.getPending()) > 0)
  {
   UtilI.showMessage(this, "Ha indicado un monto SUPERIOR ($" + Util.getCifraConPuntos(partialAmount) + ") al saldo de la deuda seleccionada ($" + Util.getCifraConPuntos(item.getPending()) + ")");
   return;
  }
  item.partialAmount = partialAmount;
  refreshDebtTable();
  updateSelectedTotal();
  updateButtonStates();
 }

 private void showNotes(java.awt.event.MouseEvent e) 
 {
  // Restricted users also need permission 200 or 201 to open the detail.
  if(restricted && !Permiso.ok(200) && !Permiso.ok(201))
  {
   UtilI.showWarning(this, "No tiene permiso para ver todo el detalle");
   return;
  }
  new PaymentDetailDialog2(this, false, original.id, true);
 }

 /**
  * Asks the server for combinations of this client's debts that add up to `payment.amount`, lets
  * the user pick one, and replaces the table selection with the matching rows. A row matches on
  * number, document type and debt id. With no combination, it warns and keeps the selection.
  */
 private void autoSelect(java.awt.event.ActionEvent e) 
 {
  Vector cClients = new Vector();
  cClients.add(original.id);
  Vector cItems;
  try
  {
   cItems = AppContext.CatalogService.findDebtsMatchingAmount(AppContext.Session, cClients, payment.amount);
  }
  catch(Exception rex)
  {
   UtilI.showError(this, rex);
   return;
  }
  if(cItems.size() == 0)
  {
   UtilI.showWarning(this, "No cuadra con ninguna combinaci\u00f3n de documentos.");
   return;
  }
  DeudaConsultaDialog dcDlg = new DeudaConsultaDialog(this, true, original.id, payment.amount, cItems);
  
  if(dcDlg.getSelected() == null)
  {
   return;
  }
  DeudaCliente selected = dcDlg.getSelected();
  // Needs at least one row; the menu item is enabled only when debts exist.
  debtTable.removeRowSelectionInterval(0, debts.size()-1);
  
  for(int i = 0;i < selected.debts.size();i++)
  {
   DebtItem dItem = (DebtItem) selected.debts.get(i);
   for(int j = 0;j < debts.size();j++)
   {
    DebtItem item = (DebtItem) debts.get(j);
    if(dItem.number == item.number && dItem.documentType == item.documentType && dItem.debtId == item.debtId)
    {
     debtTable.addRowSelectionInterval(j, j);
    }
   }
  }
  updateButtonStates();
 }
 
 /**
  * Deselecting a radio also fires an item event; the guard ensures only the newly selected radio
  * reloads, once per change.
  */
 private void onFactoredChanged(java.awt.event.ItemEvent e)
 {
  if(!factoredRadio.isSelected())
  {
   return;
  }
  loadDebts();
  updateButtonStates();
 }
 
 private void onNonFactoredChanged(java.awt.event.ItemEvent e)
 {
  if(!nonFactoredRadio.isSelected())
  {
   return;
  }
  loadDebts();
  updateButtonStates();
 }
 
 private void onAllChanged(java.awt.event.ItemEvent e)
 {
  if(!allRadio.isSelected())
  {
   return;
  }
  loadDebts();
  updateButtonStates();
 }
 
 /**
  * A double click on a non-advance row opens its document by number and type; advance rows have no
  * document to open.
  */
 private void openDebtDetail(java.awt.event.MouseEvent e)
 {
  if(e.getClickCount() != 2)
  {
   return;
  }
  int selectedRow = debtTable.getSelectedRow();
  if(selectedRow == -1)
  {
   return;
  }
  int type = ((DebtItem) debts.get(selectedRow)).documentType;
  if(type == DocumentTypes.ADVANCE)
  {
   return;
  }
  InvoiceHelper.openRecordDialog(this, false, ((DebtItem) debts.get(selectedRow)).number, type);
 }
 
}
