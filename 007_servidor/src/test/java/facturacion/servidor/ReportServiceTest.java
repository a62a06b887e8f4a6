/*
 * Checks the report services against a small fixed data set. The @BeforeAll step starts a server
 * on free ports with H2 in a temporary folder. It then seeds one March 2026 accounting period with
 * sales, payments, a purchase, stock movements and dispatch guides. Each test asks the
 * ReportService_ instance for reports and checks sizes, cells and column totals worked out by hand
 * from those rows. Some tests insert more rows through sql, but the database is static and shared
 * and the class sets no method order, so a row added in one test must not change what another test
 * expects.
 */
package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Informes sobre filas insertadas en H2 (carpeta temporal, puertos libres). Mientras facturacion.app.ReportServiceI no esté en el build
// del cliente, Servidor no publica "ReportService" y se llama a ReportService_ como lo hace su Proxy.
class ReportServiceTest {

	/**
	 * Company RUT given to Prueba, which also sets it as the ADMIN session's company.
	 */
	static final String RUT = "33.333.333-3";
	@TempDir static Path carpeta;
	/**
	 * Created once and shared by all tests; its methods are called directly in the test's own JVM
	 * rather than looked up over RMI.
	 */
	static ReportService_ informes = new ReportService_();
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		// Prueba starts the server with its H2 data in the temporary folder; only the ADMIN
		// session is kept, since reports are asked of informes directly.
		admin = new Prueba(carpeta, RUT).admin;
		// Seed: period 1 is March 2026; FE 101 to Ana for 1,190 is unpaid, FE 102 to Beto for
		// 2,380 and FE 99 (dated February 28 but booked to period 1) are paid by payments 2 and 1;
		// credit note 5 (type 61) of 119 goes to Beto; purchase 7 from Mayorista is 3,570; guides
		// 40 and 41 follow. MERGE inserts or updates by key, so it does not fail if that Id
		// already exists.
		sql("INSERT INTO PeriodoContable(Id, Anio, Mes) VALUES(1, 2026, 3)",
			"MERGE INTO Cliente(Id, Nombre, Rut) VALUES(1, 'Ana', '1-9')",
			"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Beto', '2-7')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, FechaVencimiento, IdCliente, IdPeriodoContable, Neto, IVA, Total, Saldo) VALUES(1, 33, 101, 20260305, 20260405, 1, 1, 1000, 190, 1190, 1190)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, FechaVencimiento, IdCliente, IdPeriodoContable, Neto, IVA, Total, Saldo) VALUES(2, 33, 102, 20260310, 20260410, 2, 1, 2000, 380, 2380, 0)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, FechaVencimiento, IdCliente, IdPeriodoContable, Neto, IVA, Total, Saldo) VALUES(3, 33, 99, 20260228, 20260328, 1, 1, 500, 95, 595, 0)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdPeriodoContable, Neto, IVA, Total) VALUES(4, 61, 5, 20260312, 2, 1, 100, 19, 119)",
			"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, Monto) VALUES(1, 1, 20260301, 1, 595)",
			"INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(1, 3, 595)",
			"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, Monto) VALUES(2, 2, 20260315, 2, 2380)",
			"INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(2, 2, 2380)",
			"MERGE INTO Categoria(Id, Nombre) KEY(Id) VALUES(1, 'Bebidas')", "INSERT INTO Categoria(Id, Nombre) VALUES(2, 'Abarrotes')",
			"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria) VALUES(1, 'B1', 'Jugo', 1)",
			"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria) VALUES(2, 'A1', 'Arroz', 2)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(1, 1, 1, 2, 500, 1000)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(2, 1, 2, 4, 500, 2000)",
			"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1, 'Mayorista', '9-9')", "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2, 'Otro', '8-8')",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(5, 1, 1, 10, 200, 2000)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(5, 2, 2, 5, 200, 1000)",
			"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total) VALUES(5, 1, 33, 7, 20260301, 1, 3000, 570, 3570)",
			"INSERT INTO MovimientoStock(Fecha, IdDocumento, IdProducto, IdBodega, Cantidad) VALUES(20260301, 5, 1, 1, 10)",
			"INSERT INTO MovimientoStock(Fecha, IdDocumento, IdProducto, IdBodega, Cantidad) VALUES(20260301, 5, 2, 1, 5)",
			"INSERT INTO MovimientoStock(Fecha, IdDocumento, IdProducto, IdBodega, Cantidad) VALUES(20260305, 1, 1, 1, -2)",
			"INSERT INTO MovimientoStock(Fecha, IdDocumento, IdProducto, IdBodega, Cantidad) VALUES(20260310, 2, 2, 2, -4)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, TipoTraslado, Facturada, Neto, IVA, Total) VALUES(6, 52, 40, 20260304, 1, 1, 1, 1000, 190, 1190)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, TipoTraslado, Neto, IVA, Total) VALUES(7, 52, 41, 20260306, 2, 1, 700, 133, 833)",
			"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(1, 6)"); // la guía 40 en la factura 101, con "Queda facturada?" marcada
	}

	/**
	 * Runs each statement on its own through SCon as ADMIN, in the order given, so later rows can
	 * refer to earlier ones, as PagoDocumento does to its Pago.
	 */
	static void sql(String... cmds) throws Exception {
		for (String c : cmds) SCon.ejecutarAparte(admin, c);
	}

	@Test
	void libroDeVentasYListadoDeFacturas() throws Exception {
		// With true, period 1 lists FE 101 and FE 102, so Total is 1,190 + 2,380 = 3,570, column 7
		// adds their IVA 190 + 380 = 570, and row 1 column 1 holds the running number 2.
		Informe mes = informes.getElectronicInvoices(admin, 1, true);
		assertEquals(2, mes.size());
		assertEquals(3570, mes.getTotalColumna("Total"));
		assertEquals(570, mes.getTotalColumna(7));
		assertEquals(2, mes.get(1, 1)); // correlativo
		// With false only FE 99 shows, the one dated February yet booked to period 1; column 0
		// holds its number as a long.
		Informe anteriores = informes.getElectronicInvoices(admin, 1, false);
		assertEquals(1, anteriores.size());
		assertEquals(99L, anteriores.get(0, 0));
		// The credit note's 119 is the only credit note total in the period.
		assertEquals(119, informes.getElectronicCreditNotes(admin, 1, true).getTotalColumna("Total"));
		// Book 7 spans March 1 to 31 and must exist before listBooks can count its documents.
		sql("INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(7, 1, 20260301, 20260331)");
		Informe libros = informes.listBooks(admin, 0, false, 2026, false, true);
		assertEquals(1, libros.size());
		assertEquals(3L, libros.get(0, 2)); // las dos facturas y la nota de crédito de marzo
		assertEquals(7, libros.getExtraInt(0, "id"));
		assertEquals(3, informes.getLibroDocuments(admin, 0, -1, null, 7, -1, false).size());

		// Of the three invoices only FE 101 still has a balance, 1,190 for Ana.
		Informe deudas = informes.listInvoices(admin, 0, -1, null, null, -1, null, -1, true, false, false, true, false);
		assertEquals(1, deudas.size());
		assertEquals("Ana", deudas.get(0, 4));
		assertEquals(1190, deudas.getTotalLong("Saldo"));
		assertEquals(0, informes.listInvoices(admin, 0, -1, null, -1, -1).size()); // las facturas-de-compra recibidas de clientes: ninguna

		// Type 1002 for Beto on March 20 is the quotation the next two calls count: one in March,
		// none when filtering on client 1 (Ana).
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(8, 1002, 1, 20260320, 2, 100, 19, 119)");
		assertEquals(1, informes.listQuotations(admin, 0, -1, -1, new reutil.Periodo(3, 2026), -1, -1, false, -1, -1, true).size());
		assertEquals(0, informes.listQuotations(admin, 0, -1, 1, null, -1, -1, false, -1, -1, true).size()); // Ana no tiene cotizaciones

		// Guide 40 is tied to document 1 through DocumentoRelacionado, so its Facturas cell reads
		// invoice number 101.
		Informe guias = informes.listDispatchGuides(admin, 0, -1, null, -1, true, false, false, false, -1L, -1, -1, -1, false, true, false, false);
		assertEquals("101", guias.get(0, guias.getNCol("Facturas"))); // la guía 40 va en la factura 101
		assertEquals(1, informes.listDispatchGuides(admin, 0, -1, null, -1, true, false, true, -1L, -1, -1, -1).size()); // por facturar: la 41
	}

	// Los listados dan el número donde la ventana lo lee al elegir una fila (columna 2 y extras "tipo"/"idDoc" de las notas de crédito).
	@Test
	void listadoDaLaClaveQueLeeLaVentana() throws Exception {
		// The single row is credit note number 5, stored as document 4 of type 61.
		Informe nc = informes.buildCreditNoteReport(admin, 0, -1, -1, null, false);
		assertEquals(5, nc.getInt(0, 2));
		assertEquals(61, (int) nc.getExtraInt(0, "tipo"));
		assertEquals(4, (int) nc.getExtraInt(0, "idDoc"));
	}

	@Test
	void cuentaCorrienteYDeudaPorCliente() throws Exception {
		// Ana's statement by date: FE 99 for 595, then payment 1 of 595 that brings the balance in
		// column 6 to 0, then FE 101 that leaves it at 1,190.
		Informe cuenta = informes.clientAccountStatement(admin, 0, 1, null, -1, false, false, true, -1, -1, -1, false);
		assertEquals(3, cuenta.size()); // FE 99, su pago y FE 101
		assertEquals("PAGO 1", cuenta.get(1, 0));
		assertEquals(0, cuenta.getLong(1, 6));
		assertEquals(1190, cuenta.getLong(2, 6));
		assertEquals(1190, cuenta.getTotalLong("Saldo"));

		// Only FE 101 has an open balance, so only Ana appears, owing 1,190.
		Informe deuda = informes.getDebtsByClient(admin, 0, -1, null, null, -1, -1, -1, false);
		assertEquals(1, deuda.size());
		assertEquals("Ana", deuda.get(0, 1));
		assertEquals(1190, deuda.getLong(0, 6)); // el total de la FE 101, que venció el 5 de abril
		assertEquals(101L, informes.getClientDebt(admin, 1, true, true, -1).get(0, 1));
		assertEquals(1190L, informes.getDeudaMandante(admin, 1).getTotal(0)); // el primer total: la deuda
		// Documents still to pay for client 1: FE 101 first, its number as an int in column 3 and
		// its document type 33 as the Tipo extra.
		Informe porPagar = informes.listarDocumentos(admin, 0, 1, null, null, null, -1, true, false, false, false, -1, true, false, false, false, false);
		assertEquals(101, porPagar.get(0, 3)); // el número, entero, en la columna 3
		assertEquals(33, porPagar.getExtra(0, "Tipo"));
		// Debit IVA counts the three invoices of period 1 by accounting period, not by date, minus
		// the credit note: 190 + 380 + 95 - 19 = 646; credit IVA is the 570 of purchase 7.
		Informe iva = informes.totalesVentasComprasIva(admin, -1, new reutil.Mes(3, 2026), new reutil.Mes(3, 2026), false);
		assertEquals(190 + 380 + 95 - 19, iva.getLong(0, 2)); // IVA débito del período contable de marzo (con la FE 99 del 28 de febrero), menos la nota de crédito
		assertEquals(570, iva.getLong(0, 4)); // IVA crédito de la compra
		// Un mes sin marcar llega nulo: ese extremo queda abierto.
		assertEquals(1, informes.totalesVentasComprasIva(admin, -1, new reutil.Mes(2, 2026), null, false).size()); // marzo
		// Only FE 101 and FE 102 are dated March; FE 99 is dated February.
		assertEquals(2, informes.getCollectionTotalsBySaleMonth(admin, new reutil.Mes(3, 2026), null, false).getLong(0, 1)); // las dos facturas de marzo

		// Filtered by document number 102 only payment 2 is left, and its applied documents read
		// "102" in column 7.
		Informe cobros = informes.listPayments(admin, 0, -1, -1, null, -1, -1, -1, -1, "", 102, false, false, false, false, true, null, null, null, null);
		assertEquals(1, cobros.size());
		assertEquals("102", cobros.get(0, 7)); // documentos imputados
		// A cheque payment from Ana, number 777, dated for April 20; filtering by medium CH
		// returns it alone, with the cheque number in column 5.
		sql("INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, FechaCheque, NumeroCheque, Monto) VALUES(4, 3, 20260320, 1, 'CH', 20260420, '777', 300)");
		Informe cheques = informes.getChecks(admin, 0, -1, -1, null, null, 1, 0, "CH", null, null, -1, false);
		assertEquals(1, cheques.size());
		assertEquals("777", cheques.get(0, 5));
		// Two Arriendo expense payments of 800, dated March 5 and April 5: March lands in column 3
		// and the year's 800 + 800 = 1,600 in column 13.
		sql("INSERT INTO TipoGasto(Id, Nombre) VALUES(1, 'Arriendo')",
			"INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, Gasto, IdTipoGasto, Monto) VALUES(5, 4, 20260305, 2, 1, 1, 800)",
			"INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, Gasto, IdTipoGasto, Monto) VALUES(6, 5, 20260405, 2, 1, 1, 800)");
		Informe gastos = informes.totalGastosPorTipoPorMes(admin, 0, 2026, -1, -1);
		assertEquals(800, gastos.getLong(0, 3)); // marzo
		assertEquals(1600, gastos.getLong(0, 13));
		// Account 3 gets a 5,000 deposit and the March expense moved onto it, so March shows two
		// movements and a balance of 5,000 - 800 = 4,200.
		sql("INSERT INTO Deposito(Id, Fecha, IdCuenta, Monto) VALUES(1, 20260301, 3, 5000)", "UPDATE Pago SET IdCuenta=3 WHERE Id=5");
		Informe cuenta3 = informes.getAccountMovements(admin, 0, 3, new reutil.Periodo(3, 2026), false, false);
		assertEquals(2, cuenta3.size()); // el depósito y el gasto de marzo
		assertEquals(4200, cuenta3.getTotalLong("Saldo"));

		// Payment 3 to Mayorista is voided by ADMIN; FechaNulo carries the time (10:15:00 on March
		// 3) as well as the date.
		sql("INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, Monto, Nulo, FechaNulo, UsuarioNulo) VALUES(3, 1, 20260302, 1, 500, 1, 20260303101500, 'ADMIN')");
		Informe anulados = informes.listDeletedPayments(admin, 0, -1, 1, null, -1, null, -1, false, false, false, false, true, new reutil.Periodo(3, 2026), "ADMIN");
		assertEquals(1, anulados.size());
		assertEquals(500, anulados.getTotalLong("Monto"));
		// Only Mayorista has a purchase in March; its Última Compra cell is a Fecha whose toInt
		// gives 20260301.
		Informe proveedores = informes.listSuppliers(admin, 0, new reutil.Periodo(3, 2026), "", true, true);
		assertEquals(1, proveedores.size()); // sólo el Mayorista compró en marzo
		assertEquals(20260301, ((reutil.Fecha) proveedores.get(0, proveedores.getNCol("Última Compra"))).toInt());
	}

	@Test
	void ventasPorClienteYPorCategoriaYMes() throws Exception {
		// Beto comes first with 2,000 less the 100 credit note = 1,900; Ana has 1,000 + 500 =
		// 1,500, and the Total column adds up to 3,400.
		Informe porCliente = informes.salesByClient(admin, 0, null, -1, -1, -1, -1, -1, 0);
		assertEquals(2, porCliente.size());
		assertEquals("Beto", porCliente.get(0, 2)); // 2.000 menos la nota de crédito de 100
		assertEquals(1900, porCliente.getLong(0, 3));
		assertEquals(1500, porCliente.getLong(1, 3)); // 1.000 de marzo y 500 de febrero
		assertEquals(3400, porCliente.getTotalLong("Total"));
		// Un período cuyas ventas suman 0 se lista sin porcentajes (antes: división por cero).
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total) VALUES(90, 33, 900, 20250115, 2, 0)");
		// January 2025 holds only document 90, whose total is 0; the report must still return its
		// one row when the base for the percentages is zero.
		assertEquals(1, informes.salesByCustomerType(admin, 0, new reutil.Periodo(1, 2025), 0).size());
		// Guide 40 is marked billed, so only guide 41 for Beto counts, with its net of 700.
		Informe despachos = informes.dispatchedTotalsByClient(admin, 0, null, -1, -1, -1, -1, -1, 0, true);
		assertEquals(1, despachos.size()); // la guía 41 de Beto, sin facturar
		assertEquals(700, despachos.getLong(0, 2));
		reutil.Periodo febrero = new reutil.Periodo(2, 2026);
		// The only February sale is FE 99 to Ana; Beto has none that month.
		Informe conVentas = informes.customerList(admin, 0, null, febrero, false, null, null, -1, -1, -1, -1, 2, -1, false);
		assertEquals(1, conVentas.size()); // sólo Ana compró en febrero
		assertEquals("Ana", conVentas.get(0, 1));
		assertEquals(1, informes.queryClients(admin, 0, null, false, febrero, -1, -1, -1, -1, -1).size()); // Beto no

		// Abarrotes comes first with FE 102's 2,000 in March; column 13 adds every row over the
		// year: 2,000 + 1,000 from Jugo in FE 101 = 3,000.
		Informe porCategoria = informes.salesByCategoryMonth(admin, 0, 2026, 0, -1, -1, 0);
		assertEquals("Abarrotes", porCategoria.get(0, 0));
		assertEquals(0, new java.math.BigDecimal(2000).compareTo(porCategoria.getBigDecimal(0, 3))); // marzo
		assertEquals(0, new java.math.BigDecimal(3000).compareTo(porCategoria.getTotalColumnaBD(13)));

		// Category 1 narrows the lines to FE 101's two Jugo at 500 each, total 1,000.
		Informe lineas = informes.getSalesDetails(admin, 3, -1, null, 1, -1, -1, "", true, -1, -1, false, false);
		assertEquals(1, lineas.size()); // la línea de Jugo (categoría Bebidas)
		assertEquals("Jugo", lineas.get(0, lineas.getNCol("Producto")));
		assertEquals(1000, lineas.getTotalColumna("Total"));
	}

	@Test
	void comprasYStock() throws Exception {
		// Purchase 7 from Mayorista, net 3,000, is in column 3.
		Informe porProveedor = informes.comprasPorProveedor(admin, 0, null, -1, -1, -1, 0);
		assertEquals("Mayorista", porProveedor.get(0, 2));
		assertEquals(3000, porProveedor.getLong(0, 3));
		// Supplier 1 and category 2 keep just the Arroz line of purchase 7: 5 at 200 = 1,000.
		Informe detalle = informes.getPurchaseDetails(admin, 0, 1, null, 2, -1, -1, "", true, 0, false, null, -1, -1, -1, -1, false, false, false);
		assertEquals(1, detalle.size()); // la línea de Arroz (categoría Abarrotes)
		assertEquals(1000, detalle.getTotalColumna("Total"));
		// Purchase 8 from Otro has a net of 500 and no lines, so its difference is 500; purchase
		// 7's lines add 2,000 + 1,000, which matches its net of 3,000. Filtered to March, purchase
		// 8 (January 15) drops out.
		sql("INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, Total) VALUES(9, 1, 33, 8, 20260115, 2, 500, 500)");
		Informe descuadre = informes.getUnreconciledTotals(admin, 0, -1, -1, null, null, -1, -1, 0);
		assertEquals(1, descuadre.size()); // la 8, sin líneas; la 7 cuadra con las suyas
		assertEquals(500, descuadre.getTotalLong("Diferencia"));
		assertEquals(0, informes.getUnreconciledTotals(admin, 0, -1, -1, null, new reutil.Periodo(3, 2026), -1, -1, 0).size());

		// Warehouse 1, ordered by code, with quantity in column 4: A1 received 5 and its sale of 4
		// came from warehouse 2, so 5; B1 received 10 and sold 2, so 8.
		Informe stock = informes.generateStock(admin, 1, 1, -1, -1, -1, "", false, false, false, false, false, -1, false, false, false, 0, false, 1,
				false, false, false, 3, 0, false, false, false, false);
		assertEquals("A1", stock.get(0, 0)); // por código
		assertEquals(5, stock.getLong(0, 4)); // la salida de A1 fue de la bodega 2
		assertEquals(8, stock.getLong(1, 4));
		// With warehouse -1 every warehouse counts, so A1 has 5 - 4 = 1.
		assertEquals(1, informes.generateStock(admin, 1, -1, -1, -1, -1, "", false, false, false, false, false, -1, false, false, false, 0, false, 1,
				false, false, false, 3, 0, false, false, false, false).getLong(0, 4));

		// A1 gets a fixed net price of 500; B1 gets a 50% margin over its average cost of 200,
		// which the report turns into 300.
		sql("MERGE INTO ListaPrecios(Id, Nombre) VALUES(1, 'General')",
			"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 2, "+facturacion.ent.PriceList.MODE_PRICE+", 500, 595)",
			"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, Margen) VALUES(1, 1, "+facturacion.ent.PriceList.MARGIN_MODE+", 50)", "UPDATE Producto SET CostoPromedio=200 WHERE Id=1");
		Informe lista = informes.buildReport(admin, 1, 1, -1, -1, -1, 1, true, "", 0, true, true, false, -1, -1, false, null);
		assertEquals(2, lista.size()); // por código: A1, B1
		assertEquals(0, new java.math.BigDecimal(500).compareTo((java.math.BigDecimal) lista.get(0, 4)));
		assertEquals(0, new java.math.BigDecimal(300).compareTo((java.math.BigDecimal) lista.get(1, 4))); // costo 200 más 50%
		assertEquals(8, lista.getLong(1, 5)); // stock de B1 en la bodega 1 (la vista 0, s/IVA, no trae Bruto)

		// Only B1 matches "B", with 10 in from purchase 7 in column 4 and 2 out through FE 101 in
		// column 5.
		Informe mov = informes.stockMovementByProduct(admin, 1, 0, -1, null, -1, -1, -1, "B", true, true, true, true, true, true, true, true);
		assertEquals(1, mov.size());
		assertEquals(10, mov.getLong(0, 4));
		assertEquals(2, mov.getLong(0, 5));
	}

	@Test
	void cumplimientoDeMetasPorMes() throws Exception {
		// Vera (employee 5) becomes the seller of FE 101 and FE 102, with goals of 4,000 for March
		// and 1,000 for April 2026.
		sql("INSERT INTO Empleado(Id, Nombre) VALUES(5, 'Vera')", "UPDATE Documento SET IdVendedor=5 WHERE Id IN (1, 2)",
			"INSERT INTO MetaVenta(Anio, Mes, IdVendedor, Monto) VALUES(2026, 3, 5, 4000)", "INSERT INTO MetaVenta(Anio, Mes, IdVendedor, Monto) VALUES(2026, 4, 5, 1000)");
		reutil.Mes marzo = new reutil.Mes(3, 2026);
		// March alone: net sales of 1,000 + 2,000 = 3,000 in column 4 and compliance of 3,000 /
		// 4,000 = 75% in column 5; with no months and seller 5, the two goals add up to 5,000.
		Informe metas = informes.getGoalCompliance(admin, 0, marzo, marzo, -1, false);
		assertEquals(1, metas.size());
		assertEquals(3000, metas.getLong(0, 4)); // las facturas 101 y 102 de Vera, netas
		assertEquals(0, new java.math.BigDecimal(75).compareTo((java.math.BigDecimal) metas.get(0, 5)));
		assertEquals(5000, informes.getGoalCompliance(admin, 0, null, null, 5, false).getTotalLong("Meta"));
		// The March goals carry the seller's Id 5 in the id extra.
		assertEquals(5, informes.getSalesGoals(admin, 0, marzo).getExtraInt(0, "id"));
	}

}
