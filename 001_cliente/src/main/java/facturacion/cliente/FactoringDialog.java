/*
 * Swing dialog that creates, views and edits a factoring operation: a set of sales invoices ceded
 * to a supplier, the payments received for them, and the operation's registration history with the
 * SII. The current operation is held in shared state: factoring with its lines, plus the facturas
 * and pagos vectors. cargarOperacion replaces all of these together from AppContext.DataAccess,
 * and the llenarTabla methods turn them into the tables. The modo field (NADA, CONSULTAR, NUEVO,
 * MODIFICAR) decides through actualizarEstado which controls are live, and most handlers end by
 * calling it. In NUEVO line edits stay in memory until guardarOperacion; in CONSULTAR they are
 * written to the data layer at once.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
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

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.BranchAllocation;
import facturacion.ent.ConfigImpresion;
import facturacion.ent.DebtItem;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FactoringDetail;
import facturacion.ent.FactoringOperation;
import facturacion.ent.FactoringSnapshot;
import facturacion.ent.Invoice;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.Supplier2;
import reutil.VObtFecha;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Ventana para Factoring de Facturas de Venta.
 */
public class FactoringDialog extends JDialog implements ActionListener, FocusListener, KeyListener, MouseListener, WindowListener
{
	/**
	 * The operation being shown or edited. cargarOperacion replaces the whole object, so handlers
	 * must re-read this field after a reload rather than keep earlier references. Its lines list
	 * is index-aligned with facturas and with the rows of tablaFacturasFactoring.
	 */
	private FactoringOperation factoring = new FactoringOperation();
	
	/** Facturas de la operación, en el mismo orden que las líneas de la operación de factoring.
	 * Cada vez que se agrega o quita una línea se agrega o quita la factura correspondiente.
	 */
	private Vector facturas = new Vector();
	/**
	 * Payments received for this operation, in the same order as the rows of tablaPagosFactoring.
	 * Filled by cargarOperacion and recargarPagos, and summed by montoAsignadoFactura to build the
	 * "$ Recibido" column.
	 */
	private Vector pagos = new Vector();
	
	/**
	 * Informe last used to fill the invoice table. abrirFactura reads the document number and the
	 * hidden document type from it by row index, and exportarListado writes it out, so it must be
	 * rebuilt every time the table is.
	 */
	private Informe tablaFacturas;	
	/**
	 * Starts as NADA. nuevaOperacion moves it to NUEVO and modificar to MODIFICAR. A load or a
	 * save moves it to CONSULTAR. Cancelling a new operation or deleting one moves it back to
	 * NADA.
	 */
	private int modo = NADA;
	private static final int NADA = 1;
	private static final int CONSULTAR = 2;
	private static final int NUEVO = 3;
	private static final int MODIFICAR = 4;
	
	/**
	 * Stays null until cargarTablaSii succeeds. Afterwards it holds the SII history rows;
	 * reintentarSii reads column 0 of those rows as history ids.
	 */
	private Informe tablaRegistroSii = null;
	private Informe tablaPagos; // tabla de pagos a nosotros

	/**
	 * Opens with no operation given; inicializar(-1) then tries to start a new one.
	 */
	public FactoringDialog(JFrame parent, boolean modal)
	{
		super(parent, modal);
		inicializar(-1);
	}


	/**
	 * Abre la operación de factoring indicada.
	 */
	public FactoringDialog(JDialog parent, boolean modal, int factoringId)
	{
		// The given id is loaded and shown in CONSULTAR mode. If it can't be loaded, the dialog is
		// disposed without being shown.
		super(parent, modal);
		inicializar(factoringId);
	}



	/**
	 * Runs the startup sequence in a fixed order. Components are created first because every later
	 * step touches them. Then the SII tab is dropped when AppContext.canViewSii is false, the
	 * selection listeners are attached and permissions are checked. Finally the operation is
	 * loaded or started, and the window is shown only at the very end.
	 */
	private void inicializar(int factoringId)
	{
		crearComponentes();

		if (! AppContext.canViewSii)
			pestanasPrincipal.remove(panelSiiRegistro);

		// listeners de selección de las 2 tablas
		tablaFacturasFactoring.getSelectionModel().addListSelectionListener(new FirstTableSelectionListener(this));
		tablaPagosFactoring.getSelectionModel().addListSelectionListener(new FirstTableSelectionRefreshListener(this));


		// The dialog needs permission 210 or 213. Without either, it is disposed before any data
		// is loaded and is never shown.
		if (! Permiso.ok(210) && ! Permiso.ok(213))
		{
			UtilI.showMessage(this, "No tiene permiso para ver factorings de facturas.");
			dispose();
			return;
		}

		// With -1 a new operation is started. If nuevaOperacion fails because the own contact data
		// can't be read, a blank operation is loaded instead and modo stays NADA.
		if (factoringId == -1) {
			if (! nuevaOperacion())
				cargarOperacion(-1);
		}
		else
			if (! cargarOperacion(factoringId)) {
				// A failed load ends startup here, so the window is never made visible.
				dispose();
				return;
			}
			else {
				// cargarOperacion never changes modo, so the mode is set after it succeeds and the
				// state refresh follows this assignment.
				modo = CONSULTAR;
				actualizarEstado();
			}
			
		// Builds the assignment table from whichever payment row is selected; with no selection it
		// shows only the empty columns.
		llenarTablaAsignacion();

		UtilI.showWindow(this);
	}



	/**
	 * Recomputes enabled and editable flags from modo, the current table selections and the
	 * operation's flags. Mode rules come first and permission overrides come last, so a missing
	 * permission wins over the mode. Any new control must be set before the permission block to
	 * keep that order. Handlers call this after changing the mode, the data or a selection.
	 */
	final void actualizarEstado()
	{
		btnEliminar.setEnabled(modo == CONSULTAR);
		btnAgregar.setEnabled(modo == CONSULTAR || modo == NADA);
		btnModificar.setEnabled(modo == CONSULTAR);
		btnGuardar.setEnabled(modo == NUEVO || modo == MODIFICAR);
		btnCancelar.setEnabled(modo == NUEVO || modo == MODIFICAR);
		btnBuscarProveedor.setEnabled(modo == NUEVO || modo == MODIFICAR);
		btnBuscarFactoring.setEnabled(modo == NUEVO || modo == MODIFICAR);
		// Viewing supplier data needs a chosen supplier (proveedorId not 0) and any mode other
		// than NADA.
		btnVerDatos.setEnabled(modo != NADA && factoring.proveedorId != 0);
		// Reads the btnAgregar flag set a few lines above, before the permission block, so in
		// CONSULTAR it is true here. As a result, invoices can be added while creating or viewing,
		// but not while modifying.
		btnAgregarFactura.setEnabled(modo == NUEVO || (modo == CONSULTAR && btnAgregar.isEnabled()) );

		// campos que solo se pueden editar modificando o creando
		txtNumOperacion.setEditable(modo == NUEVO || modo == MODIFICAR);
		txtCodigoInterno.setEditable(modo == NUEVO || modo == MODIFICAR);
		txtMontoCobrar.setEditable(modo == NUEVO || modo == MODIFICAR);
		txtGastos.setEditable(modo == NUEVO || modo == MODIFICAR);

		// Confirming receipt needs at least one payment. Registering a payment is only allowed
		// while receipt is still unconfirmed (reciboConfirmado 0).
		btnSiRecibo.setEnabled(modo == CONSULTAR && pagos.size() != 0);
		btnNoRecibo.setEnabled(modo == CONSULTAR);
		btnRegistrarPago.setEnabled(modo == CONSULTAR && factoring.reciboConfirmado == 0);

		// asignar pago
		int selPago = tablaPagosFactoring.getSelectedRow();
		// Changing an assignment needs a selected payment row, because modificarAsignacion uses
		// that row to index pagos.
		btnModificarAsignacion.setEnabled(modo == CONSULTAR && selPago != -1);

		txtObservaciones.setEditable(modo == NUEVO || modo == MODIFICAR);
		
		// sel is the lead selected invoice row. It indexes factoring.lines below, which relies on
		// the rows being aligned with the lines.
		int sel = tablaFacturasFactoring.getSelectedRow();
		// Due dates may be changed while creating or viewing. The cession amount may only be
		// changed while creating or modifying.
		btnCambiarVencto.setEnabled((modo == NUEVO || modo == CONSULTAR) && sel != -1);
		menuFechaVencimiento.setEnabled((modo == NUEVO || modo == CONSULTAR) && sel != -1);
		btnCambiarMonto.setEnabled((modo == NUEVO || modo == MODIFICAR) && sel != -1);
		btnReintentar.setEnabled(modo == CONSULTAR && sel != -1);

		// opciones varios
		menuExportar.setEnabled(modo == CONSULTAR);
		menuPdfNormal.setEnabled(sel != -1);
		menuPdfCedible.setEnabled(sel != -1);

		// Marcar como...
		boolean invoicePaid = false;
		// The selected line's paid and returned flags decide which button of each pair is live.
		// For example, a line with pagadaCliente 1 enables "No Pagada" and disables "Pagada x
		// Cliente".
		boolean invoiceReturned = false;
		if (sel != -1) {
			invoicePaid = (((FactoringDetail) factoring.lines.get(sel)).pagadaCliente == 1);
			invoiceReturned = (((FactoringDetail) factoring.lines.get(sel)).devuelta == 1);
		}
		btnPagadaCliente.setEnabled(modo == CONSULTAR && sel != -1 && ! invoicePaid);
		btnNoPagada.setEnabled(modo == CONSULTAR && sel != -1 && invoicePaid);
		btnDevuelta.setEnabled(modo == CONSULTAR && sel != -1 && ! invoiceReturned);
		btnNoDevuelta.setEnabled(modo == CONSULTAR && sel != -1 && invoiceReturned);

		// Registro en el SII
		txtDireccion.setEditable(modo == NUEVO || modo == MODIFICAR);
		txtEmailNotif.setEditable(modo == NUEVO || modo == MODIFICAR);
		txtContacto.setEditable(modo == NUEVO || modo == MODIFICAR);
		txtFono.setEditable(modo == NUEVO || modo == MODIFICAR);
		txtEmailContacto.setEditable(modo == NUEVO || modo == MODIFICAR);
		btnRegistrarSii.setEnabled(modo == CONSULTAR);
		btnActualizar.setEnabled(modo == CONSULTAR);
		btnExportar.setEnabled(modo == CONSULTAR);

		// Without permission 210, the buttons that change lines, flags, payments or the operation
		// itself are turned off, overriding the mode rules above.
		if (! Permiso.ok(210))
		{
			btnEliminar.setEnabled(false);
			btnAgregar.setEnabled(false);
			btnModificar.setEnabled(false);

			btnAgregarFactura.setEnabled(false);

			btnPagadaCliente.setEnabled(false);
			btnNoPagada.setEnabled(false);
			
			btnDevuelta.setEnabled(false);
			btnNoDevuelta.setEnabled(false);
			
			btnNoRecibo.setEnabled(false);
			btnSiRecibo.setEnabled(false);
			
			btnRegistrarPago.setEnabled(false);
			btnModificarAsignacion.setEnabled(false);

			btnCambiarVencto.setEnabled(false);
			menuFechaVencimiento.setEnabled(false);
			btnCambiarMonto.setEnabled(false);
		}

		// Registering a payment also needs permission 201. Registering or retrying in the SII
		// needs permission 229.
		if (! Permiso.ok(201))
			btnRegistrarPago.setEnabled(false);


		if (! Permiso.ok(229)) {
			btnRegistrarSii.setEnabled(false);
			btnReintentar.setEnabled(false);
		}
	}


	/**
	 * si no existe la operación con tal ID muestra mensaje y retorna false.
	 * si se manda ID -1 carga una operación en blanco.
	 */
	private boolean cargarOperacion(int factoringId)
	{
		// Limpiar todo, operación vacía
		if (factoringId == -1)
		{
			// With -1 all state is reset to empty objects and the tables are refilled from them.
			// modo is left as it was, so callers set it afterwards.
			factoring = new FactoringOperation();
			facturas = new Vector();
			pagos = new Vector();

			UtilI.clearFields(this, true);
			llenarTablaFacturas();
			llenarTablaPagos();
			actualizarColoresRecibo();
			actualizarEstado();

			return true;
		}

		// For a real id the whole snapshot comes from one call. A thrown error or a null snapshot
		// returns false before anything on screen or in memory changes.
		FactoringSnapshot rawData = null;
		try {
			rawData = AppContext.DataAccess.loadFactoring(AppContext.Session, factoringId);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		if (rawData == null) {
			UtilI.showMessage(this, "NO EXISTE");
			return false;
		}

		// Fields are cleared only after a successful fetch, so a failed fetch leaves the screen as
		// it was.
		UtilI.clearFields(this, true);
		
		// The three pieces of state are replaced together, keeping lines, facturas and pagos
		// consistent with each other.
		factoring = rawData.factoring;
		facturas = rawData.facturas;
		pagos = rawData.pagos;
		
		txtId.setText("" + factoringId);
		txtFecha.setText("" + factoring.fecha);
		
		String nombreProv = null;
		String rutProv = null;
		// If either supplier lookup fails, the method returns false. By then the state already
		// holds the new snapshot and the ID and date fields are filled.
		try {
			nombreProv = AppContext.CatalogService.getSupplierName(AppContext.Session, factoring.proveedorId);
			rutProv = AppContext.CatalogService.supplierRut(AppContext.Session, factoring.proveedorId);
			txtProveedor.setText(nombreProv);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}

		// A zero operation number, amount to collect or expense amount is left blank rather than
		// shown as 0. guardarOperacion turns a blank field back into 0, so these values round-trip
		// as 0.
		if (factoring.numeroOperacion != 0)
			txtNumOperacion.setText("" + factoring.numeroOperacion);
		txtCodigoInterno.setText(factoring.codigoInterno);
		txtMontoDoctos.setText("" + factoring.montoDoctos);
		if (factoring.montoCobrar != 0)
			txtMontoCobrar.setText("" + factoring.montoCobrar);
		if (factoring.gastos != 0 )
			txtGastos.setText("" + factoring.gastos);
		txtObservaciones.setText(Util.toDisplayText(factoring.observaciones));

		// The SII tab reuses the supplier name and RUT read above, plus the factoring and contact
		// data stored on the operation.
		txtNombre.setText(nombreProv);
		txtRut.setText(rutProv);
		txtDireccion.setText(factoring.direccionFactoring);
		txtEmailNotif.setText(factoring.emailFactoring);
		txtContacto.setText(factoring.contacto);
		txtEmailContacto.setText(factoring.emailContacto);
		txtFono.setText(factoring.fonoContacto);
		
		// Tables are refilled only after the state swap, since they index facturas and pagos by
		// line position.
		llenarTablaFacturas();
		llenarTablaPagos();
		actualizarColoresRecibo();

		actualizarEstado();

		return true;
	}

	/*
     * Usa el tipo de documento como una columna más de la tabla (oculta, para abrir el documento).
	 */
	private void llenarTablaFacturas()
	{
		// Builds one row of 14 values per line, reading the line and the invoice at the same
		// index. The 14th value, the document type, is moved to a hidden extra column, so the 13
		// titles match 13 visible columns.
		Informe tx = new Informe();

		for (int i=0; i < factoring.lines.size(); i++)
		{
			FactoringDetail det = (FactoringDetail) factoring.lines.get(i);
			Invoice inv = (Invoice) facturas.get(i);
			
			Vector fila = new Vector();
			// Row labels count from 1, as "1.-", "2.-", and so on.
			fila.add(i+1 + ".-");
			fila.add(DocumentTypes.nombre(inv.docType));
			fila.add(inv.date);
			fila.add(inv.dueDate);
			// The factoring due date is shown only when it is later than the invoice's own due
			// date; an equal, earlier or unset date shows "=". For example, an invoice due on the
			// 10th with a line due on the 25th shows the 25th, while a line due on the 10th shows
			// "=".
			if (det.vencimiento != null && det.vencimiento.compareTo(inv.dueDate) > 0)
				fila.add(det.vencimiento);
			else
				fila.add("=");
			fila.add(inv.number);
			
			String cliente = null;
			String rut = null;
			try {
				// A failed client lookup shows the error and stops. The table and tablaFacturas
				// then keep their previous content.
				cliente = AppContext.DataAccess.getClientName(AppContext.Session, inv.clientId);
				rut = AppContext.DataAccess.getClientRut(AppContext.Session, inv.clientId);
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			fila.add(cliente);
			fila.add(rut);
			fila.add(inv.montoDocumento.valor);
			// The cession column shows "=" when the cession equals the document amount. A 100000
			// document ceded for 70000 shows 70000; ceded for 100000 it shows "=".
			if (det.montoCesion != inv.montoDocumento.valor.longValue())
				fila.add(det.montoCesion);
			else
				fila.add("=");
			// "$ Recibido" is the sum of what every loaded payment assigned to this invoice.
			fila.add(montoAsignadoFactura(inv.id));
			if (det.pagadaCliente == 1)
				fila.add("SÍ");
			else
				fila.add("NO");
			if (det.devuelta == 1)
				fila.add("SÍ");
			else
				fila.add("NO");
			fila.add(inv.docType); // tipo de documento para abrirlo, no se visualiza
			tx.agregarFila(fila);
		}
		
		// Index 13 becomes the hidden "tipoDoc" column that abrirFactura reads.
		tx.pasarAExtra(13, "tipoDoc");
		String[] names = new String[]{ " ", "Doc.", "Fecha", "Vecto orig", "Vecto p/f", "Número", "Cliente", "RUT", "$ Doc.", "$ Cesión", "$ Recibido",
										"Cliente pagó?", "Devuelta?"};
		tx.setTitulosColumnas(names);
		
		// Columns 8, 9 and 10 are the document, cession and received amounts.
		tx.formatearCifras(new int[]{8, 9, 10});

		int[] ancho = new int[]{4, 6, 9, 9, 9, 7, 25, 11, 9, 9, 9, 9, 9};
		UtilI.fillTable(tablaFacturasFactoring, ancho, tx, 740);

		// Stored only after a complete fill, so an early return keeps the previous Informe for row
		// lookups.
		tablaFacturas = tx;

		// The documents total is shown from factoring.montoDoctos each time the table is refilled,
		// so it follows added or removed lines.
		txtMontoDoctos.setText("" + factoring.montoDoctos);
	}


	/**
	 * Adds Payment.amountFor for this invoice across every payment in pagos. For example, two
	 * payments assigning 10000 and 2500 give 12500; with no payments the result is zero.
	 */
	private BigDecimal montoAsignadoFactura(int idFactura)
	{
		BigDecimal monto = BigDecimal.ZERO;
		for (int i=0; i < pagos.size(); i++)
		{
			Payment pago = (Payment) pagos.get(i);
			monto = monto.add(pago.amountFor(idFactura));
		}

		return monto;
	}



	/**
	 * Rebuilds the assignment table for the payment selected in tablaPagosFactoring. It shows one
	 * row per operation invoice with the amount that payment assigns to it, and puts the column
	 * total in txtMontoAsignado.
	 */
	final void llenarTablaAsignacion()
	{
		String[] cols = new String[]{ " ", "Doc.", "Fecha", "Vencto", "Número", "Cliente", "Monto Doc", "Monto Asignado"};
		Informe tx = new Informe(cols);
		tx.formatearCifras(new int[]{6, 7});

		int selPago = tablaPagosFactoring.getSelectedRow();
		if (selPago == -1) // nada seleccionado o nada en la tabla
		{
			// The empty table keeps the same eight titles and widths as the filled one, and the
			// total field is cleared.
			int[] ancho = new int[]{5, 8, 10, 10, 9, 31, 13, 14};
			UtilI.fillTable(tablaAsignacion, ancho, tx);
			
			txtMontoAsignado.setText("");
			return;
		}

		Payment pago = (Payment) pagos.get(selPago);

		// Invoice states are refreshed in the data layer first, but only when collectIds returns
		// at least one id; an error stops the rebuild.
		Vector auxIds = factoring.collectIds();
		new Vector();
		if (auxIds.size() > 0)
		{
			try {
				AppContext.DataAccess.refreshInvoiceStates(AppContext.Session, auxIds);
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
		}

		// Loops over factoring.lines but reads facturas, which relies on both having the same
		// length and order.
		for (int i=0; i < factoring.lines.size(); i++)
		{
			Invoice inv = (Invoice) facturas.get(i);
			Vector fila = new Vector();
			fila.add(i+1 + ".-");
			fila.add(DocumentTypes.nombre(inv.docType));
			fila.add(inv.date);
			fila.add(inv.vencimientoOriginal);
			fila.add(inv.number);
			String cliente = null;
			try {
				cliente = AppContext.DataAccess.getClientName(AppContext.Session, inv.clientId);
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			fila.add(cliente);
			fila.add(inv.montoDocumento.valor);
			BigDecimal montoAsignado = BigDecimal.ZERO;
			// Several allocations of this payment to the same invoice are added up. For example,
			// allocations of 3000 and 2000 to one invoice show 5000 on its row, and invoices with
			// no allocation show 0.
			for (int dets=0; dets < pago.allocations.size(); dets++)
			{
				PaymentAllocation det = (PaymentAllocation) pago.allocations.get(dets);
				if (det.documentId == inv.id)
					montoAsignado = montoAsignado.add(det.amount);
			}
			fila.add(montoAsignado);
			fila.add(inv.docType);
			tx.agregarFila(fila);
		}
		// Index 8, the document type, becomes the hidden "tipoDoc" column.
		tx.pasarAExtra(8, "tipoDoc");

		int[] ancho = new int[]{5, 8, 10, 10, 9, 31, 13, 14};
		UtilI.fillTable(tablaAsignacion, ancho, tx);
		
		// Total of column 7, i.e. everything this payment assigns across the operation's invoices.
		txtMontoAsignado.setText("" + tx.getTotalColumna(7));
	}



	/**
	 * Builds one eight-column row per payment, in pagos order. The bank column is chosen by
	 * payment type.
	 */
	private void llenarTablaPagos()
	{
		Informe tx = new Informe();

		tx.setTitulosColumnas(new String[]{"Id", "Tipo", "Fecha", "Banco(o Cta destino)", "Cuenta", "N°Doc.(o N°Oper.)", "Fecha Doc.", "Monto"});
		tx.formatearCifras(new int[]{0, 7});

		for (int i=0; i < pagos.size(); i++)
		{
			Payment pag = (Payment) pagos.get(i);

			Vector fila = new Vector();
			fila.add(pag.id);
			fila.add(pag.type);
			fila.add(pag.date);

			if (pag.instrumento != null)
			{
				// For types TC, TD and TR the instrument refers to an account, so the bank comes
				// from that account and the account description is appended. Other types carry a
				// bank id directly.
				if (pag.type.equals("TC") || pag.type.equals("TD") || pag.type.equals("TR"))
				{
						BankAccount cta = null;
						String nombreBanco = null;
						try {
							cta = AppContext.DataAccess.getBankAccount(AppContext.Session, pag.instrumento.accountId);
							nombreBanco = AppContext.DataAccess.getBancoNombre(AppContext.Session, cta.bankId);
						}
						catch (Exception e) {
							// A failed bank or account lookup aborts the fill, keeping the
							// previous table and tablaPagos.
							UtilI.showError(this, e);
							return;
						}
					fila.add(nombreBanco + " - " + cta.description); // cuenta
				}
				else
				{
					String bancoNombre = null;
					try {
						bancoNombre = AppContext.DataAccess.getBancoNombre(AppContext.Session, pag.instrumento.bankId);
					}
					catch (Exception e) {
						UtilI.showError(this, e);
						return;
					}
					fila.add(bancoNombre);
				}
				// A null comment becomes an empty cell so every row keeps its eight columns.
				if (pag.instrumento.comentario != null)
					fila.add(pag.instrumento.comentario);
				else
					fila.add("");
				fila.add(pag.instrumento.numero); // numero de documento bancario
				fila.add(pag.instrumento.date);
			}
			else
				{ fila.add(""); fila.add(""); fila.add(""); fila.add(""); }

			// The amount is always the eighth cell. Rows with an instrument add four cells before
			// it; rows without one add four empty cells.
			fila.add(pag.amount);
			tx.agregarFila(fila);
		}
		
		int[] ancho = new int[]{7, 6, 10, 25, 13, 16, 13, 10};
		UtilI.fillTable(tablaPagosFactoring, ancho, tx);
		
		tablaPagos = tx;
	}



	// Nueva operación; los permisos se controlan desde quienes la llaman
	private boolean nuevaOperacion()
	{
		// Own contact data is fetched before anything is cleared. A failure therefore leaves the
		// current operation and mode untouched and returns false.
		Vector contacto;
		try {
			contacto = AppContext.DataAccess.ownContactData(AppContext.Session);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		// Resets to a blank operation first, then gives it a new Fecha as its date.
		cargarOperacion(-1);

		factoring.fecha = new Fecha();

		txtFecha.setText("" + factoring.fecha);

		// datos propios por defecto
		txtContacto.setText((String) contacto.get(0));
		txtFono.setText((String) contacto.get(1));
		txtEmailContacto.setText((String) contacto.get(2));

		// NUEVO makes the header fields editable, and line changes stay in memory until saved.
		modo = NUEVO;
		actualizarEstado();

		return true;
	}


	/**
	 * Creates every component before any is configured, so the layout code below can refer to any
	 * of them. Panels are then placed with absolute coordinates inside a 792 by 495 area and
	 * packed.
	 */
	private void crearComponentes()
	{
		grupoOpcionesB = new ButtonGroup();
		grupoOpcionesA = new ButtonGroup();

		// There are two popup menus. One holds the export item and opens from btnOpciones; the
		// other holds the due-date and PDF items and opens from btnMenuFacturas.
		menuContextualExportar = new JPopupMenu();
        menuExportar = new JMenuItem();
        
        menuContextualPdf = new JPopupMenu();
		menuFechaVencimiento = new JMenuItem();
		menuPdfNormal = new JMenuItem();
		menuPdfCedible = new JMenuItem();
		
		panelPrincipal = new JPanel();
		panelBotonesInferior = new JPanel();
		btnEliminar = new JButton();
		btnAgregar = new JButton();
		btnModificar = new JButton();
		btnGuardar = new JButton();
		btnCancelar = new JButton();
		btnOpciones = new JButton();
		pestanasPrincipal = new JTabbedPane();
		panelDatos = new JPanel();
		txtFecha = new JTextField();
		lblFecha = new JLabel();
		lblMontoDoctos = new JLabel();
		txtMontoDoctos = new JTextField();
		lblSignoMonto = new JLabel();
		btnBuscarProveedor = new JButton();
		lblId = new JLabel();
		txtId = new JTextField();
		lblProveedor = new JLabel();
		txtProveedor = new JTextField();
		btnVerDatos = new JButton();
		lblGastos = new JLabel();
		lblSignoGastos = new JLabel();
		txtGastos = new JTextField();
		lblOperacion = new JLabel();
		lblCodigoInterno = new JLabel();
		txtNumOperacion = new JTextField();
		txtCodigoInterno = new JTextField();
		lblMontoCobrar = new JLabel();
		lblSignoCobrar = new JLabel();
		txtMontoCobrar = new JTextField();
		btnBuscarFactoring = new JButton();
		pestanasDetalle = new JTabbedPane();
		panelFacturas = new JPanel();
		panelBotonesFacturas = new JPanel();
		btnAgregarFactura = new JButton();
		btnCambiarVencto = new JButton();
		btnCambiarMonto = new JButton();
		btnMenuFacturas = new JButton();
		panelMarcar = new JPanel();
		lblMarcarComo = new JLabel();
		btnPagadaCliente = new JButton();
		btnNoPagada = new JButton();
		btnDevuelta = new JButton();
		btnNoDevuelta = new JButton();
		panelTablaFacturas = new JPanel();
		scrollFacturas = new JScrollPane();
		tablaFacturasFactoring = new JTable();
		panelPagos = new JPanel();
		scrollPagos = new JScrollPane();
		tablaPagosFactoring = new JTable();
		panelRegistrarPago = new JPanel();
		btnRegistrarPago = new JButton();
		panelAsignacionRecibo = new JPanel();
		panelRecibo = new JPanel();
		lblReciboPagos = new JLabel();
		btnSiRecibo = new JButton();
		btnNoRecibo = new JButton();
		lblPagos = new JLabel();
		lblAsignamiento = new JLabel();
		scrollAsignacion = new JScrollPane();
		tablaAsignacion = new JTable();
		panelModificarAsignacion = new JPanel();
		btnModificarAsignacion = new JButton();
		lblMontoAsignado = new JLabel();
		lblSignoAsignado = new JLabel();
		txtMontoAsignado = new JTextField();
		panelObservaciones = new JPanel();
		scrollObservaciones = new JScrollPane();
		txtObservaciones = new JTextArea();
		panelSiiRegistro = new JPanel();
		panelDatosEmpresa = new JPanel();
		lblEmailNotif = new JLabel();
		txtEmailNotif = new JTextField();
		lblNombre = new JLabel();
		lblRut = new JLabel();
		txtNombre = new JTextField();
		txtRut = new JTextField();
		lblDireccion = new JLabel();
		txtDireccion = new JTextField();
		panelSii = new JPanel();
		scrollSii = new JScrollPane();
		tablaSii = new JTable();
		panelSiiBotones = new JPanel();
		btnActualizar = new JButton();
		btnExportar = new JButton();
		btnReintentar = new JButton();
		panelAviso = new JPanel();
		lblAviso = new JLabel();
		btnRegistrarSii = new JButton();
		panelDatosPropios = new JPanel();
		lblContacto = new JLabel();
		lblFono = new JLabel();
		lblEmail = new JLabel();
		txtContacto = new JTextField();
		txtFono = new JTextField();
		txtEmailContacto = new JTextField();

		menuExportar.setText("exportar listado facturas");
        menuExportar.addActionListener(this);
        menuContextualExportar.add(menuExportar);
		
		menuFechaVencimiento.setText("establecer fecha vencimiento como la original + cantidad de días");
		menuFechaVencimiento.addActionListener(this);
        menuContextualPdf.add(menuFechaVencimiento);
		
		menuPdfNormal.setText("Generar PDF (copia normal)");
		menuPdfNormal.addActionListener(this);
		menuContextualPdf.add(menuPdfNormal);
		
		menuPdfCedible.setText("Generar PDF (copia cedible)");
		menuPdfCedible.addActionListener(this);
		menuContextualPdf.add(menuPdfCedible);
		
		// Closing disposes the dialog, and windowClosing also routes the close through
		// cerrarVentana.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Factoring de Facturas");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());
		panelPrincipal.setLayout(new AbsoluteLayout());
		panelPrincipal.add(panelBotonesInferior, new AbsoluteConstraints(0, 459, 792, 36));
		// FlowLayout alignment 1 is CENTER; the value 2 used in other panels is RIGHT.
		panelBotonesInferior.setLayout(new FlowLayout(1, 9, 5));
		btnEliminar.setText("Eliminar");
		btnEliminar.addActionListener(this);
		panelBotonesInferior.add(btnEliminar);
		btnAgregar.setText("Agregar");
		btnAgregar.addActionListener(this);
		panelBotonesInferior.add(btnAgregar);
		btnModificar.setText("Modificar");
		btnModificar.addActionListener(this);
		panelBotonesInferior.add(btnModificar);
		btnGuardar.setText("Guardar");
		btnGuardar.addActionListener(this);
		panelBotonesInferior.add(btnGuardar);
		btnCancelar.setText("Cancelar");
		btnCancelar.addActionListener(this);
		panelBotonesInferior.add(btnCancelar);
		btnOpciones.setText("...");
		// This button has a mouse listener rather than an action listener, so its popup opens on
		// mouse press at the pointer position.
		btnOpciones.addMouseListener(this);
		panelBotonesInferior.add(btnOpciones);
		panelPrincipal.add(pestanasPrincipal, new AbsoluteConstraints(0, 0, 792, 450));
		panelDatos.setLayout(new AbsoluteLayout());

		txtFecha.setEditable(false);
		panelDatos.add(txtFecha, new AbsoluteConstraints(90, 27, 90, -1));
		lblFecha.setFont(new Font("Tahoma", 1, 12));
		lblFecha.setText("Fecha");
		panelDatos.add(lblFecha, new AbsoluteConstraints(90, 9, -1, -1));
		lblMontoDoctos.setText("Monto Doctos.");
		panelDatos.add(lblMontoDoctos, new AbsoluteConstraints(306, 72, -1, -1));
		txtMontoDoctos.setEditable(false);
		// Alignment 4 is SwingConstants.RIGHT, used for the amount fields.
		txtMontoDoctos.setHorizontalAlignment(4);
		panelDatos.add(txtMontoDoctos, new AbsoluteConstraints(405, 72, 81, -1));
		lblSignoMonto.setText("$");
		panelDatos.add(lblSignoMonto, new AbsoluteConstraints(396, 72, -1, -1));
		// This "..." button sits to the right of the date field, and actionPerformed routes it to
		// cambiarFecha.
		btnBuscarProveedor.setText("...");
		btnBuscarProveedor.addActionListener(this);
		panelDatos.add(btnBuscarProveedor, new AbsoluteConstraints(180, 27, -1, -1));
		lblId.setFont(new Font("Tahoma", 1, 12));
		lblId.setText("ID");
		panelDatos.add(lblId, new AbsoluteConstraints(18, 9, -1, -1));
		txtId.setEditable(false);
		panelDatos.add(txtId, new AbsoluteConstraints(18, 27, 54, -1));
		lblProveedor.setFont(new Font("Tahoma", 1, 12));
		lblProveedor.setText("Proveedor");
		panelDatos.add(lblProveedor, new AbsoluteConstraints(243, 9, -1, -1));
		txtProveedor.setEditable(false);
		panelDatos.add(txtProveedor, new AbsoluteConstraints(243, 27, 315, -1));
		btnVerDatos.setText("ver datos");
		btnVerDatos.addActionListener(this);
		panelDatos.add(btnVerDatos, new AbsoluteConstraints(612, 27, -1, -1));
		lblGastos.setText("Gastos");
		panelDatos.add(lblGastos, new AbsoluteConstraints(513, 99, -1, -1));
		lblSignoGastos.setText("$");
		panelDatos.add(lblSignoGastos, new AbsoluteConstraints(603, 99, -1, -1));
		txtGastos.setHorizontalAlignment(4);
		panelDatos.add(txtGastos, new AbsoluteConstraints(612, 99, 81, -1));
		lblOperacion.setText("N° Operación");
		panelDatos.add(lblOperacion, new AbsoluteConstraints(18, 72, -1, -1));
		lblCodigoInterno.setText("Código Interno");
		panelDatos.add(lblCodigoInterno, new AbsoluteConstraints(18, 99, -1, -1));
		panelDatos.add(txtNumOperacion, new AbsoluteConstraints(108, 72, 72, -1));
		panelDatos.add(txtCodigoInterno, new AbsoluteConstraints(108, 99, 72, -1));
		lblMontoCobrar.setText("Monto a Cobrar");
		panelDatos.add(lblMontoCobrar, new AbsoluteConstraints(513, 72, -1, -1));
		lblSignoCobrar.setText("$");
		panelDatos.add(lblSignoCobrar, new AbsoluteConstraints(603, 72, -1, -1));
		txtMontoCobrar.setHorizontalAlignment(4);
		panelDatos.add(txtMontoCobrar, new AbsoluteConstraints(612, 72, 81, -1));
		// This "..." button sits to the right of the supplier field and is routed to
		// seleccionarProveedor.
		btnBuscarFactoring.setText("...");
		btnBuscarFactoring.addActionListener(this);
		panelDatos.add(btnBuscarFactoring, new AbsoluteConstraints(558, 27, -1, -1));

		panelFacturas.setLayout(new AbsoluteLayout());
		panelBotonesFacturas.setLayout(new FlowLayout(2, 5, 1));
		btnAgregarFactura.setText("Agregar Factura");
		btnAgregarFactura.addActionListener(this);
		panelBotonesFacturas.add(btnAgregarFactura);
		btnCambiarVencto.setText("Cbiar Vencto");
		btnCambiarVencto.addActionListener(this);
		panelBotonesFacturas.add(btnCambiarVencto);
		btnCambiarMonto.setText("Cbiar Monto Cesión");
		btnCambiarMonto.addActionListener(this);
		panelBotonesFacturas.add(btnCambiarMonto);
		btnMenuFacturas.setText("...");
		btnMenuFacturas.addMouseListener(this);
		panelBotonesFacturas.add(btnMenuFacturas);
		panelFacturas.add(panelBotonesFacturas, new AbsoluteConstraints(9, 180, 756, -1));
		panelMarcar.setLayout(new FlowLayout(2, 5, 0));
		lblMarcarComo.setText("Marcar como:");
		panelMarcar.add(lblMarcarComo);
		btnPagadaCliente.setText("Pagada x Cliente");
		btnPagadaCliente.addActionListener(this);
		panelMarcar.add(btnPagadaCliente);
		btnNoPagada.setText("No Pagada");
		btnNoPagada.addActionListener(this);
		panelMarcar.add(btnNoPagada);
		btnDevuelta.setText("Devuelta de Factoring");
		btnDevuelta.addActionListener(this);
		panelMarcar.add(btnDevuelta);
		btnNoDevuelta.setText("No Devuelta");
		btnNoDevuelta.addActionListener(this);
		panelMarcar.add(btnNoDevuelta);
		panelFacturas.add(panelMarcar, new AbsoluteConstraints(45, 216, 720, 27));
		panelTablaFacturas.setBorder(BorderFactory.createTitledBorder("Facturas a Factoring"));
		panelTablaFacturas.setLayout(new BorderLayout());
		// Four empty rows and columns are shown until llenarTablaFacturas loads the lines.
		tablaFacturasFactoring.setModel(new DefaultTableModel(new Object [][]{{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}},
				new String []{"Title 1", "Title 2", "Title 3", "Title 4"}));
		// A double-click opens the invoice, and the Delete key removes the line.
		tablaFacturasFactoring.addMouseListener(this);
		tablaFacturasFactoring.addKeyListener(this);
		scrollFacturas.setViewportView(tablaFacturasFactoring);
		panelTablaFacturas.add(scrollFacturas, BorderLayout.CENTER);
		panelFacturas.add(panelTablaFacturas, new AbsoluteConstraints(0, 0, 765, 180));
		pestanasDetalle.addTab("Facturas", panelFacturas);
		panelPagos.setLayout(new AbsoluteLayout());
		// The payments table starts with four rows and no columns.
		tablaPagosFactoring.setModel(new DefaultTableModel(new Object [][]{new Object[0], new Object[0], new Object[0], new Object[0]},
				new String [0]));
		// A double-click on a payment row opens it through abrirPago.
		tablaPagosFactoring.addMouseListener(this);
		scrollPagos.setViewportView(tablaPagosFactoring);
		panelPagos.add(scrollPagos, new AbsoluteConstraints(8, 29, 744, 63));

		panelRegistrarPago.setLayout(new FlowLayout(2, 5, 1));
		btnRegistrarPago.setText("Registrar Pago");
		btnRegistrarPago.addActionListener(this);
		panelRegistrarPago.add(btnRegistrarPago);
		panelPagos.add(panelRegistrarPago, new AbsoluteConstraints(441, 90, 315, -1));

		panelAsignacionRecibo.setLayout(new BorderLayout());
		panelRecibo.setLayout(new FlowLayout(2, 5, 1));
		lblReciboPagos.setText("Recibo de Pagos del Factoring terminado?");
		panelRecibo.add(lblReciboPagos);
		btnSiRecibo.setFont(new Font("Tahoma", 1, 11));
		btnSiRecibo.setText("SÍ");
		btnSiRecibo.addActionListener(this);
		panelRecibo.add(btnSiRecibo);
		btnNoRecibo.setFont(new Font("Tahoma", 1, 11));
		btnNoRecibo.setText("NO");
		btnNoRecibo.addActionListener(this);
		panelRecibo.add(btnNoRecibo);

		panelAsignacionRecibo.add(panelRecibo, BorderLayout.CENTER);
		panelPagos.add(panelAsignacionRecibo, new AbsoluteConstraints(275, 2, 477, 27));
		lblPagos.setForeground(new Color(0, 0, 255));
		lblPagos.setText("PAGOS :");
		panelPagos.add(lblPagos, new AbsoluteConstraints(9, 9, -1, -1));
		lblAsignamiento.setForeground(new Color(0, 0, 255));
		lblAsignamiento.setText("ASIGNAMIENTO DEL PAGO A FACTURAS :");
		panelPagos.add(lblAsignamiento, new AbsoluteConstraints(9, 108, -1, -1));
		tablaAsignacion.setModel(new DefaultTableModel(new Object [][]{{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}},
				new String []{"Title 1", "Title 2", "Title 3", "Title 4"}));
		scrollAsignacion.setViewportView(tablaAsignacion);
		panelPagos.add(scrollAsignacion, new AbsoluteConstraints(9, 126, 738, 81));
		panelModificarAsignacion.setLayout(new FlowLayout(2, 5, 1));
		btnModificarAsignacion.setText("Modificar Asignación");
		btnModificarAsignacion.addActionListener(this);
		panelModificarAsignacion.add(btnModificarAsignacion);
		panelPagos.add(panelModificarAsignacion, new AbsoluteConstraints(504, 207, 252, 27));
		lblMontoAsignado.setText("Monto asignado:");
		panelPagos.add(lblMontoAsignado, new AbsoluteConstraints(9, 216, -1, -1));
		lblSignoAsignado.setText("$");
		panelPagos.add(lblSignoAsignado, new AbsoluteConstraints(108, 216, -1, -1));
		txtMontoAsignado.setEditable(false);
		txtMontoAsignado.setHorizontalAlignment(4);
		panelPagos.add(txtMontoAsignado, new AbsoluteConstraints(117, 216, 81, -1));
		pestanasDetalle.addTab("Pago(s) del Factoring a nosotros", panelPagos);

		panelObservaciones.setBorder(BorderFactory.createTitledBorder("Observaciones"));
		panelObservaciones.setLayout(new BorderLayout());
		txtObservaciones.setColumns(20);
		txtObservaciones.setLineWrap(true);
		txtObservaciones.setRows(5);
		scrollObservaciones.setViewportView(txtObservaciones);
		panelObservaciones.add(scrollObservaciones, BorderLayout.CENTER);
		pestanasDetalle.addTab("Observaciones", panelObservaciones);
		panelDatos.add(pestanasDetalle, new AbsoluteConstraints(9, 135, 774, 279));
		pestanasPrincipal.addTab("Datos", panelDatos);

		panelSiiRegistro.setLayout(new AbsoluteLayout());
		// Titled borders use 0 for default justification and position, with the title in blue.
		panelDatosEmpresa.setBorder(BorderFactory.createTitledBorder(null, "Datos de Empresa de Factoring", 0, 0, null, new Color(0, 0, 255)));
		panelDatosEmpresa.setLayout(new AbsoluteLayout());
		lblEmailNotif.setText("E-mail notificación");
		panelDatosEmpresa.add(lblEmailNotif, new AbsoluteConstraints(27, 108, -1, -1));
		// Focus listeners on txtEmailNotif, txtDireccion and txtContacto autocomplete these fields
		// when empty; the phone and contact e-mail fields are filled by completarDatosPropios.
		txtEmailNotif.addFocusListener(this);
		panelDatosEmpresa.add(txtEmailNotif, new AbsoluteConstraints(153, 108, 225, -1));
		lblNombre.setText("Nombre");
		panelDatosEmpresa.add(lblNombre, new AbsoluteConstraints(27, 27, -1, -1));
		lblRut.setText("RUT");
		panelDatosEmpresa.add(lblRut, new AbsoluteConstraints(27, 54, -1, -1));
		txtNombre.setEditable(false);
		panelDatosEmpresa.add(txtNombre, new AbsoluteConstraints(153, 27, 225, -1));
		txtRut.setEditable(false);
		panelDatosEmpresa.add(txtRut, new AbsoluteConstraints(153, 54, 225, -1));
		lblDireccion.setText("Dirección");
		panelDatosEmpresa.add(lblDireccion, new AbsoluteConstraints(27, 81, -1, -1));
		txtDireccion.addFocusListener(this);
		panelDatosEmpresa.add(txtDireccion, new AbsoluteConstraints(153, 81, 225, -1));
		panelSiiRegistro.add(panelDatosEmpresa, new AbsoluteConstraints(18, 54, 405, 144));
		panelSii.setBorder(BorderFactory.createTitledBorder(null, "Registro en el SII", 0, 0, null, new Color(0, 0, 255)));
		panelSii.setLayout(new BorderLayout());
		// The SII table starts with no rows and a single "Datos" column until cargarTablaSii runs.
		tablaSii.setModel(new DefaultTableModel(new Object [][]{}, new String []{"Datos"}));
		scrollSii.setViewportView(tablaSii);
		panelSii.add(scrollSii, BorderLayout.CENTER);
		panelSiiBotones.setLayout(new FlowLayout(2, 5, 2));
		btnActualizar.setText("actualizar");
		btnActualizar.addActionListener(this);
		panelSiiBotones.add(btnActualizar);
		btnExportar.setText("exportar");
		btnExportar.addActionListener(this);
		panelSiiBotones.add(btnExportar);
		btnReintentar.setText("reintentar");
		btnReintentar.addActionListener(this);
		panelSiiBotones.add(btnReintentar);
		panelSii.add(panelSiiBotones, BorderLayout.SOUTH);
		panelSiiRegistro.add(panelSii, new AbsoluteConstraints(18, 207, 747, 207));
		panelAviso.setLayout(new FlowLayout(2));
		lblAviso.setFont(new Font("Tahoma", 1, 11));
		lblAviso.setForeground(new Color(255, 0, 0));
		lblAviso.setText("REVISE BIEN FACTURAS, VENCIMIENTOS, EMPRESA FACTORING, ETC. Y LUEGO  ->  ");
		panelAviso.add(lblAviso);
		btnRegistrarSii.setText("Registrar en el SII");
		btnRegistrarSii.addActionListener(this);
		panelAviso.add(btnRegistrarSii);
		panelSiiRegistro.add(panelAviso, new AbsoluteConstraints(27, 9, 747, 36));
		panelDatosPropios.setBorder(BorderFactory.createTitledBorder(null, "Datos propios", 0, 0, null, new Color(0, 0, 255)));
		panelDatosPropios.setLayout(new AbsoluteLayout());
		lblContacto.setText("Contacto");
		panelDatosPropios.add(lblContacto, new AbsoluteConstraints(27, 27, -1, -1));
		lblFono.setText("Fono");
		panelDatosPropios.add(lblFono, new AbsoluteConstraints(27, 54, -1, -1));
		lblEmail.setText("E-mail");
		panelDatosPropios.add(lblEmail, new AbsoluteConstraints(27, 81, -1, -1));
		txtContacto.addFocusListener(this);
		panelDatosPropios.add(txtContacto, new AbsoluteConstraints(90, 27, 198, -1));
		panelDatosPropios.add(txtFono, new AbsoluteConstraints(90, 54, 198, -1));
		panelDatosPropios.add(txtEmailContacto, new AbsoluteConstraints(90, 81, 198, -1));
		panelSiiRegistro.add(panelDatosPropios, new AbsoluteConstraints(450, 54, 315, 126));
		pestanasPrincipal.addTab("Registro en SII", panelSiiRegistro);
		getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 792, 495));
		// Sizes the dialog to the content laid out above.
		pack();
	}



	/**
	 * Dispatches on the event source to one handler per control. btnBuscarProveedor goes to
	 * cambiarFecha, btnBuscarFactoring to seleccionarProveedor, and btnExportar to verAyuda, which
	 * exports the SII table.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnBuscarProveedor)
			cambiarFecha(e);
		else if (e.getSource() == btnVerDatos)
			verDatosProveedor(e);
		else if (e.getSource() == btnBuscarFactoring)
			seleccionarProveedor(e);
		else if (e.getSource() == btnAgregarFactura)
			agregarFactura(e);
		else if (e.getSource() == btnCambiarVencto)
			cambiarVencimiento(e);
		else if (e.getSource() == btnCambiarMonto)
			cambiarMontoCesion(e);
		else if (e.getSource() == btnPagadaCliente)
			marcarPagadaCliente(e);
		else if (e.getSource() == btnNoPagada)
			marcarNoPagada(e);
		else if (e.getSource() == btnDevuelta)
			marcarDevuelta(e);
		else if (e.getSource() == btnNoDevuelta)
			marcarNoDevuelta(e);
		else if (e.getSource() == btnRegistrarPago)
			registrarPago(e);
		else if (e.getSource() == btnSiRecibo)
			marcarReciboSi(e);
		else if (e.getSource() == btnNoRecibo)
			marcarReciboNo(e);
		else if (e.getSource() == btnModificarAsignacion)
			modificarAsignacion(e);
		else if (e.getSource() == btnActualizar)
			actualizarSii(e);
		else if (e.getSource() == btnExportar)
			verAyuda(e);
		else if (e.getSource() == btnReintentar)
			reintentarSii(e);
		else if (e.getSource() == btnRegistrarSii)
			registrarEnSii(e);
		else if (e.getSource() == btnEliminar)
			eliminarOperacion(e);
		else if (e.getSource() == btnAgregar)
			nuevo(e);
		else if (e.getSource() == btnModificar)
			modificar(e);
		else if (e.getSource() == btnGuardar)
			guardarOperacion(e);
		else if (e.getSource() == btnCancelar)
			cancelar(e);
		else if (e.getSource() == menuExportar)
			exportarListado(e);
		else if (e.getSource() == menuFechaVencimiento)
			cambiarVencimientoDias(e);
		else if (e.getSource() == menuPdfNormal)
			generarPdfNormal(e);
		else if (e.getSource() == menuPdfCedible)
			generarPdfCedible(e);
	}

	/**
	 * Autocomplete runs on gaining focus; each helper checks the mode and whether its field is
	 * empty.
	 */
	public void focusGained(FocusEvent e)
	{
		if (e.getSource() == txtEmailNotif)
			completarEmailFactoring(e);
		else if (e.getSource() == txtDireccion)
			completarDireccion(e);
		else if (e.getSource() == txtContacto)
			completarDatosPropios(e);
	}

	public void focusLost(FocusEvent e)
	{

	}

	/**
	 * Only key presses on the invoice table are handled; quitarFactura filters for the Delete key.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.getSource() == tablaFacturasFactoring)
			quitarFactura(e);
	}

	public void keyReleased(KeyEvent e)
	{

	}

	public void keyTyped(KeyEvent e)
	{

	}
	


	/**
	 * Single clicks arrive here too; abrirFactura and abrirPago ignore everything except double
	 * clicks.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if (e.getSource() == tablaFacturasFactoring)
			abrirFactura(e);
		else if (e.getSource() == tablaPagosFactoring)
			abrirPago(e);
	}

	public void mouseEntered(MouseEvent e) {  }

	public void mouseExited(MouseEvent e) {  }

	/**
	 * Popups open on press, positioned relative to the button that was pressed.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (e.getSource() == btnMenuFacturas)
			mostrarMenuPdf(e);
		else if (e.getSource() == btnOpciones)
			mostrarMenuExportar(e);
	}
	
	public void mouseReleased(MouseEvent e) {  }



	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Only closing events of this dialog itself are handled.
	 */
	public void windowClosing(WindowEvent e)
	{
		if (e.getSource() == this)
			cerrarVentana(e);
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}




	/**
	 * Opens a date picker seeded with the current date. A null result means the picker was closed
	 * and the date is kept. Only factoring.fecha and its field change here; the date reaches the
	 * data layer with the rest of factoring on Guardar.
	 */
	private void cambiarFecha(ActionEvent evt)
	{
		VObtFecha dialogo = new VObtFecha(this, true, factoring.fecha);
		if (dialogo.get() == null) // X o SALIR
			return;

		factoring.fecha = dialogo.get();
		txtFecha.setText("" + factoring.fecha);
	}




	/**
	 * Validates the input and copies each field into factoring, then creates or updates the
	 * operation. Copying and checking are interleaved, so a failed check leaves factoring partly
	 * updated in memory but nothing is written. For example, an invalid amount to collect returns
	 * after codigoInterno and numeroOperacion were already set.
	 */
	private void guardarOperacion(ActionEvent e)
	{
		UtilI.commitEdits(this);

		// At least one line and a chosen supplier are required before anything is read from the
		// fields.
		if (factoring.lines.size() == 0)
		{
			UtilI.showMessage(this, "Indique las facturas correspondientes");
			return;
		}

		if (factoring.proveedorId == 0)
		{
			UtilI.showMessage(this, "Indique el proveedor");
			return;
		}

		factoring.codigoInterno = txtCodigoInterno.getText();
		// Reset to 0 first, so a blank field saves as 0.
		factoring.numeroOperacion = 0;

		if (txtNumOperacion.getText().length() != 0)
		{
			if (! Validador.esInt(txtNumOperacion.getText(), 1))
			{
				UtilI.showMessage(this, "Ingrese un correcto n° de operación");
				return;
			}
			factoring.numeroOperacion = UtilI.getInt(txtNumOperacion);
		}

		factoring.montoCobrar = 0;
		if (txtMontoCobrar.getText().length() != 0)
		{
			if (! Validador.esLong(txtMontoCobrar.getText(), 1L))
			{
				UtilI.showMessage(this, "Ingrese un correcto monto a cobrar");
				txtMontoCobrar.requestFocus();
				return;
			}
			factoring.montoCobrar = UtilI.getLong(txtMontoCobrar);
		}

		factoring.gastos = 0;
		if (txtGastos.getText().length() != 0)
		{
			if (! Validador.esLong(txtGastos.getText(), 0L))
			{
				UtilI.showMessage(this, "Ingrese un correcto monto de gasto");
				return;
			}
			factoring.gastos = UtilI.getLong(txtGastos);
		}

		factoring.observaciones = Util.formatear(txtObservaciones.getText());

		factoring.direccionFactoring = txtDireccion.getText();
		factoring.emailFactoring = txtEmailNotif.getText();
		if (factoring.emailFactoring.length() > 0 && ! Validador.esEmail(factoring.emailFactoring)) // vacío se permite
		{
			UtilI.showMessage(this, "Indique un correcto e-mail de empresa de factoring");
			txtEmailNotif.requestFocus();
			return;
		}

		factoring.contacto = txtContacto.getText();
		factoring.fonoContacto = txtFono.getText();
		factoring.emailContacto = txtEmailContacto.getText();
		if (factoring.emailContacto.length() > 0 && ! Validador.esEmail(factoring.emailContacto)) // vacío se permite
		{
			UtilI.showMessage(this, "Indique un correcto e-mail de contacto de su empresa");
			txtEmailContacto.requestFocus();
			return;
		}

		// grabar
		try {
			// In NUEVO the id returned by createFactoring becomes factoring.id, which every later
			// direct write uses. In MODIFICAR the existing record is updated.
			if (modo == NUEVO)
				factoring.id = AppContext.DataAccess.createFactoring(AppContext.Session, factoring);
			else if (modo == MODIFICAR)
				AppContext.DataAccess.updateFactoring(AppContext.Session, factoring);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// After a successful save the dialog switches to viewing, where line edits go straight to
		// the database.
		txtId.setText("" + factoring.id);
		modo = CONSULTAR;
		actualizarEstado();
	}



	/**
	 * On a double-click, opens the selected invoice in a non-modal window. It uses the number from
	 * column 5 and the hidden document type of tablaFacturas.
	 */
	private void abrirFactura(MouseEvent evt)
	{
		int sel = tablaFacturasFactoring.getSelectedRow();
		if (evt.getClickCount() != 2 || sel == -1)
			return;

		long numero = tablaFacturas.getLong(sel, 5); // columna # de Doc
		int tipoDoc = tablaFacturas.getExtraInt(sel, "tipoDoc");
		new InvoiceDetailDialog(this, false, numero, tipoDoc); // no modal
	}



	/**
	 * Delete removes the selected line. In NUEVO it is removed only from memory. In CONSULTAR the
	 * user confirms and the line is removed from the database first.
	 */
	private void quitarFactura(KeyEvent evt)
	{
		if (evt.getKeyCode() == KeyEvent.VK_DELETE && (modo == NUEVO || modo == CONSULTAR))
		{
			// In CONSULTAR, btnModificar is enabled only when permission 210 holds (see
			// actualizarEstado), so its state serves as that permission check.
			if (modo == CONSULTAR && ! btnModificar.isEnabled())
				return; // sin permiso para quitar docs

			int sel = tablaFacturasFactoring.getSelectedRow();
			if (sel == -1)
				return;

			if (modo == CONSULTAR)
			{
				boolean r = UtilI.confirm(this, "Está SEGURO de eliminar el detalle de la operación? (el cambio es inmediato)");
				if (! r)
					return;

				FactoringDetail det = (FactoringDetail) factoring.lines.get(sel);
				try {
					// If the database removal fails, nothing is removed from memory, keeping the
					// dialog in step with the stored operation.
					AppContext.DataAccess.removeDocument(AppContext.Session, factoring.id, det.facturaId);
				}
				catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
			}
			// The line and its invoice are removed at the same index to keep both lists aligned.
			factoring.removeLine(sel);
			facturas.remove(sel);

			llenarTablaFacturas();
			actualizarEstado();
		}
	}




	// Se permite agregar una factura a la vez.
	private void agregarFactura(ActionEvent evt)
	{
		// Picks an invoice by number and type; a number of 0 or less means nothing was chosen.
		SalesInvoiceDialog dialogo = new SalesInvoiceDialog(this, true);
		if (dialogo.getInvoiceNumber() <= 0)
			return;

		Invoice doc = null;
		try {
			// The invoice is fetched again so the checks below use its current state. It must
			// exist, must not be voided (anulada 1), must not already be a line, and must have
			// factorizada 0.
			doc = AppContext.DataAccess.findInvoice(AppContext.Session, dialogo.getInvoiceNumber(), dialogo.getDocType());
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		if (doc == null) {
			UtilI.showMessage(this, "La " + DocumentTypes.nombre(dialogo.getDocType()) + " N°" + dialogo.getInvoiceNumber() + " ya NO EXISTE");
			return;
		}

		if (doc.anulada == 1) {
			UtilI.showMessage(this, "La " + DocumentTypes.nombre(dialogo.getDocType()) + " N°" + dialogo.getInvoiceNumber() + " está NULA");
			return;
		}

		if (factoring.findLine(doc.id) != null) {
			UtilI.showMessage(this, "La " + DocumentTypes.nombre(dialogo.getDocType()) + " N°" + dialogo.getInvoiceNumber() + " YA ESTÁ agregada");
			return;
		}

		if (doc.factorizada != 0)
		{
			UtilI.showMessage(this, "La " + DocumentTypes.nombre(dialogo.getDocType()) + " N°" + dialogo.getInvoiceNumber()
																				+ " ya ESTÁ FACTORIZADA");
			return;
		}

		// nueva línea de factoring; si se está consultando se guarda de inmediato en BD
		FactoringDetail item = new FactoringDetail();
		item.facturaId = doc.id;
		// The cession amount defaults to the unpaid balance. For example, a 100000 document with
		// 30000 paid starts at 70000.
		item.montoCesion = doc.montoDocumento.valor.longValue() - doc.montoPagado.longValue();

		// Only in CONSULTAR is the invoice written to the stored operation at once, after
		// confirmation. A refusal or a failure leaves the line out; in NUEVO the line waits for
		// Guardar.
		if (modo != NUEVO && modo == CONSULTAR)
		{
			boolean conf = UtilI.confirm(this, "Está SEGURO de agregar a esta operación la " + DocumentTypes.nombre(doc.docType) + " N°" + doc.number + "?"
								+ "\n\n(la modificación es inmediata)");
			if (! conf)
				return;

			try {
				AppContext.DataAccess.addDocument(AppContext.Session, factoring.id, doc.copy());
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
		}

		// The line and invoice are appended together so indexes stay aligned, and the view scrolls
		// to the new last row.
		factoring.addLine(item);
		facturas.add(doc);
		llenarTablaFacturas();
		UtilI.scrollToEnd(scrollFacturas);

		actualizarEstado();
	}



	/**
	 * Hides the dialog and then releases it.
	 */
	private void cerrarVentana(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}



	private void marcarPagadaCliente(ActionEvent e)
	{
		// se permite con varias facturas a la vez
		int[] sel = tablaFacturasFactoring.getSelectedRows();
		// Collects the invoice id of every selected row and sends them in one call. The whole
		// operation is then reloaded, so flags and buttons reflect the stored state.
		Vector detIds = new Vector();
		for (int i=0; i < sel.length; i++) {
			int iFila = sel[i];
			FactoringDetail det = (FactoringDetail) factoring.lines.get(iFila);
			detIds.add(det.facturaId);
		}

		try {
			AppContext.DataAccess.setPaidByClient(AppContext.Session, factoring.id, detIds);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// recargar todo
		cargarOperacion(factoring.id);
		actualizarEstado();
	}



	private void marcarNoPagada(ActionEvent e)
	{
		// Works like marcarPagadaCliente but takes the ids from facturas; agregarFactura sets
		// facturaId from the invoice id, so aligned rows give the same ids.
		int[] sel = tablaFacturasFactoring.getSelectedRows();
		Vector facturasIds = new Vector();
		for (int i=0; i < sel.length; i++) {
			int iFila = sel[i];
			Invoice doc = (Invoice) facturas.get(iFila);
			facturasIds.add(doc.id);
		}

		try {
			AppContext.DataAccess.setUnpaid(AppContext.Session, factoring.id, facturasIds);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// recargar todo
		cargarOperacion(factoring.id);
		actualizarEstado();
	}



	// Si alguna factura seleccionada tiene pago asignado, avisa que seguirá con ese monto pagado asignado
	private void marcarDevuelta(ActionEvent e)
	{
		// Collects the selected invoice ids and counts how many already have received amounts. For
		// example, selecting three lines where one shows 5000 in "$ Recibido" gives a count of 1,
		// which triggers the question; refusing cancels the change for all three.
		int[] sel = tablaFacturasFactoring.getSelectedRows();
		Vector detIds = new Vector();
		int cuentaPagas = 0;
		for (int i=0; i < sel.length; i++) {
			int iFila = sel[i];
			FactoringDetail det = (FactoringDetail) factoring.lines.get(iFila);
			detIds.add(det.facturaId);

			// Uses the same sum as the "$ Recibido" column, so the check matches what the table
			// shows.
			if (montoAsignadoFactura(det.facturaId).compareTo(BigDecimal.ZERO) != 0)
				++cuentaPagas;
		}

		if (cuentaPagas > 0)
		{
			boolean conf = UtilI.confirm(this, "Ha seleccionado una factura que tiene pago del factoring asignado.\nSi lo saca del factoring así, "
									+ "la factura seguirá con este monto pagado asignado."
									+ "\nDesea proseguir?\n\nSi el cliente PAGÓ por la factura, un monto igual al que aparece en la columna '$ Recibido', conteste Sí."
									+ "\nLa factura entonces seguirá con ese monto YA PAGADO para efecto de pagos."
									+ "\n\nSi el cliente NO ha pagado por la factura dicho monto, conteste No,"
									+ "\ny antes de sacar la factura del factoring, desasigne dicho monto pagado de la factura.");
			if (! conf) return;
		}

		try {
			AppContext.DataAccess.setReturned(AppContext.Session, factoring.id, detIds);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// recargar todo
		cargarOperacion(factoring.id);
		actualizarEstado();
	}



	private void marcarNoDevuelta(ActionEvent e)
	{
		// Sends the selected invoice ids to clear their returned flag, then reloads the whole
		// operation.
		int[] sel = tablaFacturasFactoring.getSelectedRows();
		Vector detIds = new Vector();
		for (int i=0; i < sel.length; i++) {
			int iFila = sel[i];
			FactoringDetail det = (FactoringDetail) factoring.lines.get(iFila);
			detIds.add(det.facturaId);
		}

		try {
			AppContext.DataAccess.setNotReturned(AppContext.Session, factoring.id, detIds);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// recargar todo
		cargarOperacion(factoring.id);
		actualizarEstado();
	}


	/**
	 * Sets the chosen supplier on the operation and shows it on both tabs. Then the address and
	 * notification e-mail are overwritten from the supplier's contact data. If that lookup fails,
	 * the supplier id and names stay set while the address and e-mail keep their old values.
	 */
	private void seleccionarProveedor(ActionEvent e)
	{
		SupplierSelectDialog dialogo = new SupplierSelectDialog(this, true);
		if (dialogo.getSelected() == null) return;

		Supplier2 s = (Supplier2) dialogo.getSelected();
		factoring.proveedorId = s.id;
		txtProveedor.setText(s.name); // pestaña Datos
		txtNombre.setText(s.name);  // pestaña Registro SII
		txtRut.setText(s.rut);

		Vector contactoFactoring;
		try {
			contactoFactoring = AppContext.DataAccess.supplierContactData(AppContext.Session, s.id);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// Contact data is read by position: 0 is the address and 1 the e-mail, the same as in
		// completarDireccion.
		txtDireccion.setText((String) contactoFactoring.get(0));
		txtEmailNotif.setText((String) contactoFactoring.get(1));

		actualizarEstado();
	}



	/**
	 * Opens the supplier's data in a non-modal window; the button is enabled only when proveedorId
	 * is set.
	 */
	private void verDatosProveedor(ActionEvent e)
	{
		new SupplierDialog(this, false, factoring.proveedorId, false);
	}



	/**
	 * Starts a fresh operation; if the contact lookup fails, the current operation and mode stay.
	 */
	private void nuevo(ActionEvent e) {
		nuevaOperacion();
	}



	/**
	 * Only the mode changes; the loaded data stays and becomes editable.
	 */
	private void modificar(ActionEvent e) {
		modo = MODIFICAR;
		actualizarEstado();
	}


	/**
	 * Discards unsaved edits. A new operation goes back to blank with modo NADA; anything else is
	 * reloaded from the database and shown as CONSULTAR.
	 */
	private void cancelar(ActionEvent e)
	{
		if (modo == NUEVO) {
			cargarOperacion(-1);
			modo = NADA;
		}
		else {
			cargarOperacion(factoring.id);
			modo = CONSULTAR;
		}
		actualizarEstado();
	}




	/**
	 * Opens the payment dialog for this operation with -1 as the last argument. After the
	 * constructor returns, payments are reloaded so a new payment appears.
	 */
	private void registrarPago(ActionEvent e)
	{
		new PaymentRecordDialog(this, true, factoring.id, -1);
		recargarPagos();
		actualizarEstado();
	}


	/**
	 * After confirmation the stored operation is deleted, the dialog goes blank and modo becomes
	 * NADA. A failed delete keeps everything as it was.
	 */
	private void eliminarOperacion(ActionEvent e)
	{
		boolean conf = UtilI.confirm(this, "Está seguro de eliminar toda esta operación de factoring?");
		if (!conf) return;

		try {
			AppContext.DataAccess.deleteFactoring(AppContext.Session, factoring.id);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		cargarOperacion(-1);
		modo = NADA;
		actualizarEstado();
	}



	/**
	 * Gathers the selected payment's current allocations and one debt item per invoice. Each debt
	 * item uses the line's cession amount as both amount and montoCesion, starts with zero
	 * assigned, and takes the line's due date. The assignment dialog then opens with the payment
	 * amount. The button is enabled only with a payment row selected, so the index is valid.
	 */
	private void modificarAsignacion(ActionEvent e)
	{
		int idxSeleccionado = tablaPagosFactoring.getSelectedRow();
		Payment pago = (Payment) pagos.get(idxSeleccionado);

		Vector detPago = new Vector(); // asignaciones actuales del pago
		for (int i=0; i < pago.allocations.size(); i++)
		{
			PaymentAllocation detalle = (PaymentAllocation) pago.allocations.get(i);
			BranchAllocation k = new BranchAllocation(detalle.documentId, detalle.amount);
			detPago.add(k);
		}

		// Loops over facturas but reads factoring.lines, which relies on both being aligned.
		Vector facturasPago = new Vector(); // facturas de la operación con su monto cedido
		for (int i=0; i < facturas.size(); i++)
		{
			FactoringDetail itemFactoring = (FactoringDetail) factoring.lines.get(i);
			DebtItem inv = new DebtItem((Invoice) facturas.get(i));
			inv.amount = inv.montoCesion = new BigDecimal(itemFactoring.montoCesion);
			inv.montoAsignado = BigDecimal.ZERO;
			inv.dueDate = itemFactoring.vencimiento;
			facturasPago.add(inv);
		}

		InvoiceAssignmentDialog dialogo = new InvoiceAssignmentDialog(this, true, pago.id, facturasPago, detPago, pago.amount, 3);
		// A null result returns with nothing refreshed. Otherwise payments are reloaded and the
		// invoice table refilled, so "$ Recibido" shows the new assignments.
		if (dialogo.getAssignments() == null) return; // cerró o X

		recargarPagos();

		llenarTablaFacturas();
		actualizarEstado();
	}


	
	/**
	 * A double-click opens the payment modally. Payments and invoice totals are then refreshed in
	 * case the payment was changed there.
	 */
	private void abrirPago(MouseEvent ev) {
		int idxSeleccionado = tablaPagosFactoring.getSelectedRow();
		if (idxSeleccionado == -1 || ev.getClickCount() != 2) return;
		
		Payment pago = (Payment) pagos.get(idxSeleccionado);
		new CustomerPaymentDialog(this, true, pago.id);
		
		recargarPagos();
		llenarTablaFacturas();
		actualizarEstado();
	}


	private void marcarReciboNo(ActionEvent e)
	{
		// The flag is written to the database first. Only on success is the local flag changed,
		// the colors updated and the buttons recomputed; btnRegistrarPago depends on this flag.
		try {
			AppContext.DataAccess.setReciboTerminado(AppContext.Session, factoring.id, false);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		factoring.reciboConfirmado = 0;
		actualizarColoresRecibo();
		actualizarEstado();
	}



	/**
	 * Same as marcarReciboNo with the flag set to 1, which turns btnRegistrarPago off.
	 */
	private void marcarReciboSi(ActionEvent e)
	{
		try {
			AppContext.DataAccess.setReciboTerminado(AppContext.Session, factoring.id, true);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		factoring.reciboConfirmado = 1;
		actualizarColoresRecibo();
		actualizarEstado();
	}




	// Listado de facturas en formato Excel
	private void exportarListado(ActionEvent e) {
		try {
			// The file name carries the operation id and date. For example, id 15 gives
			// "listado_facturas_a_factoring_id15_" followed by the date and ".xls".
			tablaFacturas.exportar(this, "listado_facturas_a_factoring_id" + factoring.id +"_" + factoring.fecha + ".xls");
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}



	/**
	 * Asks for one date and applies it to all selected lines. With exactly one line selected, the
	 * picker starts at that line's current factoring due date.
	 */
	private void cambiarVencimiento(ActionEvent evt)
	{
		int[] sel = UtilI.getSelectedRows(tablaFacturasFactoring);
		Fecha valor = null;
		
		if (sel.length == 1) {
			valor = ((FactoringDetail) factoring.lines.get(sel[0])).vencimiento;
		}
		
		VObtFecha datePicker = new VObtFecha(this, true, "Fecha de Vencimiento a usar?", valor);
		if (datePicker.get() == null) return; // X o SALIR

		Fecha vecto = datePicker.get();
		// In NUEVO every selected invoice is checked first, and any invoice due after the chosen
		// date aborts the change for all lines. For example, choosing the 5th when one invoice is
		// due on the 10th stops the whole change.
		if (modo == NUEVO)
		{
			for (int i=0; i < sel.length; i++)
			{
				int iLin = sel[i];
				Invoice det = (Invoice) facturas.get(iLin);
				if (vecto.compareTo(det.dueDate) < 0) {
					UtilI.showMessage(this, "La fecha de vencimiento a usar debería ser igual o posterior a la de la "+ DocumentTypes.nombre(det.docType) +" "
						+ det.number + " seleccionada (" + det.dueDate  + ")");
					return;
				}
			}
			for (int i=0; i < sel.length; i++)
			{
				int iLin = sel[i];
				FactoringDetail det = (FactoringDetail) factoring.lines.get(iLin);
				det.vencimiento = vecto;
			}
		
			llenarTablaFacturas();
		}
		else {
			// In the other modes the ids and date are sent to the database with no check here, and
			// the operation is reloaded.
			Vector facturasIds = new Vector();
			for (int i=0; i < sel.length; i++)
			{
				int iFila = sel[i];
				FactoringDetail det = (FactoringDetail) factoring.lines.get(iFila);
				facturasIds.add(det.facturaId);
			}
			try {
				AppContext.DataAccess.setDueDate(AppContext.Session, factoring.id, vecto,  facturasIds);
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}

			cargarOperacion(factoring.id);
		}

		actualizarEstado();
	}



	// Snapshots de las facturas seleccionadas en la tabla.
	private Vector facturasSeleccionadas()
	{
		// Collects doc.copy() of the invoice at each selected row, in selection order, for
		// loadInvoicesForPrint.
		int[] sel = tablaFacturasFactoring.getSelectedRows();
		Vector detalles = new Vector();
		for (int i=0; i < sel.length; i++)
		{
			int iFila = sel[i];
			Invoice doc = (Invoice) facturas.get(iFila);
			detalles.add(doc.copy());
		}

		return detalles;
	}



	// Vencimiento de las seleccionadas = vencimiento original + cantidad de días
	private void cambiarVencimientoDias(ActionEvent evt)
	{
		// A reply of -1 is taken as cancel.
		int dias = UtilI.askInt(this, "Cantidad de días?", (Object) null, 0);
		if (dias == -1) return;

		int[] sel = UtilI.getSelectedRows(tablaFacturasFactoring);
		// In NUEVO each selected line gets its invoice's original due date plus the given days,
		// e.g. 30 days after the original. Otherwise the database applies the offset and the
		// operation is reloaded.
		if (modo == NUEVO)
		{
			for (int i=0; i < sel.length; i++)
			{
				int iLin = sel[i];
				((FactoringDetail) factoring.lines.get(iLin)).vencimiento = UtilFechas.sumarDias(((Invoice) facturas.get(iLin)).vencimientoOriginal, dias);
			}
			llenarTablaFacturas();
		}
		else {
			Vector facturasIds = new Vector();
			for (int i=0; i < sel.length; i++)
			{
				int iFila = sel[i];
				facturasIds.add(((FactoringDetail) factoring.lines.get(iFila)).facturaId);
			}
			try {
				AppContext.DataAccess.setDueDatePlusDays(AppContext.Session, factoring.id, dias, facturasIds);
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			cargarOperacion(factoring.id);
		}

		actualizarEstado();
	}



	private void generarPdfNormal(ActionEvent evtTipoVersion) {
		generarPdf(true, false);
	}



	private void generarPdfCedible(ActionEvent evtTipoVersion) {
		generarPdf(false, true);
	}



	/**
	 * Loads the selected invoices and the print configuration, and prepares one ElectronicPrinter
	 * per invoice. It then writes either one combined file in the temp folder, which is opened, or
	 * one file per invoice into a chosen folder.
	 */
	private void generarPdf(boolean copiaNormal, boolean copiaCedible) {
		// un archivo por factura o todas en uno?
		Vector sel = facturasSeleccionadas();
		// With a single invoice selected, porSeparado stays 1 and the file goes into a chosen
		// folder. With more, the user is asked: 0 means one combined file and -1 cancels.
		int porSeparado = 1;
		if (sel.size() > 1)
		{
			porSeparado = UtilI.askYesNo(this, "Se generará archivo PDF para las facturas seleccionadas.\n\nDesea un archivo por cada factura?\n\n"
					+ "(de lo contrario todas irán en un sólo archivo, más fácil para imprimir)");
			if (porSeparado == -1) return;
		}
		boolean comoUnArchivo = (porSeparado == 0);
		
		int[] iLineas = UtilI.getSelectedRows(tablaFacturasFactoring);
		// Selections of more than 80 rows are refused before a folder is asked for or any data is
		// loaded.
		if (iLineas.length > 80) {
			UtilI.showMessage(this, "Por favor reduzca la seleccion a menos de 80 filas (ha seleccionado " + iLineas.length + ")");
			return;
		}

		File path = null;
		if (! comoUnArchivo) // uno por uno, se pide la carpeta destino
		{
			path = UtilI.chooseDirectory(this, "Donde guardar?");
			if (path == null) return;
		}

		Vector doctos;
		ConfigImpresion configImpresion;
		try {
			doctos = AppContext.DataAccess.loadInvoicesForPrint(AppContext.Session, sel);
			configImpresion = AppContext.CatalogService.printConfig(AppContext.Session);

			// prepare runs on the loaded configuration before any printer is created with it.
			configImpresion.prepare();
			}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		Vector previas = new Vector();
		for (int i=0; i < doctos.size(); i++)
		{
			Invoice doc = (Invoice) doctos.get(i);
			
			ElectronicPrinter pre = new ElectronicPrinter(this, null, configImpresion);
			pre.setDocument(doc);
			
			// For a normal copy each printer is added and given setPages(1, false). For a
			// cedible-only copy it is added and given setPages(0, impresa). With both flags set it
			// is added once and given setPages(1, impresa).
			if (copiaNormal == true)
				previas.add(pre);

			if (! copiaCedible)
				pre.setPages(1, false);
			else
			{
				// impresa stays true only for document types with a cedible copy whose estado is
				// not ESTADO_PENDIENTE.
				boolean impresa = true;
				if (DocumentTypes.tieneCedible(doc.docType))
				{
					if (doc.estado == Invoice.ESTADO_PENDIENTE)
						impresa = false;
				}
				else
					impresa = false;

				if (copiaNormal == true)
					pre.setPages(1, impresa);
				else
				{
					previas.add(pre);

					pre.setPages(0, impresa);
				}
			}
		}
		
		if (comoUnArchivo)
		{
			// A single invoice is named by its type abbreviation and number, such as abbreviation
			// "_1234.pdf". Several invoices share "documentos.pdf" in the temp folder.
			String path2 = Util.getTempDir() + File.separator + "documentos.pdf";
			if (doctos.size() == 1) {
				Invoice doc1 = (Invoice) doctos.get(0);
				String tipDoc = DocumentTypes.abreviatura(doc1.docType);
				path2 = Util.getTempDir() + File.separator + tipDoc + "_" + doc1.number + ".pdf";
			}
			try {
				ElectronicPrinter.writePdfAll(new File(path2), previas);
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			UtilI.openFile(path2);
		}
		else // una por una
		{
			// Each printer writes its own file named from type abbreviation and number. The first
			// failure stops the loop, and files already written remain.
			for (int i=0; i < previas.size(); i++)
			{
				ElectronicPrinter pre2 = (ElectronicPrinter) previas.get(i);
				File archivo2 = new File(path.getPath() + File.separator +  DocumentTypes.abreviatura(pre2.getDocument().docType)
															+ "_" + pre2.getDocument().number + ".pdf");
				try {
					ElectronicPrinter.writeSinglePdf(archivo2, pre2);
				}
				catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
			}
			UtilI.showMessage(this, "Listo.");
		}
	}



	private void mostrarMenuExportar(MouseEvent evt) {
		menuContextualExportar.show(evt.getComponent(), evt.getX(), evt.getY());
	}



	private void mostrarMenuPdf(MouseEvent evt) {
		menuContextualPdf.show(evt.getComponent(), evt.getX(), evt.getY());
	}



	/**
	 * Loads this operation's SII history into tablaRegistroSii and the table. An error shows a
	 * message and returns false, leaving both as they were.
	 */
	private boolean cargarTablaSii()
	{
		try {
			tablaRegistroSii = AppContext.DataAccess.loadSiiTable(AppContext.Session, factoring.id);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		
		int[] ancho = new int[]{9, 15, 9, 9, 11, 11, 15, 10, 11};
		UtilI.fillTable(tablaSii, ancho, tablaRegistroSii);
		
		return true;
	}



	private void registrarEnSii(ActionEvent evt)
	{
		// Checks the values stored on factoring, not the text fields, so edits not yet saved with
		// Guardar don't count. The address, notification e-mail, contact, phone and contact e-mail
		// must all be non-empty.
		if (factoring.direccionFactoring.length() == 0 || factoring.emailFactoring.length() == 0)
			{ UtilI.showMessage(this, "Favor complete datos del factoring"); return; }

		if (factoring.contacto.length() == 0 || factoring.fonoContacto.length() == 0 || factoring.emailContacto.length() == 0)
			{ UtilI.showMessage(this, "Favor complete datos propios (de su empresa a incluir como de contacto en la operación)"); return; }

		// registrar
		try {
			AppContext.DataAccess.registerSii(AppContext.Session, factoring.id);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		cargarTablaSii();
		actualizarEstado();
	}



	/**
	 * Reloads the SII history table from the data layer.
	 */
	private void actualizarSii(ActionEvent evt)
	{
		cargarTablaSii();
		actualizarEstado();
	}



	// Exporta la tabla de registro en el SII
	private void verAyuda(ActionEvent evt)
	{
		try {
			// Exports the Informe held in tablaRegistroSii, which cargarTablaSii fills, as
			// "inf_AECs.html".
			tablaRegistroSii.exportar(this, "inf_AECs.html");
		}
		catch (Exception e) {
			UtilI.showError(this, e);
		}
	}



	// autocompleta con los datos de contacto del proveedor
	private void completarDireccion(FocusEvent evt)
	{
		// Acts only while creating or modifying and only when the address is empty. It fills the
		// address and, if that is also empty, the notification e-mail from the current supplier's
		// contact data.
		if (modo != NUEVO && modo != MODIFICAR) return;
		if (txtDireccion.getText().length() != 0) return;

		Vector contacto;
		try {
			contacto = AppContext.DataAccess.supplierContactData(AppContext.Session, factoring.proveedorId);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		txtDireccion.setText((String) contacto.get(0));

		if (txtEmailNotif.getText().length() == 0)
			txtEmailNotif.setText((String) contacto.get(1));
	}



	// autocompleta con los datos propios de contacto
	private void completarDatosPropios(FocusEvent evt)
	{
		// Acts only while creating or modifying and only when the contact field is empty. It fills
		// the contact and any empty phone or contact e-mail field from the own contact data.
		if (modo != NUEVO && modo != MODIFICAR)
			return;

		if (txtContacto.getText().length() != 0)
			return;

		Vector contacto;
		try {
			contacto = AppContext.DataAccess.ownContactData(AppContext.Session);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		txtContacto.setText((String) contacto.get(0));

		if (txtFono.getText().length() == 0)
			txtFono.setText((String) contacto.get(1));
		if (txtEmailContacto.getText().length() == 0)
			txtEmailContacto.setText((String) contacto.get(2));
	}


	// autocompleta el e-mail de notificación con el del proveedor
	private void completarEmailFactoring(FocusEvent evt)
	{
		// Acts only while creating or modifying with an empty field, and fills it from position 1
		// of the supplier's contact data.
		if (modo != NUEVO && modo != MODIFICAR)
			return;

		if (txtEmailNotif.getText().length() != 0)
			return;

		Vector contacto;
		try {
			contacto = AppContext.DataAccess.supplierContactData(AppContext.Session, factoring.proveedorId);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		txtEmailNotif.setText((String) contacto.get(1));
	}





	/**
	 * Asks for a new cession amount, defaulting to the current one. In NUEVO only memory changes.
	 * Otherwise the database is updated first, and memory only after success. The table then shows
	 * the new amount, or "=" when it equals the document amount.
	 */
	private void cambiarMontoCesion(ActionEvent evt)
	{
		int sel = tablaFacturasFactoring.getSelectedRow();
		FactoringDetail det = (FactoringDetail) factoring.lines.get(sel);

		// Uses the lead selected row; the button is enabled only when a row is selected.
		long valor = UtilI.askLong(this, "Monto a Ceder de la Factura?", ""+det.montoCesion, 1L);
		if (modo == NUEVO)
		{
			det.montoCesion = valor;
			llenarTablaFacturas();
		}
		else
		{
			try {
				AppContext.DataAccess.setAmount(AppContext.Session, factoring.id, det.facturaId, valor);
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}

			det.montoCesion = valor;
			llenarTablaFacturas();
		}

	actualizarEstado();
	}



	private void reintentarSii(ActionEvent e)
	{
		// ids del historial del SII, columna 0 de la tabla
		int[] sel = tablaSii.getSelectedRows();
		// Collects the history id of each selected row, resends them all in one call, then reloads
		// the history.
		Vector idsJabba = new Vector();
		for (int i=0; i < sel.length; i++) {
			int iFila = sel[i];
			int historial = tablaRegistroSii.getInt(iFila, 0);
			idsJabba.add(historial);
		}

		try {
			AppContext.DataAccess.reenviarAlSII(AppContext.Session, idsJabba);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		cargarTablaSii();
		actualizarEstado();
	}



	/**
	 * Replaces pagos with the stored payments and refills their table. On failure both stay as
	 * they were.
	 */
	private void recargarPagos() {
		try {
			pagos = AppContext.CatalogService.loadFactoringPayments(AppContext.Session, factoring.id, false);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		llenarTablaPagos();
	}


	/**
	 * Resets both buttons to black, then colors one: "SÍ" green when receipt is confirmed,
	 * otherwise "NO" red.
	 */
	private void actualizarColoresRecibo()
	{
		btnNoRecibo.setForeground(new Color(0, 0, 0));
		btnSiRecibo.setForeground(new Color(0, 0, 0));

		if (factoring.reciboConfirmado == 1)
			btnSiRecibo.setForeground(new Color(30, 255, 30));
		else
			btnNoRecibo.setForeground(new Color(255, 30, 30));
	}



	private ButtonGroup grupoOpcionesA;
	private JButton btnActualizar;
	private JButton btnAgregar;
	private JButton btnAgregarFactura;
	private JButton btnCancelar;
	private JButton btnDevuelta;
	private JButton btnEliminar;
	private JButton btnExportar;
	private JButton btnBuscarProveedor;
	private ButtonGroup grupoOpcionesB;
	private JButton btnGuardar;
	private JButton btnOpciones;
	private JButton btnMenuFacturas;
	private JButton btnCambiarVencto;
	private JButton btnCambiarMonto;
	private JButton btnModificar;
	private JButton btnModificarAsignacion;
	private JButton btnNoDevuelta;
	private JButton btnNoPagada;
	private JButton btnPagadaCliente;
	private JButton btnNoRecibo;
	private JButton btnSiRecibo;
	private JButton btnBuscarFactoring;
	private JButton btnRegistrarSii;
	private JButton btnRegistrarPago;
	private JButton btnReintentar;
	private JButton btnVerDatos;
	private JLabel lblMontoDoctos;
	private JLabel lblOperacion;
	private JLabel lblCodigoInterno;
	private JLabel lblMontoCobrar;
	private JLabel lblSignoCobrar;
	private JLabel lblAsignamiento;
	private JLabel lblMontoAsignado;
	private JLabel lblSignoAsignado;
	private JLabel lblContacto;
	private JLabel lblEmailNotif;
	private JLabel lblNombre;
	private JLabel lblId;
	private JLabel lblRut;
	private JLabel lblDireccion;
	private JLabel lblAviso;
	private JLabel lblFono;
	private JLabel lblEmail;
	private JLabel lblProveedor;
	private JLabel lblSignoMonto;
	private JLabel lblMarcarComo;
	private JLabel lblReciboPagos;
	private JLabel lblGastos;
	private JLabel lblPagos;
	private JLabel lblSignoGastos;
	private JPanel panelDatos;
	private JPanel panelFacturas;
	private JPanel panelAsignacionRecibo;
	private JPanel panelRecibo;
	private JPanel panelModificarAsignacion;
	private JPanel panelAviso;
	private JPanel panelDatosEmpresa;
	private JPanel panelSii;
	private JPanel panelSiiBotones;
	private JPanel panelDatosPropios;
	private JPanel panelBotonesFacturas;
	private JPanel panelTablaFacturas;
	private JPanel panelBotonesInferior;
	private JPanel panelMarcar;
	private JPanel panelObservaciones;
	private JPanel panelPrincipal;
	private JPanel panelRegistrarPago;
	private JPanel panelPagos;
	private JScrollPane scrollSii;
	private JScrollPane scrollObservaciones;
	private JScrollPane scrollPagos;
	private JScrollPane scrollAsignacion;
	private JTabbedPane pestanasDetalle;
	private JLabel lblFecha;
	private JMenuItem menuExportar;
	private JMenuItem menuPdfCedible;
	private JMenuItem menuPdfNormal;
	private JMenuItem menuFechaVencimiento;
	private JPanel panelSiiRegistro;
	private JPopupMenu menuContextualExportar;
	private JPopupMenu menuContextualPdf;  // de copias normal y cedible
	private JScrollPane scrollFacturas;
	private JTabbedPane pestanasPrincipal;
	/**
	 * Rows follow tablaRegistroSii, so a selected row index reads that Informe directly.
	 */
	private JTable tablaSii;
	/**
	 * Rebuilt by llenarTablaAsignacion for the selected payment, with the hidden "tipoDoc" column.
	 */
	private JTable tablaAsignacion;
	/**
	 * Rows follow factoring.lines and facturas in order, so selected row indexes are used directly
	 * on both.
	 */
	private JTable tablaFacturasFactoring;
	/**
	 * Rows follow pagos in order; the selected row indexes pagos directly.
	 */
	private JTable tablaPagosFactoring;
	private JTextField txtCodigoInterno;
	private JTextField txtContacto;
	private JTextField txtDireccion;
	private JTextField txtEmailContacto;
	private JTextField txtEmailNotif;
	private JTextField txtFecha;
	private JTextField txtFono;
	private JTextField txtGastos;
	private JTextField txtId;
	private JTextField txtMontoCobrar;
	private JTextField txtMontoAsignado;
	private JTextField txtMontoDoctos;
	private JTextField txtNumOperacion;
	private JTextField txtNombre;
	private JTextArea txtObservaciones;
	private JTextField txtProveedor;
	private JTextField txtRut;
}
