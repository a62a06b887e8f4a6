package facturacion.cliente;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Balance;
import facturacion.ent.Client;
import facturacion.ent.Concept;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.MissingItem;
import facturacion.ent.Payment;
import facturacion.ent.PaymentDetail;
import facturacion.ent.Price;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.Settings;
import facturacion.ent.Warehouse;
import reutil.Sucursal;
import reutil.PanelLogo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog for building a receipt: it adds product lines, looks up prices, collects payments, saves,
 * and switches the document between CARD_RECEIPT and CASH_RECEIPT. The fields busy and step carry
 * the state the handlers below depend on.
 */
public class ReceiptDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {
  private int step = 0;
  private boolean allowSameCompany = false;
  private boolean loaded = false;
  private Client client = new Client();
  private Sucursal dataSource;
  private PriceList client2 = null;
  private PriceList caja = null;
  Invoice document;
  private StockAllocator cart = null;
  private InvoicePrinter5 clientSection;
  private boolean busy = false;
  private boolean cancelled = false;
  private Vector lines = new Vector();
  private AccountingPeriod currentCatalog = null;
  private int clientMode = 1;
  Vector payments = new Vector();
  private BigDecimal charge = BigDecimal.ZERO;
  private Settings config;
  private Balance creditLine = new Balance();
  private CreditSituationDialog creditDialog = null;
  long contador = 0;
  private boolean modoEdicion = false;
  private boolean imprimirPendiente = false;
  private PanelLogo capaEspera = null;

  public PriceAuthDialog callback = null;
  public CreditShortageDialog controller = null;

  private JButton btnCambiarPago;
  private JButton btnCheque;
  private JButton btnBuscarConceptoContable;
  private JButton btnBuscarCondPago;
  private JButton btnBuscarCliente2;
  private JButton btnCorregir;
  private JButton addButton2;
  private JButton btnCheque2;
  private JButton btnDescuentoPorcentaje;
  private JButton btnAgregarItem;
  private JButton btnAnterior;
  private JButton btnEfectivoJusto;
  private JButton btnGenerarOrdenDespacho;
  private JButton btnAgregar;
  private JButton btnAnular;
  private ButtonGroup btnSubir;
  private JButton addClientButton;
  private JButton btnAgregarItemAlt;
  private JButton btnImprimirTicket;
  private JButton btnItemLibre;
  private JButton altPriceListButton;
  private JButton btnAgregarPago;
  private JButton btnFocoPago;
  private JCheckBox applyTaxBox;
  private JCheckBox chkExento;
  private JPanel panelBotones;
  private JLabel lblMensajePago;
  private JLabel lblSuVueltoMonto;
  private JPanel panelCostoNeto;
  private JRadioButton cashRadio;
  private JRadioButton radioSinTarjeta;
  private JScrollPane scrollDetalle;
  private JTable itemsTable;
  private JTextField txtBodegaEntrada;
  private JTextField codeField;
  private JTextField barcodeField;
  private JTextField txtConceptoContable;
  private JTextField folioField;
  private JTextField txtSaldoCredito;
  private JTextField amountField;
  // End of variables declaration

  private void reiniciarVenta(ActionEvent evt)
  {
    payments.clear();
    charge = BigDecimal.ZERO;
    Payment pg = new Payment();
    // Starts over with one payment for the whole total. longValue drops any fraction, so 1234.60
    // becomes 1234.
    pg.setAmount(document.totals.total.longValue());
    payments.add(pg);
    refreshPayments();
    refreshControls();
    confirmStep();
  }

  private void agregarProductoPorCodigo(ActionEvent evt) {
    // The normalized code is written back first so the field shows exactly what gets searched.
    codeField.setText(Util.normalize(codeField.getText()));
    String code = codeField.getText();
    if (code.length() == 0) return;

    Product2 product = null;

    try {
      product = AppContext.CatalogService.findProductByCode(AppContext.Session, code);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }

    if (product == null )
    {
      UtilI.showMessage(this, "NO EXISTE producto"); return;
    }

    DocumentLine li = new DocumentLine();
    li.kind = product.kind;
    li.quantity = BigDecimal.ONE;
    li.description = product.description;
    li.productId = product.id;
    li.variantId = product.variantId;
    li.unitCode = product.unit.code;
    li.tax = new Impuesto(product.taxes);
    // Exempt document types drop the taxes copied from the product.
    if (DocumentTypes.isExempt(document.documentType)) li.tax.clear();
    li.basePrice = product.basePrice;

    // -1 is passed when no parallel price list is set. caja must be set, because its id is read
    // unconditionally.
    int id_lista_paralela = -1;
    if (client2 != null) id_lista_paralela = client2.id;

    Price pr = null;
    try {
      // The price is looked up for a quantity of 1 with the current tax and exemption checkboxes.
      pr = AppContext.DataAccess.findPrice(AppContext.Session,
                                        DocumentTypes.Defaults.companyId, document.customerId, product.id, caja.id, id_lista_paralela,
                                        document.branchId, li.quantity, applyTaxBox.isSelected(), chkExento.isSelected());
    } catch (Exception e)
    {
      UtilI.showError(this, e);
      return;
    }
    li.applyPrice(pr);

    document.addLine(li);
    refreshTotals();
    codeField.setText("");
    refreshControls();
    codeField.requestFocus();
    UtilI.beep();
  }

  private void guardarVenta(ActionEvent evt) {
    procesarPendientes();
  }

  private void procesarPendientes()
  {
    // Calls confirmStep repeatedly until step reaches 5, then saves and settles payment. The loop
    // also ends at the first call that does not advance step, so it cannot spin forever.
    while(true)
    {
      if (step == 5)
      {
        save(null);
        // busy still false means save did not go through, so no payment is checked or completed.
        if (! busy) return;
  
        boolean pagado = true;
        // Without permission 7012 the sale counts as paid without asking the server. With it,
        // completarPago runs only when the recorded payments reach the total.
        if (Permiso.has(7012))
        {
          BigDecimal pm;

          try {
            pm = AppContext.DataAccess.getPaidAmount(AppContext.Session, document.folio, document.documentType);
          } catch (Exception e)
          {
            UtilI.showError(this, e); return;
          }
          
          if (pm.compareTo(document.totals.total) < 0) pagado = false; // pago incompleto
        }
  
        if(pagado) completarPago(null);
  
        return;
      }
  
      // avanza un paso; si no avanza, termina
      int step_actual = step;
      confirmStep();
      // A step that stays the same or goes back means confirmStep refused to move on. Stop here
      // and leave the user at that step.
      if(step_actual >= step) return;
      // At step 4 without permission 142, the listed payments must cover the total before
      // continuing. For example, 3000 + 5000 = 8000 against a total of 10000 stops here.
      if(step == 4 && ! Permiso.has(142))
      {
        BigDecimal pm = BigDecimal.ZERO;
        for(int i=0; i<payments.size(); i++)
        {
          Payment p1 = (Payment) payments.get(i);
          pm = pm.add(p1.amount);
        }
        if (pm.compareTo(document.totals.total) < 0)
        {
          return; // no alcanza; termina
        }
      }
    }    
  }

  private int validarProductos() {
    // Returns 0 for an empty cart, 3 when the stock query fails, and otherwise whatever
    // StockShortageDialog returns.
    if (cart.getItems().size() == 0) return 0;
    Vector coleccion = new Vector();

    Informe data = cart.getData();
    for (int i=0;i<data.getRowCount();i++) {
      if (!data.getBoolean(i, 0)) {
        // After removing row i, the next row shifts into index i. Stepping i back keeps that row
        // from being skipped.
        data.removeRow(i);
        i--;
        continue;
      }
      MissingItem item = new MissingItem();
      item.mark = data.getCell(i, 0);
      item.productId = data.getColumnValue(i, "idProducto");
      coleccion.add(item);
    }
    try
    {
      data = AppContext.DataAccess.checkStock(AppContext.Session, coleccion);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return 3;
    }

    int widths[] = new int[] {13, 50, 12, 12, 13};
    StockShortageDialog dlg = new StockShortageDialog(this, true, document.documentType, data, widths);
    return dlg.getResult();
  }

  private void seleccionarCliente(ActionEvent evt)
  {
    WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);
    if (dlg.getResult() == null) return;
    Warehouse wh = (Warehouse) dlg.getResult();
    
    document.warehouseId = wh.id;
    txtBodegaEntrada.setText(wh.name);
    refreshControls();
  }

  private void quitarCliente(ActionEvent evt)
  {
    // A warehouseId of 0 clears the selection.
    document.warehouseId = 0;
    txtBodegaEntrada.setText("");
    refreshControls();
  }

  private void registrarPago(ActionEvent evt)
  {
    int n_payment_id = 0;
    BigDecimal amount = BigDecimal.ZERO;
    BigDecimal anterior;

    try {
      anterior = AppContext.DataAccess.getPaidAmount(AppContext.Session, document.folio, document.documentType);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    // Only the unpaid remainder is offered. For example, a total of 10000 with 4000 already paid
    // gives 6000. A remainder of zero or less means nothing can be registered.
    BigDecimal pendiente = document.totals.total.subtract(anterior);

    if (pendiente.compareTo(BigDecimal.ZERO) <= 0)
    {
      UtilI.showMessage(this, "La boleta ya registra pagos");
      return;
    }

    ReceivedAmountDialog dlg = new ReceivedAmountDialog(this, true, pendiente);
    amount = dlg.getResult();
    // A cancelled dialog (null) or an amount of zero or less registers nothing.
    if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) return;

    try {
      n_payment_id = AppContext.CatalogService.registerPayment(AppContext.Session, document.folio, document.documentType, document.customerId, amount);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    lblMensajePago.setText("Pago guardado con ID "+Util.formatNumber(n_payment_id));
    lblSuVueltoMonto.setText("Vuelto $ " + Util.formatNumber(dlg.getChange()));

    modoEdicion = true;
    imprimirPendiente = true;
    refreshControls();
    repaint();
    // The amount may exceed the remainder, with the change shown above. Focus moves on only when
    // the remainder is fully covered.
    if (amount.compareTo(pendiente) >= 0) btnFocoPago.requestFocus();

    if (config.printPayments && UtilI.confirm(this, "Desea imprimir pago?"))
    {
      PaymentPrinter2 printer = new PaymentPrinter2(this, null);
      try {
        // By this point the payment is already registered, so a failure to load or print leaves it
        // recorded.
        printer.load(AppContext.CatalogService.getPayment(AppContext.Session, n_payment_id));
      } catch (Exception e)
      {
        UtilI.showError(this, e); return;
      }
      printer.print();
    }
  }

  private void pagarConCheque(ActionEvent evt)
  {
    PaymentDialog3 dlg = new PaymentDialog3(this, true, document.folio, document.documentType, document.customerId, "CH");
    mostrarPagoGuardado(dlg.getResult());
  }

  private void mostrarPagoGuardado(Payment pg)
  {
    // null means the payment dialog was closed without saving a payment.
    if (pg == null) return;

    lblMensajePago.setText("Pago guardado con ID " + Util.formatNumber(pg.id));
    modoEdicion = true;
    refreshControls();

    BigDecimal anterior;
    BigDecimal amount = BigDecimal.ZERO;

    try {
      anterior = AppContext.DataAccess.getPaidAmount(AppContext.Session, document.folio, document.documentType);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    BigDecimal pendiente = document.totals.total.subtract(anterior);

    // Focus moves on only once nothing remains unpaid.
    if (pendiente.compareTo(BigDecimal.ZERO) <= 0)
      btnFocoPago.requestFocus();
  }

  private void seleccionarItemDetalle(ActionEvent evt) {
    PurchasedProductDialog dlg = new PurchasedProductDialog(this, true);
    if (dlg.getResult() == null) return;
    Product2 producto = dlg.getResult();
    BigDecimal cantidad = dlg.getQuantity();

    // A product id of 0 marks a free-text item, which needs permission 2205. Products whose kind
    // is not 0 are not added.
    if (producto.id != 0)
    {
      if (producto.kind == 0) insertItem(producto, cantidad);
    } else {
      if (!Permiso.has(2205))
      {
        UtilI.showMessage(this, "En el detalle indicado se utilizó ítem libre y usted no tiene permiso para hacer lo mismo.");
        return;
      }

      insertLine(producto.description, cantidad);
    }
  }

  private void agregarItemLibre(ActionEvent evt) {
    SeleccionProductoDevuelto dlg = new SeleccionProductoDevuelto(this, true, document.documentType, document.branchId);
    if (dlg.getResult() == null) return;
    DocumentLine linea = dlg.getResult();
    // Returned lines go into their own list and the totals are recalculated before the table
    // refreshes.
    document.returnedLines.add(linea);
    document.recalculate();
    refreshTotals();
    UtilI.scrollToBottom(scrollDetalle);
    refreshControls();
  }

  private void cargarProductoAnterior(ActionEvent evt) {
    Product2 product;

    try {
      product = AppContext.CatalogService.getPreviousProduct(AppContext.Session, 2);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    addItem(product, true, false);
  }

  private void cargarProductoSiguiente(ActionEvent evt) {
    Product2 product;

    try {
      product = AppContext.CatalogService.getNextProduct(AppContext.Session, 2);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    addItem(product, false, true);
  }

  private void pagarConTarjetaCredito(ActionEvent evt)
  {
    PaymentDialog3 dlg = new PaymentDialog3(this, true, document.folio, document.documentType, document.customerId, "TC");
    mostrarPagoGuardado(dlg.getResult());
  }

  private void pagarConTarjetaDebito(ActionEvent evt)
  {
    PaymentDialog3 dlg = new PaymentDialog3(this, true, document.folio, document.documentType, document.customerId, "TD");
    mostrarPagoGuardado(dlg.getResult());
  }

  private void cerrarVentana(WindowEvent evt)
  {
    if (busy) {
      // paymentMode 1 with the payment label hidden means no payment was recorded in this window.
      // Each prompt answered "no" keeps the window open.
      if (! cancelled && config.paymentMode == 1 && ! lblMensajePago.isVisible()) {
        if (! UtilI.confirm(this, "No ha IMPRESO ni registrado PAGO, desea aún así terminar?")) return;
      } else if (! cancelled) {
        if (! UtilI.confirm(this, "No ha IMPRESO, desea aún así terminar?")) return;
      } else if (config.paymentMode == 1 && ! lblMensajePago.isVisible()) {
        if (! UtilI.confirm(this, "No ha registrado PAGO, desea aún así terminar?")) return;
      }
    } else if (document.lines.size() > 0) {
      if (! UtilI.confirm(this, "Está seguro de cerrar la ventana sin guardar?")) return;
    }

    setVisible(false); dispose();
  }

  private void anularVenta(ActionEvent evt) {
    seleccionarDocumento();
  }

  private void enfocarCodigoProducto(ItemEvent evt) {
    if(codeField.isVisible()) codeField.requestFocus();
  }

  private void moverItemArriba(ActionEvent evt) {
    int rowIndex = itemsTable.getSelectedRow();

    // Moves the selected line one position toward the end of the list. A row must be selected,
    // because getSelectedRow returns -1 otherwise.
    DocumentLine li = (DocumentLine) document.lines.get(rowIndex);
    document.lines.remove(li);
    document.lines.insertElementAt(li, rowIndex+1);
    document.recalculate();
    refreshItemsTable();

    // The selection follows the line only if it actually landed at the new index.
    if (document.lines.get(rowIndex+1) == li)
      itemsTable.setRowSelectionInterval(rowIndex+1, rowIndex+1);
    else
      itemsTable.setRowSelectionInterval(rowIndex, rowIndex);
    refreshControls();
  }

  private void moverItemAbajo(ActionEvent evt) {
    int rowIndex = itemsTable.getSelectedRow();

    // Moves the selected line one position toward the start of the list.
    DocumentLine li = (DocumentLine) document.lines.get(rowIndex);
    document.lines.remove(li);
    document.lines.insertElementAt(li, rowIndex-1);
    document.recalculate();
    refreshItemsTable();

    if (document.lines.get(rowIndex-1) == li)
      itemsTable.setRowSelectionInterval(rowIndex-1, rowIndex-1);
    else
      itemsTable.setRowSelectionInterval(rowIndex, rowIndex);
    refreshControls();
  }

  private void sinAccion(ActionEvent evt) { }

  private void reposicionarVentanas(ComponentEvent evt) {
    // posicionamos los diálogos asociados junto a esta ventana
    if (callback != null)
    {
      // Failures while placing the companion dialogs are ignored so they never interrupt moving or
      // resizing this window.
      try {
        callback.setLocation(getX()-8, getY()+22);
      } catch (Exception e) {}
    }

    if (controller != null)
    {
      try {
        controller.setLocation(getX()-8, getY()+22);
      } catch (Exception e) {}
    }
  }

  private void agregarItemDesdeBoton(ActionEvent evt) {
    agregarItemLibre(null);
  }

  private void buscarVendedorPorTecla(KeyEvent evt) {
    // Only F1 opens the chooser. Every other key is ignored.
    if (evt.getKeyCode() != KeyEvent.VK_F1) return;

    CommentChooser dlg = new CommentChooser(this, true);
    if (dlg.getResult() == null) return;
    DescriptionTemplate dt = (DescriptionTemplate) dlg.getResult();
    barcodeField.setText(dt.text);
    barcodeField.requestFocus();
  }

  private void alternarPanelDetalle(MouseEvent evt) {
    // Only a double click with permission 713 toggles the panel.
    if (evt.getClickCount() == 2 && Permiso.has(713))
      panelCostoNeto.setVisible(! panelCostoNeto.isVisible());
  }

  private void cambiarTipoPago(ActionEvent evt) {
    int n_document_id;
    // Before the document is saved, only the local type and the suggested next folio change.
    if (!busy) // documento aún sin guardar: cambia el tipo y el folio sugerido
    {
      if (document.documentType == DocumentTypes.CARD_RECEIPT)
      {
        // cambiamos a documento SIN TARJETA
        cashRadio.setSelected(true);
        document.documentType = DocumentTypes.CASH_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago CON TARJETA");
        clientSection.useCashMode();
      } else {
        // cambiamos a documento CON TARJETA
        radioSinTarjeta.setSelected(true);
        document.documentType = DocumentTypes.CARD_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago SIN TARJETA");
        clientSection.useCardMode();
      }
      updateDocumentLabel();

      // actualiza el numero sugerido de documento
      try {
        n_document_id = AppContext.DataAccess.getNextFolio(AppContext.Session, document.documentType, document.terminalId);
      } catch (Exception e)
      {
        UtilI.showError(this, e); return;
      }
      folioField.setText(""+n_document_id);
    } else
    {
      // After saving, the server switches the type and returns the folio to use. The old folio is
      // voided only if the user answers yes.
      boolean n_and_void = UtilI.confirm(this, "Desea ANULAR el folio "+document.folio+"?\n\n(responda 'sí' si es que ya imprimió)");
      int n_type1 = document.documentType == DocumentTypes.CARD_RECEIPT ? DocumentTypes.CASH_RECEIPT : DocumentTypes.CARD_RECEIPT;
      try {
        // The server call comes before the local switch, so a failure leaves the type, radio
        // buttons and label unchanged.
        document.folio = AppContext.DataAccess.changeDocumentType(AppContext.Session, document.folio, document.documentType, n_type1, document.terminalId, n_and_void);
      } catch (Exception e)
      {
        UtilI.showError(this, e);
        return;
      }
      folioField.setText(""+document.folio);

      // cambiamos el modo de pago de document
      if (document.documentType == DocumentTypes.CARD_RECEIPT)
      {
        // cambiamos a documento SIN TARJETA
        cashRadio.setSelected(true);
        document.documentType = DocumentTypes.CASH_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago CON TARJETA");
        clientSection.useCashMode();
      } else {
        // cambiamos a documento CON TARJETA
        radioSinTarjeta.setSelected(true);
        document.documentType = DocumentTypes.CARD_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago SIN TARJETA");
        clientSection.useCardMode();
      }
      updateDocumentLabel();
    }
    refreshControls();
  }

  private void verificarPagoSinTarjeta(ActionEvent evt)
  {
    int n_prev = document.documentType;
    // The type is forced to CARD_RECEIPT only for clientSection.process(). The previous type is
    // restored only when process() returns true.
    document.documentType = DocumentTypes.CARD_RECEIPT;
    clientSection.setDocument(document);
    if (! clientSection.process()) return;

    document.documentType = n_prev;
  }

  private void seleccionarVendedor(ActionEvent evt) {
    ConceptSelectDialog dlg = new ConceptSelectDialog(this, true);
    if (dlg.getResult() == null) return;
    Concept accountingConcept = dlg.getResult();
    document.conceptId = accountingConcept.id;
    txtConceptoContable.setText(accountingConcept.name);
  }

  private void mostrarErrorConexion(MouseEvent evt) {
    UtilI.showNotice(this, false, "Se interrumpió la conexión al mandar a guardar."
      + "\n\n"
      + "El documento PUEDE QUE YA SE HAYA GUARDADO, o no."
      + "\n\n"
      + "Puede presionar 'Guardar' nuevamente para intentar reconectar,"
      + " no tema pues el documento NO se guardará dos veces."
    );
  }

  private void agregarPago(ActionEvent evt)
  {
    TransferDialog dlg;
    // The first payment opens prefilled with the full total. Later ones open empty.
    if (payments.size() == 0)
    {
      PaymentDetail det0 = new PaymentDetail();
      det0.amount = document.totals.total;
      dlg = new TransferDialog(this, true, det0, false);
    } else
       dlg = new TransferDialog(this, true);
    if (dlg.getResult() == null) return;
    PaymentDetail det = dlg.getResult();
    Payment pg = new Payment();
    pg.setDetail(det);
    payments.add(pg);
    refreshPayments();
    refreshControls();
  }

  private void mostrarTooltipItem(MouseEvent evt) {
    int rowIndex = itemsTable.rowAtPoint(evt.getPoint());
    int colIndex = itemsTable.columnAtPoint(evt.getPoint());
    String colName = itemsTable.getColumnName(colIndex);

    // Only the "ítem" column (any case) shows the wrapped description. Other columns clear the
    // tooltip.
    if (!colName.equalsIgnoreCase("ítem")) {
      itemsTable.setToolTipText(null);
      return;
    }

    DocumentLine li = document.getLine(rowIndex);
    String s = Util.wrapText(li.description, true);
    itemsTable.setToolTipText(Util.toTooltip("<html>" + s + "</html>"));
  }

  private void actualizarSaldo() {
    if (creditLine == null) return;
    txtSaldoCredito.setText(Util.formatNumber(creditLine.available));

    // Red marks a total, truncated to whole units, that exceeds the available credit.
    if(document.totals.total.longValue() > creditLine.available)
      txtSaldoCredito.setForeground(java.awt.Color.RED);
    else
      txtSaldoCredito.setForeground(java.awt.Color.BLACK);
  }

  private void recalcularPrecios()
  {
    // estos son precios del catálogo original
    Vector l = document.collectProducts(0, false);
    Vector precios;
    try {
      precios = AppContext.CatalogService.getCatalogPrices(AppContext.Session, l);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    // ahora aplicamos los precios a nuestro document
    Vector l2 = document.collectLines(0, false);
    // Assumes collectProducts and collectLines return matching lists in the same order, so the
    // i-th price belongs to the i-th line.
    for(int i=0; i<l2.size(); i++)
      ((DocumentLine) l2.get(i)).basePrice = (BigDecimal) precios.get(i);
    document.recalculate();
    refreshTotals();
  }
}
