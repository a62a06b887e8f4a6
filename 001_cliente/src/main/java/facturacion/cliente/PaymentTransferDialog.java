/*
 * Moves money from a payment still held against an order onto one of that order's invoices or
 * debit notes. The constructor first asks for the order through PurchaseOrderNumberDialog.
 * initialize then builds the UI, hooks selection listeners on both tables and fills them from two
 * reutil.Informe reports kept in remainingPayments and invoices. Selected table rows serve
 * directly as row indexes into those reports, so each table and its report must be refilled
 * together, as loadTables does. Choosing a row in each table suggests an amount and enables Save;
 * save checks the amount, may split it into an applied part and a leftover, calls
 * transferOrderPayment and reloads both tables.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import reutil.Util;
import reutil.UtilI;


public class PaymentTransferDialog extends JDialog implements ActionListener, MouseListener, WindowListener
{
  /**
   * Rows behind paymentsTable: column 0 is the payment id and column 6 its remaining balance.
   */
  private reutil.Informe remainingPayments;
  /**
   * Rows behind invoicesTable: column 1 is the document id, column 5 its balance, and the extra
   * value tipoDoc its document type.
   */
  private reutil.Informe invoices;

  private int mode=1;
  /**
   * Order chosen at construction. Its number and documentType key both report queries; its id and
   * supplierId are passed on to other calls and dialogs.
   */
  private facturacion.ent.CreditNote order;
  
  /**
   * If the number dialog yields no positive number, the constructor returns without building or
   * showing anything.
   */
  public PaymentTransferDialog(javax.swing.JFrame parent, boolean modal)
  {
    super(parent, modal);
    PurchaseOrderNumberDialog soDialog = new PurchaseOrderNumberDialog( this, true );
    if( soDialog.getSelectedNumber() <= 0 )
      return;
    this.order = soDialog.getSelectedRecord();
    initialize();
  }
  /**
   * buildUi must run first, because every later step uses its components. The title set here
   * replaces the generic one from buildUi.
   */
  private void initialize()
  {
    buildUi();
    this.setTitle("Traspaso Pagos de " + facturacion.ent.DocumentTypes.getDocumentName(order.documentType) + " N°"+order.number );
    
    filterPanel.setVisible(false);
    
    this.paymentsTable.getSelectionModel().addListSelectionListener( new SelectionRefresher6(this) );
    this.invoicesTable.getSelectionModel().addListSelectionListener( new ValeSelectionListener(this) );
    
    //llenado de las dos tablas
    this.loadTables();
    updateSaveEnabled();
    UtilI.showWindow(this);
  }
  /**
   * Proposes the smaller of the two selected balances. Example: a payment balance of 1000 and an
   * invoice balance of 600 give 600; 400 against 600 gives 400; equal balances give the invoice
   * balance. If either table has no selection, the field is cleared.
   */
  final void fillSuggestedAmount()
  {
    int spr = this.paymentsTable.getSelectedRow();
    int ivr = this.invoicesTable.getSelectedRow();
    if( spr != -1 && ivr != -1 )
    {
      BigDecimal sprBalance;
      BigDecimal ivrBalance;
      sprBalance =  this.remainingPayments.getBigDecimal(spr, 6);
      ivrBalance = this.invoices.getBigDecimal(ivr, 5);
      if( sprBalance.compareTo(ivrBalance) >= 0 )
        amountField.setText( Util.formatPlain(ivrBalance) );
      else
        amountField.setText( Util.formatPlain(sprBalance) );
    }
    else
    {
      amountField.setText("");
      return;
    }
  }
  /**
   * Fetches both reports before replacing anything, so if either query fails, the previous reports
   * and tables stay in place together.
   */
  private void loadTables()
  {
    reutil.Informe newPayments;
    reutil.Informe newInvoices;
    try
    {
      newPayments = facturacion.app.AppContext.CatalogService.findRemainingOrderPayments(facturacion.app.AppContext.Session,this.order.number,this.order.documentType);
      newInvoices = facturacion.app.AppContext.CatalogService.findOrderInvoices(facturacion.app.AppContext.Session,this.order.number,this.order.documentType);
    }
    catch( Exception ex )
    {
      UtilI.showError( this, ex );
      return;
    }
    remainingPayments = newPayments;
    this.invoices     = newInvoices;
    // Seven widths for the payments table and six for the invoices table, each passed to
    // UtilI.fillTable with its report.
    int[] colSizes = { 15, 15, 10, 15, 15, 15, 15 };
    UtilI.fillTable(this.paymentsTable, colSizes, this.remainingPayments);
    int[] colSizes2 = { 10, 18, 18, 18, 18, 18 };
    UtilI.fillTable( this.invoicesTable, colSizes2, this.invoices );
  }
  /**
   * Save is enabled only while both tables have a selected row, which is what lets save read both
   * rows without checking for -1.
   */
  final void updateSaveEnabled()
  {
    int spr = this.paymentsTable.getSelectedRow();
    int ivr = this.invoicesTable.getSelectedRow();
    this.saveButton.setEnabled( spr != -1 && ivr != -1 );
  }
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    if( evt.getSource() == amountField )
      onAmountEntered(evt);
    else if( evt.getSource() == saveButton )
      onSaveClicked(evt);
    else if( evt.getSource() == cancelButton )
      onCloseClicked(evt);
    else if( evt.getSource() == reloadItem )
      onReloadClicked(evt);
    else if( evt.getSource() == viewOrderItem )
      onViewOrderClicked(evt);
  }
  @Override
  public void mouseClicked(MouseEvent evt)
  {
    if( evt.getSource() == invoicesTable )
      onInvoiceClicked(evt);
  }
  @Override
  public void mouseEntered(MouseEvent evt){}
  @Override
  public void mouseExited(MouseEvent evt){}
  @Override
  public void mousePressed(MouseEvent evt)
  {
    // The ... button opens the popup menu on mouse press rather than through an action event,
    // placing it at the press position.
    if( evt.getSource() == menuButton )
      showContextMenu(evt);
  }
  @Override
  public void mouseReleased(MouseEvent evt){}
  @Override
  public void windowActivated(WindowEvent evt){}
  @Override
  public void windowClosed(WindowEvent evt){}
  @Override
  public void windowClosing(WindowEvent evt)
  {
    if( evt.getSource() == this )
      onClose(evt);
  }
  @Override
  public void windowDeactivated(WindowEvent evt){}
  @Override
  public void windowDeiconified(WindowEvent evt){}
  @Override
  public void windowIconified(WindowEvent evt){}
  @Override
  public void windowOpened(WindowEvent evt){}
  private void onCloseClicked(ActionEvent evt)
  {
    this.setVisible(false);
    this.dispose();
  }
  private void onSaveClicked(ActionEvent evt)
  {
    save();
  }
  /**
   * Validates the entered amount with reutil.Validador.esBD against zero and Util.AMOUNT_FORMAT,
   * then rejects anything above the selected payment's balance.
   */
  private void save()
  {
    UtilI.commitEdits(this);
    
    if( !reutil.Validador.esBD( this.amountField.getText(), BigDecimal.ZERO, false, Util.AMOUNT_FORMAT) )
    {
      UtilI.showWarning( this, "Indique un correcto monto" );
      this.amountField.requestFocus();
      return;
    }
    BigDecimal montoDescansoActual = Util.toBigDecimal( this.amountField.getText() );
    int spr = this.paymentsTable.getSelectedRow();
    int ivr = this.invoicesTable.getSelectedRow();
    
    BigDecimal sprBalance =  this.remainingPayments.getBigDecimal(spr, 6);
    BigDecimal ivrBalance = this.invoices.getBigDecimal(ivr, 5);
    
    if( montoDescansoActual.compareTo(sprBalance) > 0 )
    {
      UtilI.showWarning( this, "El monto a ser traspasado no puede ser mayor a "+Util.getCifraConPuntos(sprBalance) );
      return;
    }
    
    BigDecimal monto;
    if( sprBalance.compareTo(ivrBalance) > 0 )
      monto = ivrBalance;
    monto = montoDescansoActual; //presupongo que tome solo montoActual
    // When the amount exceeds the invoice balance and the user confirms, only that balance is
    // applied and the rest becomes sobrante. Example: payment balance 1000, invoice balance 600,
    // entered 800 gives monto 600 and sobrante 200, and transferOrderPayment receives a total of
    // 800. Entering 500 instead gives monto 500 and sobrante 0 with no prompt.
    BigDecimal sobrante = BigDecimal.ZERO;
    if( montoDescansoActual.compareTo(ivrBalance) > 0 ) //si hay sobrante
    {
      if( !UtilI.confirm( this, "El monto a ser traspasado supera el saldo del documento destino.\nHay un sobrante, fíjese bien. Desea traspasar el monto de todas formas?") )
        return;
      monto = ivrBalance;
      sobrante = montoDescansoActual.subtract(ivrBalance);
    }
    
    int spzero = this.remainingPayments.getInt(spr,0);//id del pago
    int vz = this.invoices.getInt(ivr, 1);//id del documento destino
    int tiposz = this.invoices.getExtraInt(ivr, "tipoDoc");

    // The arguments are the payment id, order id, destination id, destination type, the total of
    // monto plus sobrante, and then both parts. On failure the tables are left as they were.
    try
    {
      facturacion.app.AppContext.CatalogService.transferOrderPayment(facturacion.app.AppContext.Session,spzero,this.order.id,vz,tiposz, monto.add(sobrante) ,monto,sobrante);
    }
    catch( Exception ex )
    {
      UtilI.showError( this, ex );
      return;
    }
    // After success, both reports are refetched so the balances reflect the transfer, and Save is
    // re-evaluated against the tables' current selection.
    UtilI.showMessage( this, "Listo." );
    //recarga las tablas
    this.loadTables();
    updateSaveEnabled();
  }
  
  private void onClose(WindowEvent evt)
  {
    setVisible( false );
    dispose();
  }
  /**
   * Enter in the amount field saves only when both tables have a selection, because save reads
   * both selected rows.
   */
  private void onAmountEntered(ActionEvent evt)
  {
    if( this.paymentsTable.getSelectedRow() == -1 || this.invoicesTable.getSelectedRow() == -1 )
      return;
    save();
  }

  private void showContextMenu(MouseEvent evt)
  {
    contextMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
  }

  private void onReloadClicked(ActionEvent evt)
  {
    loadTables();
    updateSaveEnabled();
  }

  /**
   * A double-click on a selected invoice row opens a non-modal detail dialog chosen by the row's
   * tipoDoc. Invoice types open InvoiceDetailDialog2, debit note types open
   * SupplierDebitNoteDialog, and other types open nothing.
   */
  private void onInvoiceClicked(MouseEvent evt)
  {
    int row = this.invoicesTable.getSelectedRow();
    if( row == -1 )
      return;
    if( evt.getClickCount() != 2 )
      return;
    int tipovalini = this.invoices.getExtraInt( row, "tipoDoc" );
    int valeid = this.invoices.getInt( row, 1 );
    if( facturacion.ent.DocumentTypes.isInvoiceType(tipovalini) )
    {
      new InvoiceDetailDialog2(this, false, valeid, tipovalini, this.order.supplierId);
    }
    else if( facturacion.ent.DocumentTypes.isDebitNoteType(tipovalini) )
    {
      new SupplierDebitNoteDialog(this, false, valeid, tipovalini, this.order.supplierId);
    }
  }
  
  /**
   * Opens the order itself non-modally, keyed by its number and document type.
   */
  private void onViewOrderClicked(ActionEvent evt)
  {
    new PurchaseOrderDialog(this, false, this.order.number, this.order.documentType);
  }
  

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void buildUi() {//GEN-BEGIN:initComponents
    // The placeholder four-column table models are replaced when loadTables fills the tables. The
    // filter radios sit in filterPanel, which initialize hides.
    buttonGroup = new javax.swing.ButtonGroup();
    contextMenu = new javax.swing.JPopupMenu();
    viewOrderItem = new javax.swing.JMenuItem();
    reloadItem = new javax.swing.JMenuItem();
    mainPanel = new javax.swing.JPanel();
    amountLabel = new javax.swing.JLabel();
    currencyLabel = new javax.swing.JLabel();
    amountField = new javax.swing.JTextField();
    confirmLabel = new javax.swing.JLabel();
    buttonPanel = new javax.swing.JPanel();
    saveButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    menuButton = new javax.swing.JButton();
    paymentsPanel = new javax.swing.JPanel();
    paymentsScroll = new javax.swing.JScrollPane();
    paymentsTable = new javax.swing.JTable();
    invoicesPanel = new javax.swing.JPanel();
    invoicesScroll = new javax.swing.JScrollPane();
    invoicesTable = new javax.swing.JTable();
    filterPanel = new javax.swing.JPanel();
    showLabel = new javax.swing.JLabel();
    relatedRadio = new javax.swing.JRadioButton();
    allRadio = new javax.swing.JRadioButton();
    stepOneLabel = new javax.swing.JLabel();
    stepTwoLabel = new javax.swing.JLabel();
    hintLabel1 = new javax.swing.JLabel();
    hintLabel2 = new javax.swing.JLabel();
    hintLabel3 = new javax.swing.JLabel();

    viewOrderItem.setText("consultar Orden de Compra");
    viewOrderItem.addActionListener(this);
    contextMenu.add(viewOrderItem);

    reloadItem.setText("Recargar datos");
    reloadItem.addActionListener(this);
    contextMenu.add(reloadItem);

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Traspaso Pagos de Orden N°");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    amountLabel.setText("Monto");
    mainPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 432, -1, -1));

    currencyLabel.setText("$");
    mainPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 432, -1, -1));

    amountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    amountField.addActionListener(this);

    mainPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 432, 90, -1));

    confirmLabel.setForeground(new java.awt.Color(0, 0, 255));
    confirmLabel.setText("3.- CONFIRME MONTO A SER TRASPASADO(excepcionalmente podría ser menor al original), Y GUARDE");
    mainPanel.add(confirmLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 396, -1, -1));

    buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);

    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    menuButton.setText("...");
    menuButton.addMouseListener(this);

    buttonPanel.add(menuButton);

    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 432, 243, 36));

    paymentsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Detalle Pagos aún asignados a la Orden"));
    paymentsPanel.setLayout(new java.awt.BorderLayout());

    paymentsTable.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null}
      },
      new String [] {
        "Title 1", "Title 2", "Title 3", "Title 4"
      }
    ));
    paymentsScroll.setViewportView(paymentsTable);

    paymentsPanel.add(paymentsScroll, java.awt.BorderLayout.CENTER);

    mainPanel.add(paymentsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, 630, 135));

    invoicesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Facturas relacionadas, y Facturas relacionadas a Guías relacionadas"));
    invoicesPanel.setLayout(new java.awt.BorderLayout());

    invoicesTable.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null}
      },
      new String [] {
        "Title 1", "Title 2", "Title 3", "Title 4"
      }
    ));
    // Mouse events from the invoices table go to mouseClicked, which routes them to the
    // double-click handler.
    invoicesTable.addMouseListener(this);

    invoicesScroll.setViewportView(invoicesTable);

    invoicesPanel.add(invoicesScroll, java.awt.BorderLayout.CENTER);

    filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    showLabel.setText("Mostrar:     ");
    filterPanel.add(showLabel);

    buttonGroup.add(relatedRadio);
    relatedRadio.setSelected(true);
    relatedRadio.setText("facturas relacionadas");
    filterPanel.add(relatedRadio);

    buttonGroup.add(allRadio);
    allRadio.setText("todas del proveedor");
    filterPanel.add(allRadio);

    invoicesPanel.add(filterPanel, java.awt.BorderLayout.SOUTH);

    mainPanel.add(invoicesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 630, 153));

    stepOneLabel.setForeground(new java.awt.Color(0, 0, 255));
    stepOneLabel.setText("1.- SELECCIONE 1 DETALLE DE PAGO REMANENTE SOBRE ORDEN :");
    mainPanel.add(stepOneLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    stepTwoLabel.setForeground(new java.awt.Color(0, 0, 255));
    stepTwoLabel.setText("2.- SELECCIONE 1 FACTURA/NOTA DÉBITO A LA CUAL TRASPASAR :");
    mainPanel.add(stepTwoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, -1, -1));

    hintLabel1.setText("Si no aparece aquí una factura,");
    mainPanel.add(hintLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 423, -1, -1));

    hintLabel2.setText("entonces primero relaciónela con la Orden.");
    mainPanel.add(hintLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 441, -1, -1));

    hintLabel3.setText("Eso es al consultar la Orden, última viñeta.");
    mainPanel.add(hintLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 459, -1, -1));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 666, 477));

    pack();
  }//GEN-END:initComponents
  
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel amountLabel;
  private javax.swing.JTextField amountField;
  private javax.swing.JMenuItem viewOrderItem;
  private javax.swing.JPopupMenu contextMenu;
  private javax.swing.JPanel filterPanel;
  private javax.swing.JLabel showLabel;
  private javax.swing.JPanel paymentsPanel;
  private javax.swing.JLabel hintLabel1;
  private javax.swing.JLabel hintLabel2;
  private javax.swing.JButton cancelButton;
  private javax.swing.JLabel hintLabel3;
  private javax.swing.JRadioButton allRadio;
  private javax.swing.JButton menuButton;
  private javax.swing.JLabel confirmLabel;
  private javax.swing.JRadioButton relatedRadio;
  private javax.swing.JMenuItem reloadItem;
  private javax.swing.JTable invoicesTable;
  private javax.swing.JLabel currencyLabel;
  private javax.swing.JPanel invoicesPanel;
  private javax.swing.JScrollPane paymentsScroll;
  private javax.swing.JTable paymentsTable;
  private javax.swing.JScrollPane invoicesScroll;
  private javax.swing.ButtonGroup buttonGroup;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton saveButton;
  private javax.swing.JLabel stepOneLabel;
  private javax.swing.JLabel stepTwoLabel;
  // End of variables declaration//GEN-END:variables
  
}
