/*
 * Seeds a second database with one supplier, one client, one employee, a cost centre, a product,
 * linked documents, payments, a deposit and a factoring. Many reports are then checked: the value
 * their window reads at a column or extra key must find the seeded record again through
 * DataAccess_ or CatalogService_. Seeding runs once, and tests add rows through sql. Rows a test
 * inserts stay for the rest of the class unless the test deletes or resets them before asserting.
 * Some checks chain data across tables, such as an account balance derived from a deposit minus a
 * payment, or a voucher that reaches a document through DocumentoRelacionado.
 */
package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.CreditNote;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Cada tabla da, donde la ventana lo lee (posición o extra), el valor con que ésta busca el documento; como ReportServiceTest.
class ColumnasVentanasTest {

	static final String RUT = "33.333.333-3";
	@TempDir static Path carpeta;
	static ReportService_ informes = new ReportService_();
	static DataAccess_ datos = new DataAccess_();
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		admin = new Prueba(carpeta, RUT).admin;
		// Document 10 is a sale to client 1 with seller 3, cost centre 4 and an open Saldo.
		// Document 30 (type 1020, number 4) is linked to 31 (type 52, number 40). Payment 21 is
		// annulled, 22 is drawn on account 3, and 23 is flagged Gasto. Document 5 has a detail
		// line priced 200.
		for (String c : new String[] { "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1, 'Mayorista', '76.543.210-3')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total) VALUES(5, 1, 33, 7, 20260301, 1, 3000, 570, 3570)",
				"INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(1, 2, 20260301, 20260331)",
				"MERGE INTO Cliente(Id, Nombre, Rut) VALUES(1, 'Ana', '1-9')", "INSERT INTO Empleado(Id, Nombre) VALUES(3, 'Vero')",
				"INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(4, 'C4', 'Obra')", "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(1, 'B1', 'Jugo')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdVendedor, IdCentroCosto, Neto, IVA, Total, Saldo) VALUES(10, 33, 101, 20260305, 1, 3, 4, 1000, 190, 1190, 1190)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(10, 1, 1, 2, 500, 1000)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente) VALUES(32, 1002, 9, 20260304, 1)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(32, 1, 1, 1, 500, 500)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(30, 1020, 4, 20260303)", "INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(31, 52, 40, 20260303)",
				"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(30, 31)", "INSERT INTO MetaVenta(Anio, Mes, IdVendedor, Monto) VALUES(2026, 3, 3, 1000)",
				"INSERT INTO ContactoConCliente(Id, IdCliente, Fecha) VALUES(6, 1, 20260305)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(20, 20, 20260305, 1, 'OT', 100)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, Monto, Nulo, FechaNulo) VALUES(21, 21, 20260302, 1, 500, 1, 20260303101500)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, IdCuenta, Monto) VALUES(22, 22, 20260302, 1, 3, 800)",
				"INSERT INTO Deposito(Id, Fecha, IdCuenta, Monto) VALUES(1, 20260301, 3, 5000)",
				"INSERT INTO Pago(Id, Numero, Fecha, Gasto, Monto) VALUES(23, 23, 20260305, 1, 50)",
				"INSERT INTO Factoring(Id, Tipo, Fecha, IdProveedor, MontoCobrar) VALUES(8, 1, 20260301, 1, 500)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente) VALUES(34, 1003, 12, 20260306, 1)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(33, 1, 52, 77, 20260306, 1)",
				"INSERT INTO MovimientoStock(Fecha, IdDocumento, IdProducto, IdBodega, Cantidad) VALUES(20260305, 10, 1, 1, -2)",
				"INSERT INTO Puerto(Id, Nombre) VALUES(5, 'Arica')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo) VALUES(1, 1, 0)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(5, 1, 1, 'Jugo', 10, 200, 2000)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(35, 1, 801, 15, 20260307, 1)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente) VALUES(36, 1001, 21, 20260306, 1)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(36, 1, 1, 1, 300, 300)" })
			SCon.ejecutarAparte(admin, c);
	}

	/**
	 * Runs each statement separately through ejecutarAparte, in the order given.
	 */
	static void sql(String... cmds) throws Exception {
		for (String c : cmds) SCon.ejecutarAparte(admin, c);
	}

	// PurchaseInvoiceListDialog, PurchaseDocSearchDialog, PurchaseBookDialog, PurchasedProductDialog, PurchaseOrderListDialog y DinListingDialog.
	@Test
	void documentosDeCompra() throws Exception {
		sql("INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(95, 1, 46, 7, 20260301, 1)"); // una factura-de-compra emitida
		Informe lista = informes.listPurchaseInvoices(admin, 0, -1, null, -1, -1);
		// Document 5 is also number 7 from supplier 1 but has type 33. Only document 95 is listed,
		// and the Tipo extra is what lets the fetch tell the two apart.
		assertEquals(1, lista.size());
		assertEquals(11, lista.getNCols());
		assertEquals(7, datos.getPurchaseDocument(admin, (Integer) lista.get(0, 2), (Integer) lista.getExtra(0, "Tipo")).number);

		Informe busqueda = informes.searchPurchaseBooks(admin, 0, -1, null, 7);
		// Column 6 is titled Libro, and the idDoc extra reaches a document numbered 7 through
		// findCreditNote.
		assertEquals("Libro", busqueda.getPC(6).titulo);
		assertEquals(7L, datos.findCreditNote(admin, (int) busqueda.getExtraInt(0, "idDoc")).number);

		Informe libro = informes.purchaseBookDocuments(admin, 0, -1, null, 1, -1, false);
		// Book 1 is the purchase book seeded for the month; its first row must have a date in
		// column 1.
		assertNotNull(libro.getFecha(0, 1));
		// The number from column 2 and the tipo extra form the key for getDocuments, which returns
		// the Invoice with id 5.
		CreditNote ds = new CreditNote(libro.getLong(0, 2), libro.getExtraInt(0, "tipo"));
		ds.id = -1; // sin el proveedor: por el RUT de la columna 4
		ds.rut = "" + libro.getInt(0, 4);
		Vector<CreditNote> docs = new Vector<CreditNote>();
		docs.add(ds);
		assertEquals(5, ((facturacion.ent.Invoice) datos.getDocuments(admin, docs).get(0)).id);
		assertEquals(1, (int) libro.getExtraInt(0, "idProveedor"));
		assertEquals(5, (int) libro.getExtraInt(0, "idDoc"));

		Informe compras = informes.queryPurchases(admin, 0, -1, null, -1, -1, -1, null, false, 0, false, null, 0, 0, 0, 0, false, false, false); // PurchasedProductDialog
		// 200 is the Precio on document 5's detail line, the single purchase of product 1; column
		// 6 holds its Descripcion.
		assertEquals(200, compras.getBigDecimal(0, 4).intValue());
		assertEquals("Jugo", compras.get(0, 6));
		assertEquals(1, (int) (Integer) compras.getExtra(0, "idProducto"));
		// tipoProducto must match the type CatalogService_ reports for product 1.
		assertEquals(new CatalogService_().getProduct(admin, 1).productType, (int) (Integer) compras.getExtra(0, "tipoProducto"));
		Informe ordenes = informes.listOrders(admin, 0, -1, null, -1, false, false, false); // PurchaseOrderListDialog
		// Document 35, type 801, number 15, is read from column 1.
		assertEquals(15, (int) (Integer) ordenes.get(0, 1));

		sql("INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(37, 1, " + facturacion.ent.DocumentTypes.DIN + ", 8, 20260307, 1)");
		Informe din = informes.getDinListing(admin, 0, -1, null, -1, -1, -1, false, null); // las declaraciones de ingreso, no la factura 7
		assertEquals(1, din.size());
		// getPurchaseDocument, given column 2 and the tipo extra, finds number 8, and idProveedor
		// is 1.
		assertEquals(8, datos.getPurchaseDocument(admin, din.getLong(0, 2), din.getExtraInt(0, "tipo")).number);
		assertEquals(1, (int) din.getExtraInt(0, "idProveedor"));
	}

	// AccountMovementsDialog, CajaDiariaDialog, ChequeFactoringsDialog y ExpenseListDialog: el id de lo que abre la fila.
	@Test
	void cuentasCajaYFactorings() throws Exception {
		// Account 3 has deposit 1 of 5000 and payment 22 of 800; payment 21 has no IdCuenta.
		Informe cuenta = informes.getAccountMovements(admin, 0, 3, new reutil.Periodo(3, 2026), false, false);
		assertEquals(1, (int) (Integer) cuenta.getExtra(0, "IdAbono")); // el depósito
		assertEquals(22, (int) (Integer) cuenta.getExtra(1, "IdPagoC")); // el pago al proveedor
		assertEquals(0, (int) (Integer) cuenta.getExtra(1, "IdCuadreRF"));
		// Balance after the second row: 5000 deposited minus 800 paid gives 4200.
		assertEquals(4200, cuenta.getLong(1, 6)); // el saldo

		reutil.Fecha dia = new reutil.Fecha(5, 3, 2026);
		// Credit sales of that day: document 10, number 101 in column 1, type 33, client 1, still
		// with a Saldo of 1190.
		Informe credito = datos.getVentasCredito(admin, 0, -1, dia);
		assertEquals(101, credito.getInt(0, 1));
		assertEquals(33, (int) credito.getExtraInt(0, "tipoDoc"));
		assertEquals(1, (int) credito.getExtraInt(0, "idCliente"));
		// Payment 20 of client 1, paid by medium OT on that day, is the first of the other
		// payments.
		assertEquals(20, (int) datos.getOtrosPagos(admin, 0, -1, dia).getExtraInt(0, "idPago"));

		Informe factorings = informes.buildFactoringReport(admin, 0, -1, -1, null, false, false);
		// Column 0 gives factoring id 8, whose montoCobrar is 500.
		assertEquals(500, datos.getFactoringDatos(admin, factorings.getInt(0, 0)).factoring.montoCobrar);
		// Column 0 of the expense list is payment 23, the one flagged Gasto, with amount 50.
		assertEquals(50, datos.findExpense(admin, informes.listExpenses(admin, 0, null, -1, -1, -1, null, null, -1, false).getInt(0, 0)).amount.intValue()); // ExpenseListDialog
	}

	// Listado de Clientes (ClienteListDialog): Asignar Crédito pone el monto en la columna 8 y Bloquear la B en la 5; Consultar los trae ahí (no
	// había límite de crédito, y en la 5 iba la I de inactivo).
	@Test
	void listadoDeClientesConSuCreditoYSuBloqueo() throws Exception {
		// The raw Vector holds client id 1, and both setters take the whole list.
		Vector ids = new Vector(java.util.List.of(1));
		datos.setCreditLimit(admin, ids, 500000);
		datos.setBlocked(admin, ids, true);
		Informe inf = informes.queryClients(admin, 0, null, false, null, -1, -1, -1, -1, -1);
		// Limit and block are undone before asserting, so the shared client stays unchanged for
		// later tests even if the assertion below fails.
		datos.setCreditLimit(admin, ids, 0);
		datos.setBlocked(admin, ids, false);
		// The column 8 title, its value and column 5 are compared as one string, so a mismatch
		// shows all three together.
		assertEquals("Límite Crédito 500000 B", inf.getTitulo(8) + " " + inf.get(0, 8) + " " + inf.get(0, 5));
	}

	// ClienteListDialog, ContactosClientesDialog, CumplimientoMetasDialog, CostCenterTotalsDialog2, DeletedPaymentsDialog,
	// ConsumptionVoucherDialog, ValeConsumoPrinter, DetallesCotizacionesReport, InvoiceListDialog3, InvoiceCostListDialog, SalesNoteCostDialog, SalesDispatchListDialog,
	// SalesByClientDialog, SellerListDialog, HojaVidaDialog y DebtByClientDialog: el id o el número que la ventana lee.
	@Test
	void idsDeClientesVendedoresYDocumentos() throws Exception {
		assertEquals(1, (int) (Integer) informes.queryClients(admin, 0, null, false, null, -1, -1, -1, -1, -1).getExtra(0, "IdCliente"));
		Informe contactos = informes.informeContactos(admin, 0, -1, -1, null, null, -1, false);
		// Contact 6 is the ContactoConCliente row of client 1.
		assertEquals(6, (int) contactos.getExtraInt(0, "id"));
		assertEquals(1, (int) contactos.getExtraInt(0, "idCliente"));
		assertEquals(3, (int) informes.getGoalCompliance(admin, 0, null, null, -1, false).getExtraInt(0, "idVendedor"));
		// These rows stay: employee 3 gets an email, observation 2 and a Vendedor row, and
		// employee 8 is added without one.
		sql("UPDATE Empleado SET Email='vero@x.cl' WHERE Id=3", "INSERT INTO Observacion(Id, Fecha, IdEmpleado) VALUES(2, 20260305, 3)", "INSERT INTO Vendedor(IdEmpleado) VALUES(3)",
				"INSERT INTO Empleado(Id, Nombre) VALUES(8, 'Juan (bodeguero)')");
		assertEquals(2, (int) (Integer) informes.consultarHojaVida(admin, 3, null, -1, -1).getExtra(0, "Id")); // HojaVidaDialog
		Informe vendedores = informes.listSellers(admin, 0, null); // SellerListDialog
		assertEquals("vero@x.cl", vendedores.get(1, 5)); // tras la oficina
		assertEquals(3, (int) vendedores.getExtraInt(1, "idVendedor"));
		assertEquals(2, vendedores.size()); // los vendedores: no Juan, que sólo es empleado
		sql("INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, IdCentroCosto, Neto) VALUES(19, 1, 33, 8, 20260305, 1, 4, 500)"); // las compras del centro
		Informe centros = informes.getCostCenterTotals(admin, 0, -1, -1, -1, null, "Obra", true);
		// Document 19 is deleted right after the query and before any assertion, so a failure does
		// not leave it behind for other tests.
		sql("DELETE FROM Documento WHERE Id=19");
		assertEquals("Obra", centros.get(0, 1));
		assertEquals(4, (int) centros.getExtraInt(0, "id"));
		// Payment 21, seeded with Nulo 1, is the deleted payment listed.
		assertEquals(21, (int) informes.listDeletedPayments(admin, 0, -1, -1, null, -1, null, -1, false, false, false, false, true, null, null).getExtraInt(0, "id"));
		// Voucher 4 is document 30, type 1020. Through DocumentoRelacionado the row shows document
		// 31, with number 40 in column 2 and type 52.
		Informe vale = informes.loadVoucherDetails(admin, 0, 4);
		assertEquals(40, (int) (Integer) vale.get(0, 2));
		assertEquals(52, (int) (Integer) vale.getExtra(0, "Tipo"));
		Informe referencias = informes.getReferences(admin, 0, 4); // ValeConsumoPrinter
		assertEquals(40, (int) (Integer) referencias.get(0, 2));
		assertEquals(52, (int) (Integer) referencias.getExtra(0, "tipo"));
		// Document 32, type 1002, has number 9 in column 1.
		assertEquals(9L, informes.getQuotationDetails(admin, 0, -1, null, -1, -1, -1, null, true, -1, 0, 0).getLong(0, 1));

		Informe deuda = informes.getDebtsByClient(admin, 0, -1, null, null, -1, -1, -1, true); // DebtByClientDialog
		// Client 1 owes on document 10, whose number sits in column 5 of the 12 columns.
		assertEquals(10, datos.getSaleDocument(admin, (Integer) deuda.get(0, 5), (Integer) deuda.getExtra(0, "Tipo")).id);
		assertEquals(12, deuda.getNCols());
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente) VALUES(96, 45, 501, 20260305, 1)"); // una factura-de-compra recibida de Ana
		Informe facturas = informes.listInvoices(admin, 0, -1, null, -1, -1); // InvoiceListDialog3
		// Document 96 comes first, and getSaleDocument reaches it through column 2 and the Tipo
		// extra.
		assertEquals(96, datos.getSaleDocument(admin, facturas.getLong(0, 2), (Integer) facturas.getExtra(0, "Tipo")).id);
		assertEquals(1, (int) (Integer) facturas.getExtra(0, "IdCliente"));
		Informe costos = informes.buildCostReport(admin, 0, -1, -1, null, -1, -1, 0, -1, -1, false); // InvoiceCostListDialog
		// Document 10 again: number 101, type 33, client 1, in a 9-column table.
		assertEquals(101, (int) (Integer) costos.get(0, 2));
		assertEquals(33, (int) (Integer) costos.getExtra(0, "tipo"));
		assertEquals(1, (int) costos.getExtraInt(0, "idCliente"));
		assertEquals(9, costos.getNCols());
		Informe notas = informes.listSalesNotesWithCosts(admin, 0, -1, -1, null, -1, -1, 0, -1); // SalesNoteCostDialog
		// Document 36, type 1001, number 21, with its one detail line, is the sales note found.
		assertEquals(21, datos.getSalesNote(admin, (Integer) notas.get(0, 2), (Integer) notas.getExtra(0, "tipo")).number);
		assertEquals(21, (int) informes.salesNotesVsDispatches(admin, 0, -1, -1, null, 0, false).getExtraInt(0, "nDocNV")); // SalesDispatchListDialog
		assertEquals(1, (int) (Integer) informes.salesByClient(admin, 0, null, -1, -1, -1, -1, -1, 0).getExtra(0, "IdCliente")); // SalesByClientDialog
	}

	// ListadoDepositos, PendingOrdersDialog, ListadoOrdenesFacturarDialog, ListadoGuiasRecibidas, PaymentListDialog2, PortSelectDialog,
	// ProductListDialog, PriceListDialog4, MovimientoStockPorProductoPorMes y StockMovementDialog: el id o el número que la ventana lee.
	@Test
	void depositosOrdenesPagosYProductos() throws Exception {
		assertEquals(1, (int) informes.listadoDepositos(admin, 0, -1, null, -1, -1, 0, true, 0, null).getExtraInt(0, "Id"));
		// Document 34, type 1003, number 12, is read from column 1 by these three order listings.
		assertEquals(12, (int) (Integer) informes.listPendingWorkOrders(admin, 0, -1, null).get(0, 1));
		assertEquals(12, informes.listWorkOrdersForInvoicing(admin, 0, -1, null, -1, false, false, true).getInt(0, 1));
		assertEquals(12, (int) (Integer) informes.listWorkOrders(admin, 0, -1, -1, null, -1, null, false, false, false, false).get(0, 1)); // WorkOrderListDialog2
		Informe guias = informes.listarGuiasRecibidas(admin, 0, -1, null, false, false, false, -1);
		// Document 33 from supplier 1, type 52, number 77, is the received guide, and
		// getGuiaDespacho must return it.
		assertNotNull(datos.getGuiaDespacho(admin, (Integer) guias.get(0, 2), (Integer) guias.getExtra(0, "Tipo"), (Integer) guias.getExtra(0, "IdProveedor")));
		Informe pagos = informes.listPayments(admin, 0, -1, null, -1, -1, facturacion.ent.Payment.MODE_ALL, null, 0, true);
		// Column 0 holds payment 22, the supplier payment drawn on account 3.
		assertEquals(22, (int) (Integer) pagos.get(0, 0));
		assertEquals(1, (int) (Integer) pagos.getExtra(0, "IdProveedor"));
		// With empty search text, port 5 is the one seeded.
		assertEquals(5, (int) (Integer) new CatalogService_().findPorts(admin, "", false, 2).getExtra(0, "Id"));
		assertEquals(1, (int) (Integer) informes.listProducts(admin, 0, null, null, -1, -1, -1, null, 2, false, false, false, false).getExtra(0, "idProducto"));
		// Price list 1 has product 1 with Modo 0; the tipo extra only needs to be present.
		Informe precios = informes.priceListReport(admin, 0, -1, 1, -1, -1, -1, -1, false, null, 0, true, true, false);
		assertEquals(1, (int) (Integer) precios.getExtra(0, "idProducto"));
		assertNotNull(precios.getExtra(0, "tipo"));
		// The stock movement of document 10 for product 1 feeds this row and the one below.
		assertEquals(1, (int) (Integer) informes.SearchMovimientoStockPorProductoPorMes(admin, 0, -1, -1, 2026, -1, -1, -1).getExtra(0, "IdProducto"));
		assertEquals(1, (int) (Integer) informes.stockMovementByProduct(admin, 0, -1, -1, null, -1, -1, -1, null, true, true, true, false, false, false, false, false)
			.getExtra(0, "IdProducto")); // StockMovementDialog
	}
}
