package facturacion.cliente;
import java.math.BigDecimal;

/**
 * One dialog instance is the listener for all of its own components. Each callback routes by
 * comparing the event source by identity, so a component that is not matched in a branch is
 * ignored.
 */
public class SalesDocumentDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.ComponentListener, java.awt.event.ItemListener, java.awt.event.KeyListener, java.awt.event.MouseListener, java.awt.event.MouseMotionListener, java.awt.event.WindowListener {
    private int editMode;
    private boolean allowSameCompany = false;
    private boolean loaded = false;
    private facturacion.ent.Client client = new facturacion.ent.Client();
    private reutil.Sucursal dataSource;
    private facturacion.ent.PriceList client2 = null;
    private facturacion.ent.PriceList caja = null;
    facturacion.ent.Invoice document;
    private StockAllocator cart = null;
    private int mode = 0;
    private java.util.Vector items;
    private InvoicePrinter5 clientSection;
    private PrintPreview2 pageFitter;
    private boolean busy = false;
    private boolean cancelled = false;
    private facturacion.ent.Quote charge = null;
    private java.util.Vector lines = new java.util.Vector<>();
    private facturacion.ent.WorkOrder5 cashierChoice = null;
    private facturacion.ent.AccountingPeriod currentCatalog = null;
    private int clientMode = 1;
    private int indice = 0;
    java.util.Vector payments = new java.util.Vector<>();
    /**
     * Set by addCashPaymentWithChange. It is reset to zero when the cash tendered does not exceed
     * the document total.
     */
    private java.math.BigDecimal change = java.math.BigDecimal.ZERO;
    private facturacion.ent.PaymentCondition customer;
    private facturacion.ent.Branch branch;
    private facturacion.ent.Settings config;
    private boolean confirmed = false;
    private facturacion.ent.Order detailItem = null;
    private facturacion.ent.Balance creditLine = new facturacion.ent.Balance();
    private CreditSituationDialog creditDialog = null;
    long contador = 0L;
    private boolean modoEdicion = false;
    private boolean imprimirPendiente = false;
    private boolean cambiado = false;
    private boolean closing = false;
    private reutil.PanelLogo capaEspera = null;
    public PriceAuthDialog callback = null;
    public CreditShortageDialog controller = null;
    private javax.swing.JButton addProductButton;
    private javax.swing.JButton backButton;
    private javax.swing.JButton btnBuscarBodegaEntrada;
    private javax.swing.JButton btnBuscarCliente;
    private javax.swing.JButton btnSeleccionarCliente;
    private javax.swing.JButton btnCambiarPago;
    private javax.swing.JButton btnBuscarCanalVenta;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnCasaMatriz;
    private javax.swing.JButton btnBuscarCentroCosto;
    private javax.swing.JButton btnCheque;
    private javax.swing.JButton btnBuscarConceptoContable;
    private javax.swing.JButton btnBuscarCondPago;
    private javax.swing.JButton btnBuscarCliente2;
    private javax.swing.JButton btnCorregir;
    private javax.swing.JButton addButton2;
    private javax.swing.JButton btnCheque2;
    private javax.swing.JButton btnDescuentoPorcentaje;
    private javax.swing.JButton btnAgregarItem;
    private javax.swing.JButton btnAnterior;
    private javax.swing.JButton btnEfectivoJusto;
    private javax.swing.JButton btnGenerarOrdenDespacho;
    private javax.swing.JButton btnAgregar;
    private javax.swing.JButton btnAnular;
    private javax.swing.ButtonGroup btnSubir;
    private javax.swing.JButton addClientButton;
    private javax.swing.JButton btnAgregarItemAlt;
    private javax.swing.JButton btnImprimirTicket;
    private javax.swing.JButton btnItemLibre;
    private javax.swing.JButton altPriceListButton;
    private javax.swing.JButton btnAgregarPago;
    private javax.swing.JButton btnListo;
    private javax.swing.JButton btnBoletearDocumento;
    private javax.swing.JButton btnOpcionesAgregar;
    private javax.swing.JButton btnBuscarBodega;
    private javax.swing.JButton btnModificarCantidad;
    private javax.swing.JButton btnNotaVenta;
    private javax.swing.JButton btnNuevoCliente;
    private javax.swing.JButton btnOtro;
    private javax.swing.JButton addLineButton;
    private javax.swing.JButton btnPagoEfectivo;
    private javax.swing.JButton btnPagoOtro;
    private javax.swing.JButton btnPagoTarjetaCredito;
    private javax.swing.JButton btnPagoTarjetaDebito;
    private javax.swing.JButton browseButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton btnLimpiarBodegaEntrada;
    private javax.swing.JButton btnLimpiarCanalVenta;
    private javax.swing.JButton btnLimpiarCliente;
    private javax.swing.JButton btnQuitar;
    private javax.swing.JButton btnLimpiarListaPrecios;
    private javax.swing.JButton btnQuitarTodos;
    private javax.swing.JButton btnRecargo;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton btnFocoPago;
    private javax.swing.JButton btnBuscarSucursal;
    private javax.swing.JButton applyButton;
    private javax.swing.JButton btnTarjetaCredito;
    private javax.swing.JButton btnCliente;
    private javax.swing.JButton btnDocumento;
    private javax.swing.JButton btnValeVista;
    private javax.swing.JButton btnBuscarVendedor;
    private javax.swing.JCheckBox chkCondPagoOpcion;
    private javax.swing.JCheckBox cashCheck;
    private javax.swing.JCheckBox applyTaxBox;
    private javax.swing.JCheckBox chkExento;
    private javax.swing.JPanel panelTotales;
    private javax.swing.JLabel lblActualizarSaldo;
    private javax.swing.JLabel changeLabel;
    private javax.swing.JLabel emptyLabel;
    private javax.swing.JMenuItem itemAgregarDevolucion;
    private javax.swing.JMenuItem itemAgregarProductoComprado;
    private javax.swing.JMenuItem itemCotizacion;
    private javax.swing.JMenuItem itemBoletaSimilar;
    private javax.swing.JMenuItem itemBoletaRehacer;
    private javax.swing.JMenuItem itemNotaVenta;
    private javax.swing.JMenuItem itemOrdenTrabajo;
    private javax.swing.JMenuItem itemMoverAbajo;
    private javax.swing.JMenuItem itemMoverArriba;
    private javax.swing.JMenuItem itemTextoFinal;
    private javax.swing.JMenuItem itemTextoInicial;
    private javax.swing.JPanel customerPanel;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JScrollPane scrollDetalle;
    private javax.swing.JTable itemsTable;
    javax.swing.JTable paymentTable;
    private javax.swing.JTable lineDetailTable;
    private javax.swing.JTable detailTable;
    private javax.swing.JTextField codeField;
    private javax.swing.JTextField barcodeField;
    private javax.swing.JTextField customerField;
    private javax.swing.JTextField altPriceListField;
    private javax.swing.JTextField priceListField;
    private javax.swing.JTextField salesmanField;
    private javax.swing.JTextField amountField;

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == btnBuscarCliente2) {
            reloadClient(e);
        } else if (e.getSource() == btnNuevoCliente) {
            selectClientFromList(e);
        } else if (e.getSource() == btnBuscarCliente) {
            chooseRateCode(e);
        } else if (e.getSource() == applyButton) {
            loadClientAddresses(e);
        } else if (e.getSource() == btnCasaMatriz) {
            clearClient(e);
        } else if (e.getSource() == btnLimpiarCliente) {
            resetSelection(e);
        } else if (e.getSource() == btnAgregar) {
            onChangeDate(e);
        } else if (e.getSource() == btnAnular) {
            setDueDate(e);
        } else if (e.getSource() == btnBuscarCondPago) {
            selectClient(e);
        } else if (e.getSource() == btnNotaVenta) {
            sinAccion(e);
        } else if (e.getSource() == addButton) {
            addProductItem(e);
        } else if (e.getSource() == acceptButton) {
            addItemBySearch(e);
        } else if (e.getSource() == btnItemLibre) {
            addManualItem(e);
        } else if (e.getSource() == btnAgregarItem) {
            agregarItemDesdeBoton(e);
        } else if (e.getSource() == addButton2) {
            addBlankItem(e);
        } else if (e.getSource() == btnDescuentoPorcentaje) {
            btnDescuentoPorcentajeActionPerformed(e);
        } else if (e.getSource() == btnCheque2) {
            btnCheque2ActionPerformed(e);
        } else if (e.getSource() == btnRecargo) {
            btnRecargoActionPerformed(e);
        } else if (e.getSource() == altPriceListButton) {
            selectAltPriceList(e);
        } else if (e.getSource() == btnAgregarPago) {
            selectPriceList(e);
        } else if (e.getSource() == btnLimpiarListaPrecios) {
            clearCustomer(e);
        } else if (e.getSource() == codeField) {
            codeFieldActionPerformed(e);
        } else if (e.getSource() == btnBuscarCanalVenta) {
            btnBuscarCanalVentaActionPerformed(e);
        } else if (e.getSource() == btnLimpiarCanalVenta) {
            btnLimpiarCanalVentaActionPerformed(e);
        } else if (e.getSource() == btnBuscarCentroCosto) {
            btnBuscarCentroCostoActionPerformed(e);
        } else if (e.getSource() == btnBuscarConceptoContable) {
            btnBuscarConceptoContableActionPerformed(e);
        } else if (e.getSource() == browseButton) {
            selectSalesman(e);
        } else if (e.getSource() == btnBuscarSucursal) {
            btnBuscarSucursalActionPerformed(e);
        } else if (e.getSource() == btnBuscarVendedor) {
            btnBuscarVendedorActionPerformed(e);
        } else if (e.getSource() == addProductButton) {
            addProductLine(e);
        } else if (e.getSource() == btnModificarCantidad) {
            editQuantity(e);
        } else if (e.getSource() == btnQuitar) {
            removeSelectedLine(e);
        } else if (e.getSource() == btnQuitarTodos) {
            clearItems(e);
        } else if (e.getSource() == btnSeleccionarCliente) {
            btnSeleccionarClienteActionPerformed(e);
        } else if (e.getSource() == btnBuscarBodega) {
            addExtraCharge(e);
        } else if (e.getSource() == btnLimpiarBodegaEntrada) {
            btnLimpiarBodegaEntradaActionPerformed(e);
        } else if (e.getSource() == btnBuscarBodegaEntrada) {
            btnBuscarBodegaEntradaActionPerformed(e);
        } else if (e.getSource() == btnEfectivoJusto) {
            btnEfectivoJustoActionPerformed(e);
        } else if (e.getSource() == btnAnterior) {
            addCashPaymentWithChange(e);
        } else if (e.getSource() == btnCheque) {
            addTransferPayment(e);
        } else if (e.getSource() == btnValeVista) {
            addCardPayment(e);
        } else if (e.getSource() == btnTarjetaCredito) {
            btnTarjetaCreditoActionPerformed(e);
        } else if (e.getSource() == btnCliente) {
            btnClienteActionPerformed(e);
        } else if (e.getSource() == btnDocumento) {
            btnDocumentoActionPerformed(e);
        } else if (e.getSource() == btnOtro) {
            addCashPayment(e);
        } else if (e.getSource() == btnImprimirTicket) {
            btnImprimirTicketActionPerformed(e);
        } else if (e.getSource() == btnAgregarItemAlt) {
            btnAgregarItemAltActionPerformed(e);
        } else if (e.getSource() == addClientButton) {
            addClientButtonActionPerformed(e);
        } else if (e.getSource() == btnCorregir) {
            btnCorregirActionPerformed(e);
        } else if (e.getSource() == btnPagoEfectivo) {
            btnPagoEfectivoActionPerformed(e);
        } else if (e.getSource() == addLineButton) {
            addLineButtonActionPerformed(e);
        } else if (e.getSource() == btnPagoTarjetaCredito) {
            btnPagoTarjetaCreditoActionPerformed(e);
        } else if (e.getSource() == btnPagoTarjetaDebito) {
            btnPagoTarjetaDebitoActionPerformed(e);
        } else if (e.getSource() == btnPagoOtro) {
            btnPagoOtroActionPerformed(e);
        } else if (e.getSource() == btnCambiarPago) {
            btnCambiarPagoActionPerformed(e);
        } else if (e.getSource() == btnGenerarOrdenDespacho) {
            btnGenerarOrdenDespachoActionPerformed(e);
        } else if (e.getSource() == btnListo) {
            btnListoActionPerformed(e);
        } else if (e.getSource() == backButton) {
            backButtonActionPerformed(e);
        } else if (e.getSource() == btnFocoPago) {
            btnFocoPagoActionPerformed(e);
        } else if (e.getSource() == btnCancelar) {
            btnCancelarActionPerformed(e);
        } else if (e.getSource() == itemCotizacion) {
            itemCotizacionActionPerformed(e);
        } else if (e.getSource() == itemOrdenTrabajo) {
            itemOrdenTrabajoActionPerformed(e);
        } else if (e.getSource() == itemNotaVenta) {
            itemNotaVentaActionPerformed(e);
        } else if (e.getSource() == itemBoletaSimilar) {
            itemBoletaSimilarActionPerformed(e);
        } else if (e.getSource() == itemBoletaRehacer) {
            itemBoletaRehacerActionPerformed(e);
        } else if (e.getSource() == itemTextoInicial) {
            itemTextoInicialActionPerformed(e);
        } else if (e.getSource() == itemTextoFinal) {
            itemTextoFinalActionPerformed(e);
        } else if (e.getSource() == itemAgregarProductoComprado) {
            itemAgregarProductoCompradoActionPerformed(e);
        } else if (e.getSource() == itemAgregarDevolucion) {
            itemAgregarDevolucionActionPerformed(e);
        } else if (e.getSource() == itemMoverAbajo) {
            itemMoverAbajoActionPerformed(e);
        } else if (e.getSource() == itemMoverArriba) {
            itemMoverArribaActionPerformed(e);
        }
    }

    @Override
    public void componentHidden(java.awt.event.ComponentEvent e) {
    }

    @Override
    public void componentMoved(java.awt.event.ComponentEvent e) {
        // Only moves of the dialog itself are handled, not moves of its child components.
        if (e.getSource() == this) {
            reposicionarVentanas(e);
        }
    }

    @Override
    public void componentResized(java.awt.event.ComponentEvent e) {
    }

    @Override
    public void componentShown(java.awt.event.ComponentEvent e) {
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent e) {
        if (e.getSource() == chkCondPagoOpcion) {
            enfocarCodigoProducto(e);
        } else if (e.getSource() == cashCheck) {
            onDetailsToggled(e);
        }
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent e) {
        if (e.getSource() == barcodeField) {
            buscarVendedorPorTecla(e);
        } else if (e.getSource() == itemsTable) {
            onDeleteKey(e);
        } else if (e.getSource() == paymentTable) {
            removeItemOnKey(e);
        }
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent e) {
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent e) {
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
        if (e.getSource() == panelTotales) {
            alternarPanelDetalle(e);
        } else if (e.getSource() == lblActualizarSaldo) {
            refreshStock(e);
        } else if (e.getSource() == itemsTable) {
            editOnDoubleClick(e);
        } else if (e.getSource() == detailTable) {
            editLineOnDoubleClick(e);
        } else if (e.getSource() == changeLabel) {
            mostrarErrorConexion(e);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {
        if (e.getSource() == btnBoletearDocumento) {
            mostrarMenu(e);
        } else if (e.getSource() == btnOpcionesAgregar) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseDragged(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseMoved(java.awt.event.MouseEvent e) {
        if (e.getSource() == itemsTable) {
            mostrarTooltipItem(e);
        }
    }

    @Override
    public void windowActivated(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowClosed(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent e) {
        if (e.getSource() == this) {
            cerrarVentana(e);
        }
    }

    @Override
    public void windowDeactivated(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowDeiconified(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowIconified(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowOpened(java.awt.event.WindowEvent e) {
    }

    /**
     * Opens a payment-term search, not a client search. Nothing on the document changes unless a
     * term is chosen and its branch loads.
     */
    private void selectClient(java.awt.event.ActionEvent e) {
        PaymentTermSearchDialog termDialog = new PaymentTermSearchDialog(this, true);
        if (termDialog.getResult() == null) {
            return;
        }
        facturacion.ent.PaymentCondition term = (facturacion.ent.PaymentCondition) termDialog.getResult();

        facturacion.ent.Branch newBranch;
        // The branch is fetched before the document is touched. A lookup failure returns early and
        // leaves the previous term in place.
        try {
            newBranch = facturacion.app.AppContext.CatalogService.getBranch(facturacion.app.AppContext.Session, term.branchId);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        document.setPaymentCondition(term, newBranch);
        customerField.setText(term.name);

        // paymentDays is read after setPaymentCondition, so the due date follows whatever the
        // document holds once the new term is applied.
        applyDate(document.paymentDays);
        chkCondPagoOpcion.setSelected(true);

        // Focus only moves to the product code field when the panel holding it is shown.
        if (customerPanel.isVisible()) {
            codeField.requestFocus();
        }
    }

    /**
     * Only the Delete key removes anything, and only when a row is selected (-1 means no
     * selection).
     */
    private void removeItemOnKey(java.awt.event.KeyEvent e) {
        if (e.getKeyCode() != java.awt.event.KeyEvent.VK_DELETE) {
            return;
        }
        int selectedRow = paymentTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        // The table row index is used directly as the index into payments. This relies on
        // refreshPayments listing the payments in vector order.
        payments.remove(selectedRow);
        refreshPayments();
        refreshControls();
    }

    /**
     * Only the first payment dialog is prefilled with the document total. Later ones start without
     * a suggested amount.
     */
    private void addCashPayment(java.awt.event.ActionEvent e) {
        AmountInputDialog amountDialog;
        if (payments.size() == 0) {
            amountDialog = new AmountInputDialog(this, true, document.totals.total);
        } else {
            amountDialog = new AmountInputDialog(this);
        }

        if (amountDialog.getMonto() == null) {
            return;
        }

        facturacion.ent.Payment payment = new facturacion.ent.Payment();
        payment.setAmount(amountDialog.getMonto());
        payments.add(payment);

        refreshPayments();
        refreshControls();
    }

    /**
     * A bank draft payment is added only when the dialog returns a result. Cancelling leaves
     * payments unchanged.
     */
    private void addCardPayment(java.awt.event.ActionEvent e) {
        BankDraftDialog draftDialog = new BankDraftDialog(this, true);
        if (draftDialog.getResult() == null) {
            return;
        }

        facturacion.ent.PaymentDetail paymentDetail = draftDialog.getResult();
        facturacion.ent.Payment payment = new facturacion.ent.Payment();
        payment.setBankDraft(paymentDetail);
        payments.add(payment);

        refreshPayments();
        refreshControls();
    }

    private void addTransferPayment(java.awt.event.ActionEvent e) {
        // The cheque dialog is prefilled with the document total, whatever has already been paid.
        ChequeDialog chequeDialog = new ChequeDialog(this, true, document.totals.total);
        if (chequeDialog.getCheque() == null) {
            return;
        }

        facturacion.ent.PaymentDetail paymentDetail = chequeDialog.getCheque();
        facturacion.ent.Payment payment = new facturacion.ent.Payment();
        payment.setCheque(paymentDetail);
        payments.add(payment);

        refreshPayments();
        refreshControls();
    }

    /**
     * Adds a cash payment. Any earlier entry with type code "EF" is replaced rather than stacked.
     */
    private void addCashPaymentWithChange(java.awt.event.ActionEvent e) {
        AmountInputDialog amountDialog;
        if (payments.size() == 0) {
            amountDialog = new AmountInputDialog(this, true, document.totals.total);
        } else {
            amountDialog = new AmountInputDialog(this);
        }

        if (amountDialog.getMonto() == null) {
            return;
        }

        BigDecimal amount = amountDialog.getMonto();
        // Only the first "EF" entry is removed. Every entry must have a non-null typeCode, or
        // equals throws a NullPointerException here.
        for (int i = 0; i < payments.size(); i++) {
            if (((facturacion.ent.Payment) payments.get(i)).typeCode.equals("EF")) {
                payments.remove(i);
                break;
            }
        }

        // Whatever exceeds the document total is kept as change; the payment itself is capped at the total.
        if (amount.compareTo(document.totals.total) > 0) {
            change = amount;
            amount = document.totals.total;
        } else {
            change = java.math.BigDecimal.ZERO;
        }

        facturacion.ent.Payment payment = new facturacion.ent.Payment();
        payment.setCash(amount);
        payments.add(payment);

        refreshPayments();
        refreshControls();
    }

    private void resetSelection(java.awt.event.ActionEvent e) {
        loadDocument(-1);
    }

    /**
     * The chosen date is turned into a day offset from the issue date, and applyDate works from
     * that offset.
     */
    private void setDueDate(java.awt.event.ActionEvent e) {
        reutil.VObtFecha dateDialog;
        dateDialog = new reutil.VObtFecha(this, true, document.dueDate);
        if (dateDialog.get() == null) {
            return;
        }

        // For example, a due date 30 days after the issue date gives 30. The same day gives 0,
        // which is accepted.
        int index = reutil.UtilFechas.getDiasDif(dateDialog.get(), document.issueDate);

        // A negative offset means the due date falls before the issue date. It is rejected and the
        // document keeps its old due date.
        if (index < 0) {
            reutil.UtilI.showWarning((java.awt.Window) this, "La fecha de vencimiento no puede ser anterior a la de emisi\u00f3n");
            return;
        }

        applyDate(index);

        if (customerPanel.isVisible()) {
            codeField.requestFocus();
        }
    }

    /**
     * Groups are removed from the front until none are left. This depends on removeGroup(0)
     * shrinking copyUpdates(), or the loop never ends. cart must be non-null.
     */
    private void clearItems(java.awt.event.ActionEvent e) {
        while (cart.copyUpdates().size() != 0) {
            cart.removeGroup(0);
        }
        refreshItemTable();
        refreshControls();
    }

    /**
     * The selected table row is mapped to a group index. That same index supplies the prompt's
     * default quantity and receives the new quantity.
     */
    private void editQuantity(java.awt.event.ActionEvent e) {
        int selectedRow = detailTable.getSelectedRow();
        int i = cart.groupIndexOf(selectedRow);
        java.math.BigDecimal amount = reutil.UtilI.askDecimal((java.awt.Window) this, "Cantidad?", (Object) cart.getGroup(i).quantity, 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (amount == null) {
            return;
        }
        try {
            // If the allocator rejects the quantity, the error is shown and the table is not
            // redrawn.
            cart.setItemQuantity(i, amount);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        refreshItemTable();
    }

    /**
     * The selected row is passed straight to removeGroup, unlike editQuantity, which maps it
     * through groupIndexOf first.
     */
    private void removeSelectedLine(java.awt.event.ActionEvent e) {
        int selectedRow = detailTable.getSelectedRow();
        cart.removeGroup(selectedRow);
        refreshItemTable();
        refreshControls();
    }

    /**
     * The quantity is asked for before the product. Cancelling either prompt returns without
     * touching the cart.
     */
    private void addProductLine(java.awt.event.ActionEvent e) {
        java.math.BigDecimal amount = reutil.UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (amount == null) {
            return;
        }
        ProductSearchDialog productDialog = new ProductSearchDialog(this, true, true, -1);
        if (productDialog.getSelectedProduct() == null) {
            return;
        }
        facturacion.ent.Product2 product = productDialog.getSelectedProduct();
        try {
            cart.addItem(amount, product);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        refreshItemTable();
    }

    /**
     * The warehouse chosen here is handed to the cart. If the cart refuses it, the error is shown
     * and neither table is refreshed.
     */
    private void addExtraCharge(java.awt.event.ActionEvent e) {
        WarehouseSelectDialog warehouseDialog = new WarehouseSelectDialog(this, true);
        if (warehouseDialog.getResult() == null) {
            return;
        }
        facturacion.ent.Warehouse warehouse = (facturacion.ent.Warehouse) warehouseDialog.getResult();
        try {
            cart.useWarehouse(warehouse.id);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        refreshItemTable();
        refreshControls();
    }

    /**
     * Reacts only to double clicks on a selected row, and only while the detail panel is visible.
     */
    private void editLineOnDoubleClick(java.awt.event.MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        if (!detailPanel.isVisible()) {
            return;
        }
        int selectedRow = detailTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        // The dialog works on the cart directly. The table is redrawn only when the dialog is
        // accepted.
        StockOutDialog stockDialog = new StockOutDialog(this, true, cart, selectedRow);
        if (!stockDialog.isAccepted()) {
            return;
        }
        refreshItemTable();
    }

    /**
     * Does nothing until a cart has been assigned.
     */
    private void refreshItemTable() {
        if (cart == null) {
            return;
        }
        reutil.Informe report = cart.buildUpdateTable();
        // The column widths add up to 100.
        int[] widths = {14, 50, 20, 16};
        reutil.UtilI.fillTable(detailTable, widths, report);

        // The label is shown only while there are updates that have not been assigned.
        emptyLabel.setVisible(cart.getUnassignedUpdates().size() != 0);
    }

    /**
     * The id of the chosen record becomes document.salesmanId, and the field shows the record's
     * toString.
     */
    private void selectSalesman(java.awt.event.ActionEvent e) {
        AccountingPeriodPicker periodDialog = new AccountingPeriodPicker(this, true);
        if (periodDialog.getResult() == null) {
            return;
        }

        currentCatalog = (facturacion.ent.AccountingPeriod) periodDialog.getResult();
        document.salesmanId = currentCatalog.id;
        salesmanField.setText("" + currentCatalog);
    }

    /**
     * A null product is passed to addCustomItem, so the line is not tied to a catalogue product.
     */
    private void addManualItem(java.awt.event.ActionEvent e) {
        java.math.BigDecimal amount = reutil.UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (amount == null) {
            return;
        }

        addCustomItem((String) null, amount);
    }

    /**
     * Clearing the secondary list also recomputes the tax-included checkbox, because that flag
     * depends on both lists.
     */
    private void clearCustomer(java.awt.event.ActionEvent e) {
        client2 = null;
        priceListField.setText("");
        updateTaxCheckbox();
        refreshControls();
    }

    /**
     * The secondary list is stored in client2. Unlike selectAltPriceList, existing lines keep
     * their prices.
     */
    private void selectPriceList(java.awt.event.ActionEvent e) {
        PriceListDialog priceDialog = new PriceListDialog(this, true, facturacion.ent.PriceList.TYPE_SECONDARY, false);
        if (priceDialog.getResult() == null) {
            return;
        }
        client2 = (facturacion.ent.PriceList) priceDialog.getResult();
        priceListField.setText(client2.name);
        updateTaxCheckbox();
        refreshControls();
    }

    /**
     * The primary list is stored in caja and kept even if the user declines to reprice the lines.
     */
    private void selectAltPriceList(java.awt.event.ActionEvent e) {
        PriceListDialog priceDialog = new PriceListDialog(this, true, facturacion.ent.PriceList.TYPE_PRIMARY, false);
        if (priceDialog.getResult() == null) {
            return;
        }
        caja = (facturacion.ent.PriceList) priceDialog.getResult();
        altPriceListField.setText(caja.name);
        updateTaxCheckbox();

        if (reutil.UtilI.confirm(this, "Desea actualizar los precios seg\u00fan esta lista? (" + caja.name + ")")) {
            try {
                // Lines with productId 0 have no product to look a price up for, so they keep
                // their current values.
                for (int i = 0; i < document.getLines().size(); i++) {
                    facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) document.getLines().get(i);
                    if (line.productId == 0) {
                        continue;
                    }

                    // -1 is sent as the secondary list id when none is selected.
                    facturacion.ent.Price price = facturacion.app.AppContext.DataAccess.getAdjustedPrice(facturacion.app.AppContext.Session, document.companyId, document.saleType, line.productId, caja.id, client2 != null ? client2.id : -1, document.currencyId, line.quantity, applyTaxBox.isSelected(), chkExento.isSelected());
                    // A null price leaves the line untouched. A found price replaces the unit
                    // price and discount and clears any extra discount.
                    if (price != null) {
                        line.unitPrice = price.unitPrice;
                        line.discount = price.discount;
                        line.extraDiscount = BigDecimal.ZERO;
                    }
                }
            } catch (Exception error) {
                document.recalculate();
                reutil.UtilI.showError(this, error);
                return;
            }

            document.recalculate();
            refreshTotals();
        }
        refreshControls();
    }

    private void addItemBySearch(java.awt.event.ActionEvent e) {
        java.math.BigDecimal amount = reutil.UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (amount == null) {
            return;
        }
        facturacion.ent.Product2 product = null;
        if (product == null) {
            ServiceSearchDialog serviceDialog = new ServiceSearchDialog(this, true);
            if (serviceDialog.getResult() == null) {
                return;
            }
            product = serviceDialog.getResult();
        }
        insertLine(product, amount);
    }

    /**
     * Builds a line for the product and prices it. The line is added to the document only if the
     * line dialog returns a result.
     */
    private void insertLine(facturacion.ent.Product2 product, java.math.BigDecimal quantity) {
        facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
        // Line numbers are 1-based. With 3 lines already present, the new line gets number 4.
        line.lineNumber = document.lineItems.size() + 1;
        line.quantity = quantity;
        line.productCode = product.code;
        line.productId = product.id;
        line.unit = product.unit;
        line.description = product.name;
        line.taxes = new facturacion.ent.Impuesto(product.taxCodes);

        // For exempt document types, the product's tax codes are dropped from the line.
        if (facturacion.ent.DocumentTypes.isExempt(document.documentTypeId)) {
            line.taxes.clear();
        }

        // When the box is checked, the client's own price history for this product and currency is
        // tried first.
        if (chkExento.isSelected()) {
            reutil.Informe details;
            try {
                details = facturacion.app.AppContext.DataAccess.getClientProductPrices(facturacion.app.AppContext.Session, client.id, product.id, document.currencyId);
            } catch (Exception error) {
                reutil.UtilI.showError(this, error);
                return;
            }

            // Only the first row is used. Column 0 is the unit price and column 1 the last price.
            // A String in column 1 leaves lastPrice unset.
            if (details.size() != 0) {
                line.unitPrice = (java.math.BigDecimal) details.get(0, 0);
                if (!(details.get(0, 1) instanceof String)) {
                    line.lastPrice = (java.math.BigDecimal) details.get(0, 1);
                }
            }
        }

        // A unit price still at zero, whether unset or zero in the client's history, falls back to
        // the list price. caja must be non-null here, because its id is read.
        if (line.unitPrice.compareTo(java.math.BigDecimal.ZERO) == 0) {
            int index = -1;
            facturacion.ent.Price price;

            if (client2 != null) {
                index = client2.id;
            }

            try {
                price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session, facturacion.ent.DocumentTypes.Defaults.companyId, document.saleType, product.id, caja.id, index, document.currencyId, line.quantity, false);
            } catch (Exception error) {
                reutil.UtilI.showError(this, error);
                return;
            }
            line.applyPrice(price);
        }

        DocumentLineDialog lineDialog = new DocumentLineDialog(this, true, line, document, editMode);
        if (lineDialog.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) lineDialog.getResult();

        document.addLine(edited);
        refreshTotals();

        reutil.UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
    }

    /**
     * Rebuilds the stock table for the currently selected row. If the cart cannot build it, the
     * error is shown and controls are not refreshed.
     */
    final void refreshDetailTable() {
        int selectedRow = detailTable.getSelectedRow();
        reutil.Informe report;

        try {
            report = cart.buildStockTable(selectedRow);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        // The column widths add up to 100.
        int[] widths = {60, 40};
        reutil.UtilI.fillTable(lineDetailTable, widths, report);
        refreshControls();
    }

    /**
     * Prices count as tax-included only when the primary list includes tax and the secondary list
     * is either absent or also includes it. For example, caja 1 with client2 0 leaves the box
     * unchecked. caja must be non-null.
     */
    private void updateTaxCheckbox() {
        applyTaxBox.setSelected(caja.taxIncluded == 1 && (client2 == null || client2.taxIncluded == 1));
    }

}
