package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.Supplier2;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for buttons, checkboxes and mouse clicks on the detail table;
 * each handler picks its action by comparing the event source with the component fields.
 */
public class PaymentDetailDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Set by seleccionarProveedor or by the start-up lookup; while it is null, limpiarProveedor
     * keeps chkProveedor unticked.
     */
    private Supplier2 proveedor;
    /**
     * Set only by seleccionarPeriodo; while it is null, limpiarPeriodo keeps chkPeriodo unticked.
     */
    private Periodo periodo;
    /**
     * Payment type code taken from Payment.typeCodes, where -1 means none has been chosen;
     * consultar also sends -1 when chkTipo is unticked.
     */
    private int tipo = -1;
    /**
     * Last successful query result, null until consultar succeeds; it fills both tables, and
     * abrirDetalle and traspasarDetalle index it with the table's selected row.
     */
    private Informe resultado;

    /**
     * Passes -1, so no supplier is preloaded and the dialog opens with every filter unticked.
     */
    public PaymentDetailDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        inicializar(-1);
    }

    /**
     * Builds the components, attaches the selection listener, optionally loads supplier
     * idProveedor and ticks its filter, then sets the button states and shows the window. If the
     * supplier lookup fails, the error is shown and the method returns before actualizarEstado and
     * UtilI.showWindow run.
     */
    private void inicializar(int idProveedor) {
        initComponents();

        // Must come after initComponents, which is where tablaDetalles is created.
        tablaDetalles.getSelectionModel().addListSelectionListener(new DetalleSelectionListener(this));

        // rellenar
        if (idProveedor != -1) {
            try {
                proveedor = AppContext.CatalogService.getSupplier(AppContext.Session, idProveedor);
                txtProveedor.setText(proveedor.name);
                chkProveedor.setSelected(true);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }

        // iniciar estados
        actualizarEstado();

        UtilI.showWindow(this);
    }

    /**
     * Actualiza el estado de los botones y componentes visibles según las
     * validaciones actuales.
     */
    final void actualizarEstado() {
        // enable/disable export
        btnExportar.setEnabled(resultado != null);
        // enable/disable traspasar
        int fila = tablaDetalles.getSelectedRow();
        // Transfer needs a selected row, because traspasarDetalle reads resultado at that row.
        btnTraspasar.setEnabled(fila != -1);
        // This check runs after the row check, so it overrides it: if Permiso.ok(1201) is false,
        // the button stays disabled even when a row is selected.
        if (!Permiso.ok(1201)) {
            btnTraspasar.setEnabled(false);
        }
    }

    /**
     * Crea y distribuye los componentes del formulario.
     */
    private void initComponents() {
        grupoPagos = new ButtonGroup();
        pnlPrincipal = new javax.swing.JPanel();
        pnlOpciones = new javax.swing.JPanel();
        pnlFiltros = new javax.swing.JPanel();
        btnProveedor = new javax.swing.JButton();
        txtProveedor = new javax.swing.JTextField();
        btnPeriodo = new javax.swing.JButton();
        txtPeriodo = new javax.swing.JTextField();
        chkPeriodo = new javax.swing.JCheckBox();
        chkProveedor = new javax.swing.JCheckBox();
        pnlBotones = new javax.swing.JPanel();
        btnConsultar = new javax.swing.JButton();
        btnExportar = new javax.swing.JButton();
        lblOrdenamiento = new javax.swing.JLabel();
        cmbOrdenamiento = new javax.swing.JComboBox<>();
        chkTipo = new javax.swing.JCheckBox();
        txtTipo = new javax.swing.JTextField();
        btnTipo = new javax.swing.JButton();
        lblPagosSobre = new javax.swing.JLabel();
        pnlPagosSobre = new javax.swing.JPanel();
        rbOrdenCompra = new javax.swing.JRadioButton();
        rbSobrantes = new javax.swing.JRadioButton();
        rbTodos = new javax.swing.JRadioButton();
        scrollTotales = new javax.swing.JScrollPane();
        tablaTotales = new javax.swing.JTable();
        pnlDetalles = new javax.swing.JPanel();
        scrollDetalles = new javax.swing.JScrollPane();
        tablaDetalles = new javax.swing.JTable();
        pnlAcciones = new javax.swing.JPanel();
        btnTraspasar = new javax.swing.JButton();
        lblNota = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Detalle de Pagos Efectuados");
        pnlPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
        pnlPrincipal.setLayout(new java.awt.BorderLayout());

        pnlOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        pnlOpciones.setPreferredSize(new java.awt.Dimension(727, 205));
        pnlOpciones.setLayout(new java.awt.BorderLayout());

        // The filter panel uses absolute placement; each constraint gives x, y, width and height,
        // and -1 keeps the component's preferred size.
        pnlFiltros.setLayout(new AbsoluteLayout());

        btnProveedor.setText("...");
        btnProveedor.addActionListener(this);
        pnlFiltros.add(btnProveedor, new AbsoluteConstraints(441, 36, -1, -1));

        // The filter text fields are read-only; their text is set only by the picker handlers
        // behind the "..." buttons.
        txtProveedor.setEditable(false);
        pnlFiltros.add(txtProveedor, new AbsoluteConstraints(153, 36, 288, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        pnlFiltros.add(btnPeriodo, new AbsoluteConstraints(324, 63, -1, -1));

        txtPeriodo.setEditable(false);
        pnlFiltros.add(txtPeriodo, new AbsoluteConstraints(153, 63, 171, -1));

        chkPeriodo.setText("Período");
        // Each filter checkbox reports to itemStateChanged, so a user tick is undone when its
        // filter has no value yet.
        chkPeriodo.addItemListener(this);
        pnlFiltros.add(chkPeriodo, new AbsoluteConstraints(18, 63, -1, -1));

        chkProveedor.setText("Proveedor");
        chkProveedor.addItemListener(this);
        pnlFiltros.add(chkProveedor, new AbsoluteConstraints(18, 36, -1, -1));

        pnlBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        pnlBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        pnlBotones.add(btnExportar);

        pnlFiltros.add(pnlBotones, new AbsoluteConstraints(0, 153, 396, 27));

        lblOrdenamiento.setText("Ordenamiento");
        pnlFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

        // consultar sends the selected index as the ordering code: 0 is Fecha->Id, 1 is
        // Proveedor->Fecha->Id and 2 is Monto->Fecha->Id.
        cmbOrdenamiento.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Fecha->Id", "Proveedor->Fecha->Id", "Monto->Fecha->Id"}));
        pnlFiltros.add(cmbOrdenamiento, new AbsoluteConstraints(153, 9, 171, -1));

        chkTipo.setText("Tipo");
        chkTipo.addItemListener(this);
        pnlFiltros.add(chkTipo, new AbsoluteConstraints(18, 90, -1, -1));

        txtTipo.setEditable(false);
        pnlFiltros.add(txtTipo, new AbsoluteConstraints(153, 90, 171, -1));

        btnTipo.setText("...");
        btnTipo.addActionListener(this);
        pnlFiltros.add(btnTipo, new AbsoluteConstraints(324, 90, -1, -1));

        lblPagosSobre.setText("Pagos sobre:");
        pnlFiltros.add(lblPagosSobre, new AbsoluteConstraints(36, 120, -1, -1));

        pnlPagosSobre.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 3));

        grupoPagos.add(rbOrdenCompra);
        rbOrdenCompra.setText("O.C.");
        pnlPagosSobre.add(rbOrdenCompra);

        grupoPagos.add(rbSobrantes);
        rbSobrantes.setText("Sobrantes");
        pnlPagosSobre.add(rbSobrantes);

        grupoPagos.add(rbTodos);
        rbTodos.setSelected(true);
        rbTodos.setText("Todos");
        pnlPagosSobre.add(rbTodos);

        pnlFiltros.add(pnlPagosSobre, new AbsoluteConstraints(144, 114, 252, 36));

        pnlOpciones.add(pnlFiltros, java.awt.BorderLayout.WEST);

        scrollTotales.setPreferredSize(new java.awt.Dimension(225, 402));

        // Both tables start empty with no columns; UtilI.fillTable gives them columns and rows
        // after a query.
        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(new Object[][]{}, new String[]{}));
        scrollTotales.setViewportView(tablaTotales);

        pnlOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

        pnlPrincipal.add(pnlOpciones, java.awt.BorderLayout.NORTH);

        pnlDetalles.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de Pagos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        pnlDetalles.setLayout(new java.awt.BorderLayout());

        tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(new Object[][]{}, new String[]{}));
        // The table's mouse listener feeds the double-click handler abrirDetalle.
        tablaDetalles.addMouseListener(this);
        scrollDetalles.setViewportView(tablaDetalles);

        pnlDetalles.add(scrollDetalles, java.awt.BorderLayout.CENTER);

        pnlAcciones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        btnTraspasar.setText("Traspasar Detalle de Pago");
        btnTraspasar.addActionListener(this);
        pnlAcciones.add(btnTraspasar);

        lblNota.setText("(de Factura/ Nota débito a Orden de Compra, si se asignó mal)");
        pnlAcciones.add(lblNota);

        pnlDetalles.add(pnlAcciones, java.awt.BorderLayout.SOUTH);

        pnlPrincipal.add(pnlDetalles, java.awt.BorderLayout.CENTER);

        getContentPane().add(pnlPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Unknown sources fall through every branch and are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnProveedor) {
            seleccionarProveedor(e);
        } else if (e.getSource() == btnPeriodo) {
            seleccionarPeriodo(e);
        } else if (e.getSource() == btnConsultar) {
            consultar(e);
        } else if (e.getSource() == btnExportar) {
            exportarInforme(e);
        } else if (e.getSource() == btnTipo) {
            seleccionarTipo(e);
        } else if (e.getSource() == btnTraspasar) {
            traspasarDetalle(e);
        }
    }

    /**
     * Fires for both ticking and unticking; the limpiar handlers only act when the filter has no
     * stored value.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == chkPeriodo) {
            limpiarPeriodo(e);
        } else if (e.getSource() == chkProveedor) {
            limpiarProveedor(e);
        } else if (e.getSource() == chkTipo) {
            limpiarTipo(e);
        }
    }

    /**
     * Only clicks on the detail table are handled, and abrirDetalle also requires a double click.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaDetalles) {
            abrirDetalle(e);
        }
    }

    /**
     * The remaining MouseListener methods exist to satisfy the interface and do nothing.
     */
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
    /**
     * Created in initComponents; the event handlers compare event sources against these
     * references.
     */
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnPeriodo;
    private javax.swing.JButton btnExportar;
    private javax.swing.ButtonGroup grupoPagos;
    private javax.swing.JButton btnProveedor;
    private javax.swing.JButton btnTipo;
    private javax.swing.JButton btnTraspasar;
    private javax.swing.JComboBox cmbOrdenamiento;
    private javax.swing.JCheckBox chkPeriodo;
    private javax.swing.JCheckBox chkProveedor;
    private javax.swing.JCheckBox chkTipo;
    private javax.swing.JLabel lblOrdenamiento;
    private javax.swing.JLabel lblPagosSobre;
    private javax.swing.JLabel lblNota;
    private javax.swing.JPanel pnlPrincipal;
    private javax.swing.JPanel pnlOpciones;
    private javax.swing.JPanel pnlDetalles;
    private javax.swing.JPanel pnlFiltros;
    private javax.swing.JPanel pnlBotones;
    private javax.swing.JPanel pnlPagosSobre;
    private javax.swing.JPanel pnlAcciones;
    private javax.swing.JScrollPane scrollTotales;
    private javax.swing.JRadioButton rbSobrantes;
    private javax.swing.JRadioButton rbOrdenCompra;
    private javax.swing.JRadioButton rbTodos;
    private javax.swing.JScrollPane scrollDetalles;
    private javax.swing.JTable tablaDetalles;
    private javax.swing.JTable tablaTotales;
    private javax.swing.JTextField txtPeriodo;
    private javax.swing.JTextField txtProveedor;
    private javax.swing.JTextField txtTipo;

    private void abrirDetalle(MouseEvent e) {

        // Single clicks only change the selection, which DetalleSelectionListener already handles.
        if (e.getClickCount() != 2) {
            return; // acción de doble clic
        }

        int fila = tablaDetalles.getSelectedRow();
        // Returning when no row is selected keeps resultado from being read at row -1.
        if (fila == -1) {
            return;
        }
        // Column 0 of the result holds the payment id handed to ProviderPaymentDialog.
        int idCheque = ((Integer) resultado.get(fila, 0));

        // Opened non-modal with this dialog as its owner, so the report stays usable while the
        // payment is shown.
        new ProviderPaymentDialog(PaymentDetailDialog.this, false, idCheque);
    }

    /**
     * Writes the last result through Informe.exportar under the name
     * Informe_DetallePagosCompra.html and shows any error instead of throwing it; the button is
     * only enabled once resultado is set.
     */
    private void exportarInforme(ActionEvent e) {
        try {
            resultado.exportar(PaymentDetailDialog.this, "Informe_DetallePagosCompra.html");
        } catch (Exception ex) {
            UtilI.showError(PaymentDetailDialog.this, ex);
        }
    }

    /**
     * If no supplier was ever chosen, the box is forced back off, so a ticked box always has a
     * supplier. Unticking keeps proveedor, so ticking again reuses it.
     */
    private void limpiarProveedor(ItemEvent e) {
        if (proveedor == null) {
            chkProveedor.setSelected(false);
        }
    }

    /**
     * Same rule as limpiarProveedor: a tick without a stored period is undone.
     */
    private void limpiarPeriodo(ItemEvent e) {
        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

    /**
     * Opens VObtPeriodo with the current period; a null result is treated as cancel and leaves the
     * filter unchanged.
     */
    private void seleccionarPeriodo(ActionEvent e) {
        VObtPeriodo dlg = new VObtPeriodo(PaymentDetailDialog.this, null, periodo);
        if (dlg.get() == null) {
            return;
        }
        this.periodo = dlg.get();
        // The field shows the period's string form.
        txtPeriodo.setText("" + this.periodo);
        chkPeriodo.setSelected(true);
    }

    /**
     * Builds the query from ticked filters only, using -1 or null for "no filter", so stored
     * values are ignored while their box is unticked. Example: supplier ticked, period unticked
     * and type stored but unticked sends idCliente set to the supplier id, periodo null and tipo
     * -1.
     */
    private void consultar(ActionEvent e) {
        int idCliente = -1;
        Periodo periodo = null;
        int tipo = -1;
        if (chkProveedor.isSelected()) {
            idCliente = this.proveedor.id;
        }
        if (chkPeriodo.isSelected()) {
            periodo = this.periodo;
        }
        if (chkTipo.isSelected()) {
            tipo = this.tipo;
        }

        // resultado is assigned only on success, so after a failure the previous result and tables
        // stay in place.
        try {
            this.resultado = AppContext.ReportService.queryPaymentDetails(
                    AppContext.Session,
                    cmbOrdenamiento.getSelectedIndex(),
                    idCliente,
                    periodo,
                    tipo,
                    rbOrdenCompra.isSelected(),
                    rbSobrantes.isSelected()
            );
        } catch (Exception ex) {
            UtilI.showError(PaymentDetailDialog.this, ex);
            return;
        }

        // Widths for the ten report columns; column 0 holds the id used by double-click and
        // transfer, and column 9 the amount that traspasarDetalle reads.
        int[] ancho = {7, 9, 25, 4, 9, 9, 9, 10, 9, 9};
        UtilI.fillTable(tablaDetalles, ancho, resultado);
        // Asks for a y offset far past the content, so the view moves toward the last rows.
        scrollDetalles.getViewport().setViewPosition(new Point(0, 1000000));

        // rellenar totales
        int[] ancho2 = {60, 40};
        // The totals table has two columns, filled from the result's totals sub-report.
        UtilI.fillTable(tablaTotales, ancho2, resultado.getInfTotales());

        // estado
        actualizarEstado();
    }

    /**
     * Opens SupplierDialog modally; a null selection is treated as cancel. The selection is cast
     * to Supplier2, so the dialog has to return that type.
     */
    private void seleccionarProveedor(ActionEvent e) {
        SupplierDialog dlg = new SupplierDialog(PaymentDetailDialog.this, true, -1, true);
        if (dlg.getSelected() == null) {
            return;
        }
        this.proveedor = (Supplier2) dlg.getSelected();
        txtProveedor.setText(this.proveedor.name);
        chkProveedor.setSelected(true);
    }

    /**
     * Keeps chkTipo unticked until seleccionarTipo has stored a code, using -1 as the "none"
     * marker.
     */
    private void limpiarTipo(ItemEvent e) {
        if (tipo == -1) {
            chkTipo.setSelected(false);
        }
    }

    /**
     * Shows Payment.typeNames in a picker. The chosen index from getISel is used in both
     * Payment.typeCodes and Payment.typeNames, so the two arrays must match in order and length.
     * Example: picking index 2 stores typeCodes[2] and shows typeNames[2].
     */
    private void seleccionarTipo(ActionEvent e) {
        VObtCualquierCosa dlg = new VObtCualquierCosa(PaymentDetailDialog.this, true, "Seleccione Tipo", Payment.typeNames);
        if (dlg.get() == null) {
            return;
        }
        int idSeleccionado = dlg.getISel();
        this.tipo = Payment.typeCodes[idSeleccionado];
        txtTipo.setText(Payment.typeNames[idSeleccionado]);
        chkTipo.setSelected(true);
    }

    /**
     * Moves all or part of the selected payment detail onto a purchase order. It reads the detail
     * id and amount from the result row and loads the detail's document. It refuses documents that
     * are already purchase orders, asks for a target order and gets its balance. It then proposes
     * an amount, checks it and sends it split into a balance part and a surplus part.
     */
    private void traspasarDetalle(ActionEvent e) {
        int fila = tablaDetalles.getSelectedRow();
        int idDetalle = resultado.getInt(fila, 0); // el ID del detalle
        BigDecimal montoAPagar = resultado.getBigDecimal(fila, 9); // monto a pagar del detalle
        CreditNote notaCredito = null;
        // obtener el documento del detalle
        try {
            // The document is found through the row's "idDoc" extra value, and its type decides
            // whether the transfer is allowed.
            notaCredito = AppContext.DataAccess.getCreditNote(AppContext.Session, resultado.getExtra(fila, "idDoc"));
        } catch (Exception ex) {
            UtilI.showError(PaymentDetailDialog.this, ex);
            return;
        }

        // A detail that already sits on a purchase order cannot be moved.
        if (DocumentTypes.isPurchaseOrder(notaCredito.type)) {
            UtilI.showMessage(PaymentDetailDialog.this, "Puede marcar cualquier detalle excepto el ya asignado a una orden de compra.");
            return;
        }

        // seleccionar el destino del traspaso
        PurchaseOrderNumberDialog selectorOC = new PurchaseOrderNumberDialog(PaymentDetailDialog.this, true);
        // A number of zero or less is treated as cancel.
        if (selectorOC.getSelectedNumber() <= 0) {
            return;
        }
        long numOC = selectorOC.getSelectedNumber();
        BigDecimal saldo = null;
        try {
            // obtener el saldo del documento destino
            saldo = AppContext.CatalogService.getDocumentBalance(AppContext.Session, numOC, selectorOC.getSelectedType());
        } catch (Exception ex) {
            UtilI.showError(PaymentDetailDialog.this, ex);
            return;
        }
        // The suggestion is the smaller of the amount paid and the target balance: paid 500 with
        // balance 300 suggests 300, and with balance 800 it suggests 500.
        BigDecimal montoSugerido = montoAPagar;
        if (saldo.compareTo(montoSugerido) < 0) {
            montoSugerido = saldo;
        }

        // pedir el monto a traspasar
        BigDecimal montoATraspasar = UtilI.askDecimal(PaymentDetailDialog.this, "Monto a traspasar?", montoSugerido, 0, false, Util.AMOUNT_FORMAT);
        // A null answer is treated as cancel.
        if (montoATraspasar == null) {
            return;
        }

        // validar que no se traspase mas de lo pagado en el detalle inicial
        if (montoATraspasar.compareTo(montoAPagar) > 0) {
            UtilI.showMessage(PaymentDetailDialog.this, "Monto a Traspasar no puede ser mayor al monto del pago (" + Util.getCifraConPuntos(montoAPagar) + ")");
            return;
        }

        // ajustar para traspasar lo máximo posible al saldo del destino
        BigDecimal montoAlSaldo = montoATraspasar;
        BigDecimal montoAlSobrante = BigDecimal.ZERO;
        // Example: moving 500 onto a balance of 300 asks for confirmation, then sets montoAlSaldo
        // to 300 and montoAlSobrante to 200; moving 250 keeps 250 and 0.
        if (montoATraspasar.compareTo(saldo) > 0) {
            if (!UtilI.confirm(PaymentDetailDialog.this, "El monto a ser traspasado supera el saldo del documento destino.\nHay un sobrante, fíjese bien. Desea traspasar el monto de todas formas?")) {
                return;
            }
            montoAlSaldo = saldo;
            montoAlSobrante = montoATraspasar.subtract(saldo);
        }

        // ejecutar el traspaso
        try {
            // The total sent is montoAlSaldo plus montoAlSobrante, which equals the entered amount
            // in both branches. The tables are not refreshed here, which is why the user is asked
            // to run the query again.
            AppContext.CatalogService.transferPaymentDetail(AppContext.Session,
                    idDetalle,
                    notaCredito.id,
                    numOC,
                    selectorOC.getSelectedType(),
                    montoAlSaldo.add(montoAlSobrante),
                    montoAlSaldo,
                    montoAlSobrante
            );
        } catch (Exception ex) {
            UtilI.showError(PaymentDetailDialog.this, ex);
            return;
        }
        UtilI.showMessage(PaymentDetailDialog.this, "Listo. Para ver cambios necesitará refrescar el informe.");
    }
}
