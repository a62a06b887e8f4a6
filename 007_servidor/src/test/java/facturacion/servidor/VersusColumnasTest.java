/*
 * Checks that reports put the numbers, keys and relation data at the columns and extras the client
 * dialogs read, and that handing those values back to DataAccess_ or CatalogService_ finds or
 * changes the intended rows. One embedded database is built and seeded once for the whole class in
 * prender, and every test runs as its admin user. Rows, relations and updates that one test makes
 * stay in the database for the others, so an assertion on row 0 depends on what the database holds
 * at that moment.
 */
package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DetailKey;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Las ventanas de relaciones entre líneas leen los informes por posición: el documento en la columna 2 con el extra tipoDoc y su línea en
// la 4, lo vendido a la fuerza, el estado y el documento relacionado con el extra tipoDocRel, su línea y cantidad; con eso lo vuelven a
// buscar en DataAccess_.
class VersusColumnasTest {

	/**
	 * Company identifier handed to Prueba when the test database is built.
	 */
	static final String RUT = "44.444.444-4";
	/**
	 * Static, so JUnit creates a single directory that every test in the class shares.
	 */
	@TempDir static Path carpeta;
	static ReportService_ rs = new ReportService_();
	static DataAccess_ da = new DataAccess_();
	/**
	 * Set in prender; every query and write below runs as this user.
	 */
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		admin = new Prueba(carpeta, RUT).admin;
		// Both prefixes are left open, and each array entry completes one of them with its values
		// and the closing parenthesis.
		String doc = "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdCliente, IdProveedor) VALUES(";
		String linea = "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(";
		for (String c : new String[] {"MERGE INTO Cliente(Id, Nombre) VALUES(1, 'Ana')", "INSERT INTO Proveedor(Id, Nombre) VALUES(1, 'Mayorista')",
			"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(1, 'B1', 'Jugo')",
			doc + "1, 0, 52, 500, 20260304, 1, 0)", linea + "1, 1, 1, 3, 100, 300)",
			doc + "2, 0, 33, 600, 20260305, 1, 0)", linea + "2, 1, 1, 3, 100, 300)", linea + "2, 2, 1, 2, 100, 200)",
			doc + "3, 0, 1001, 700, 20260306, 1, 0)", linea + "3, 1, 1, 5, 100, 500)",
			doc + "4, 1, 801, 800, 20260307, 0, 1)", linea + "4, 1, 1, 5, 90, 450)",
			doc + "5, 0, 1003, 900, 20260308, 1, 0)", linea + "5, 1, 1, 2, 100, 200)", doc + "6, 1, 33, 77, 20260309, 0, 1)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Nula) VALUES(7, 33, 601, 20260310, 1, 1)",
			"INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(1, 1, 20260301, 20260331)", doc + "8, 0, 39, 300, 20260312, 1, 0)",
			"INSERT INTO GuiaInterna(Numero, Fecha, IdCliente) VALUES(5, 20260311, 1)"}) SCon.ejecutarAparte(admin, c);
	}

	/**
	 * Returns the first row whose column 2 equals numero, so if two rows share a number, the first
	 * one wins. fail throws AssertionFailedError, so its generic return value is never used and
	 * only makes the method compile as returning int.
	 */
	static int fila(Informe inf, long numero) {
		for (int i = 0; i < inf.size(); i++) if (inf.getLong(i, 2) == numero) return i;
		return fail("sin el N° " + numero);
	}

	// DispatchVersusBillingDialog: sin filtro de producto (19 columnas) y con él (17, dos menos antes de lo forzado).
	@Test
	void guiaVersusFactura() throws Exception {
		da.addRelation(admin, new DetailKey(500, 52, 1), new DetailKey(600, 33, 1), new BigDecimal(2));
		// The seventh argument (-1) means no product filter, which gives the 19-column layout.
		Informe inf = rs.queryDispatchDetails(admin, 0, -1, null, -1, -1, -1, "", false, -1, 0, false, -1, -1, -1, true);
		assertEquals(19, inf.getNCols());
		int r = fila(inf, 500);
		// Rebuilds the line's key from the row: the number from column 2, the type from the
		// tipoDoc extra and the line from column 4.
		DetailKey guia = new DetailKey(inf.getLong(r, 2), inf.getExtraInt(r, "tipoDoc"), inf.getInt(r, 4));
		// Column 16 is the related document number, which the relation just added fills.
		assertTrue(inf.getBoolean(r, 16));
		assertFalse(("" + inf.get(r, 15)).startsWith("Vendi"));
		// Raises the related quantity read from column 18 by one (2 + 1 = 3), which is the value
		// checked later in column 16 of the filtered layout.
		da.updateRelationQuantity(admin, guia, new DetailKey(inf.getLong(r, 16), inf.getExtraInt(r, "tipoDocRel"), inf.getInt(r, 17)),
			inf.getBigDecimal(r, 18).add(BigDecimal.ONE));
		// Forces the sold quantity to the value the report shows in column 14, so the sold state
		// changes without touching the quantity itself.
		da.forceSoldQuantity(admin, guia, inf.getBigDecimal(r, 14));
		// Filtering on product 1 removes two columns before the forced one, so columns 14, 15 and
		// 18 move to 12, 13 and 16.
		inf = rs.queryDispatchDetails(admin, 0, -1, null, -1, -1, 1, "", false, -1, 0, false, -1, -1, -1, true);
		assertEquals(17, inf.getNCols());
		r = fila(inf, 500);
		assertTrue(inf.getBoolean(r, 12));
		assertTrue(("" + inf.get(r, 13)).startsWith("Vendi"));
		assertEquals(3, inf.getBigDecimal(r, 16).intValue());
		// With the twelfth argument true, the query now returns no rows: the only line of type 52
		// has just been forced as sold.
		assertEquals(0, rs.queryDispatchDetails(admin, 0, -1, null, -1, -1, -1, "", false, -1, 0, true, -1, -1, -1, true).size());
	}

	// NotaVentaVersusVentaDialog (entrega en 19, observación en 21), SaleDetailPurchaseReportDialog (orden de compra en 15, proveedor en 16,
	// línea en 17) y OrderDetailSalesDialog (venta en 15, línea en 16).
	@Test
	void notaYOrdenDeTrabajoVersusSusRelacionados() throws Exception {
		da.addRelation(admin, new DetailKey(700, 1001, 1), new DetailKey(800, 801, 1), new BigDecimal(5));
		da.addRelation(admin, new DetailKey(900, 1003, 1), new DetailKey(600, 33, 2), new BigDecimal(2));
		Informe inf = rs.getDetailsReport(admin, 0, -1, null, -1, -1, -1, "", false, -1, 0, false, -1, -1, true);
		assertEquals(22, inf.getNCols());
		int r = fila(inf, 700);
		// Column 19 holds the delivery value; no statement here sets it for number 700.
		assertEquals("Inmediata", inf.get(r, 19));
		// The key is again read from the row, so this also proves that column 2, the tipoDoc extra
		// and column 4 identify the line.
		da.updateObservation(admin, inf.getLong(r, 2), inf.getExtraInt(r, "tipoDoc"), inf.getInt(r, 4), "urgente");
		inf = rs.getDetailsReport(admin, 0, -1, null, -1, -1, -1, "", false, -1, 0, false, -1, -1, true);
		// The report is queried again because the Informe read earlier is not refreshed by the
		// update.
		assertEquals("urgente", inf.get(fila(inf, 700), 21));
		inf = rs.saleDetailsVersusPurchases(admin, 0, -1, null, -1, -1, -1, "", false, -1, -1, 0, false);
		assertEquals(19, inf.getNCols());
		r = fila(inf, 700);
		assertEquals("Mayorista", inf.get(r, 16));
		assertTrue(inf.getBoolean(r, 15));
		// The related line's key comes from column 15 (number), the tipoDocRel extra and column 17
		// (line). Mixing it up with the sale line would delete nothing or the wrong relation.
		da.deleteRelation(admin, inf.getLong(r, 2), inf.getExtraInt(r, "tipoDoc"), inf.getInt(r, 4), inf.getLong(r, 15), inf.getExtraInt(r, "tipoDocRel"), inf.getInt(r, 17));
		inf = rs.getOrderDetailSalesReport(admin, 0, -1, null, -1, -1, -1, "", false, -1, 0, false, -1, true);
		assertEquals(19, inf.getNCols());
		r = fila(inf, 900);
		// Column 17 shows the 2 units that were related to number 900.
		assertEquals(2, inf.getBigDecimal(r, 17).intValue());
		// In this report the related line is in column 16, not 17 as in the previous one.
		da.deleteRelation(admin, inf.getLong(r, 2), inf.getExtraInt(r, "tipoDoc"), inf.getInt(r, 4), inf.getLong(r, 15), inf.getExtraInt(r, "tipoDocRel"), inf.getInt(r, 16));
		// Reads row 0, so this holds only while number 900's line is the first row of the report;
		// after the delete its related-number column reads false.
		assertFalse(rs.getOrderDetailSalesReport(admin, 0, -1, null, -1, -1, -1, "", false, -1, 0, false, -1, true).getBoolean(0, 15));
	}

	// Los listados de documentos dan el número donde la ventana lo lee y el tipo (y cliente o proveedor) en sus extras: InvoiceListDialog7,
	// GuiaDespachoListDialog, NullDocumentsDialog, InvoiceListDialog2, LibroVentasDialog, LibroBoletasDialog, DebtBoletaListDialog,
	// DespatchGuideBookDialog, DetalleVentasDialog, SalesListingDialog, PaymentDetailDialog, ReceivedCheckListDialog, GuidesDetailReportDialog e InternalGuideListDialog.
	@Test
	void listadosDeDocumentos() throws Exception {
		Informe inf = rs.getInvoiceListing(admin, 0, -1, null, null, null, -1, null, false, false, false, true, -1, -1, false, false);
		// This listing puts the number in column 3, not 2.
		assertEquals(600, inf.getInt(0, 3));
		// assertEquals(Object, Object) compares the boxed values, so this also requires the extra
		// to be an Integer; a Long 33 would not be equal.
		assertEquals(33, inf.getExtra(0, "Tipo"));
		assertEquals(1, inf.getExtraInt(0, "idCliente"));
		inf = rs.listDispatchGuides(admin, 0, -1, null, -1, false, false, false, false, -1L, -1, -1, -1, false, true, false, false);
		// The cast to Integer also checks the column's type: a Long in that cell would throw
		// ClassCastException.
		assertEquals(500, (Integer) inf.get(0, 2));
		assertEquals(52, inf.getExtra(0, "Tipo"));
		inf = rs.buildNullReport(admin, 0, null, -1, -1, false);
		// 601 is document 7, the only row seeded with Nula set to 1.
		assertEquals(601, (Integer) inf.get(0, 2));
		assertEquals(33, inf.getExtra(0, "tipo"));
		inf = rs.listPurchaseInvoices(admin, 0, -1, null, null, false, false, false, false);
		// Here the number is carried only as an extra, read as a long.
		assertEquals(77L, inf.getExtraLong(0, "numero"));
		assertEquals(1, inf.getExtra(0, "idProveedor"));
		// The fifth argument 1 selects Libro 1, whose range covers the seeded documents. Both
		// reports must give a single row whose idDoc extra is the id that getSaleDocument finds
		// for that row's number and type.
		for (Informe libro : new Informe[] {rs.getLibroDocuments(admin, 0, -1, null, 1, -1, false), rs.queryDocuments(admin, 0, -1, null, 1, -1)}) {
			assertEquals(1, libro.size());
			assertEquals(libro.getExtraInt(0, "idDoc"), da.getSaleDocument(admin, libro.getLong(0, 2), libro.getExtraInt(0, "tipo")).id);
		}
		inf = rs.listReceiptsWithPayments(admin, 0, -1, null, -1, false);
		assertEquals(300, (Integer) inf.get(0, 3));
		assertEquals(39, inf.getExtra(0, "Tipo"));
		// In this report the number is in column 3 and is read as a long.
		assertEquals(500, rs.queryGuides(admin, 0, -1, null, 1, -1, false).getLong(0, 3));
		inf = rs.consultarDetalleVentas(admin, 0, -1, -1, null, -1, -1, -1, null, false, -1);
		// Number 600 has two lines; fila picks the first, and both lines carry type 33 and product
		// 1.
		assertEquals(33, inf.getExtra(fila(inf, 600), "tipoDoc"));
		assertEquals(1, inf.getExtra(fila(inf, 600), "IdProducto"));
		inf = rs.listarDocumentos(admin, 0, -1, null, -1, -1, -1, false);
		assertEquals(33, inf.getExtra(fila(inf, 600), "tipo"));
		assertEquals(1, inf.getExtra(fila(inf, 600), "idCliente"));
		// Payment 9 is made by supplier 1 and is applied in full (50) to document 6, the purchase
		// with number 77.
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, Monto) VALUES(9, 1, 20260310, 1, 50)");
		SCon.ejecutarAparte(admin, "INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(9, 6, 50)");
		inf = rs.queryPaymentDetails(admin, 0, 1, null, -1, false, false);
		assertEquals(9, inf.getInt(0, 0));
		assertEquals(50, inf.getBigDecimal(0, 9).intValue());
		// The idDoc extra is passed straight to getCreditNote, which must open document 6.
		assertEquals(77, da.getCreditNote(admin, inf.getExtra(0, "idDoc")).number);
		// Payment 10 is made by client 1 with medium 'CH' and is the row that queryChecks returns
		// first.
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(10, 7, 20260311, 1, 'CH', 20)");
		inf = rs.queryChecks(admin, 0, -1, -1, null, null, -1, 0, null, null, null, -1, false);
		assertEquals(20, new CatalogService_().getPayment(admin, inf.getInt(0, 0)).amount.intValue());
		inf = rs.guideDetails(admin, 0, -1, null, -1, -1, -1, "", 0, true);
		assertEquals(500, inf.getInt(0, 2));
		assertEquals(52, inf.getExtraInt(0, "tipoDoc"));
		inf = rs.listarGuiasInternas(admin, 0, -1, null, -1, null, -1, null, true);
		// Column 1 is the internal-guide number (5), and the guide found by it carries client 1.
		assertEquals(1, new CatalogService_().findInternalGuide(admin, inf.getInt(0, 1)).clientId);
	}

	// Los totales y listados que abren la ficha elegida por el id de una extra: ClientTotalsDialog, DriverTotalsDialog,
	// MonthlySellerTotalsDialog, CostCenterTotalsDialog, ConsumoMaterialesDialog2, ListadoVehiculosDialog, ListadoClientesDialog,
	// CustomerMarginsDialog, ProductMonthlySalesDialog, SalesByMonthClientDialog, ProductProfitDialog, RankingClientesDialog,
	// SupplierListDialog2, SupplierAccountStatementDialog, CategoryPurchasesDialog, SalesDetailReportDialog, SellerDialog, PriceListViewDialog (producto, su tipo y si está en oferta) y BookListDialog (que abre el libro de ventas o de compras según su extra tipo).
	@Test
	void extrasConElIdDeLaFicha() throws Exception {
		// Adds employee 3 as the driver of document 1 and the seller of document 2, puts document
		// 2 and a new document 9 (type 1020, 4 units of product 1 at price 0) in cost center 4,
		// and gives client 1 vehicle 6.
		for (String c : new String[] {"INSERT INTO Empleado(Id, Nombre) VALUES(3, 'Chofer')", "INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(4, 'C4', 'Obra')",
				"UPDATE Documento SET IdChofer=3, Neto=300, Total=357 WHERE Id=1", "UPDATE Documento SET IdVendedor=3, IdCentroCosto=4 WHERE Id=2",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCentroCosto) VALUES(9, 1020, 1, 20260313, 4)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(9, 1, 1, 4, 0, 0)",
				"INSERT INTO Vehiculo(Id, Patente, IdCliente) VALUES(6, 'AB12', 1)"}) SCon.ejecutarAparte(admin, c);
		assertEquals(1, rs.dispatchedTotalsByClient(admin, 0, null, -1, -1, -1, -1, -1, 0, false).getExtra(0, "IdCliente"));
		assertEquals(3, rs.dispatchedTotalsByDriver(admin, 0, null, -1, -1, -1, -1, -1, 0, false).getExtra(0, "IdEmpleado"));
		// The same month as the start and the end limits the report to the month of the seeded
		// documents.
		assertEquals(3, rs.monthlySellerTotals(admin, 0, new reutil.Mes(3, 2026), new reutil.Mes(3, 2026), 3).getExtraInt(0, "idVendedor"));
		// An expense payment (Gasto 1) of 5000 charged to cost center 4.
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, Gasto, IdCentroCosto, Monto) VALUES(20, 20, 20260313, 1, 4, 5000)");
		Informe cc = rs.costCenterTotals(admin, 0, null, -1, -1, -1); // los gastos, no los documentos del centro
		assertEquals(1, cc.size());
		assertEquals(4, cc.getExtraInt(0, "idCentroCosto"));
		assertEquals(5000, cc.getLong(0, 1));
		// The third argument 4 is the cost center, which finds product 1 through document 9's
		// line.
		assertEquals(1, rs.getMaterialConsumption(admin, 0, 4, -1, -1, null, false).getExtra(0, "IdProducto"));
		assertEquals(6, rs.listVehicles(admin, 0, null, -1, -1, -1, null).getExtra(0, "id"));
		assertEquals(1, rs.listClients(admin, 0, null, null, -1, -1, 2, 2, false, false, false).getExtra(0, "idCliente"));
		assertEquals(1, rs.customerMargins(admin, 0, -1, -1, null, -1, -1, false).getExtra(0, "IdCliente"));
		assertEquals(1, rs.quantitiesSoldByMonth(admin, 0, 2026, -1, -1, null).getExtra(0, "IdProducto"));
		assertEquals(1, rs.quantitiesByMonthByClient(admin, 0, 2026, -1, -1, -1, null, 0).getExtraInt(0, "idCliente"));
		assertEquals(1, rs.buildProductReport(admin, 0, -1, null, -1, -1, -1, -1, false, false, 0, false).getExtra(0, "IdProducto"));
		assertEquals(1, rs.clientRankingByCategory(admin, 0, -1, null, 0, 0).getExtra(0, "idCliente"));
		assertEquals(1, rs.listSuppliers(admin, 0, null, null, 2, false, false, false).getExtra(0, "idProveedor"));
		assertEquals(1, rs.supplierAccountStatement(admin, 0, -1, null, false, false).getExtra(0, "IdProveedor"));
		// Puts product 1 in category 5 and gives purchase document 6 (number 77) a line with that
		// product.
		for (String c : new String[] {"INSERT INTO Categoria(Id, Nombre) VALUES(5, 'Jugos')", "UPDATE Producto SET IdCategoria=5 WHERE Id=1",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(6, 1, 1, 1, 90, 90)"}) SCon.ejecutarAparte(admin, c);
		assertEquals(5, rs.buildReport(admin, 0, -1, -1, null, 0).getExtra(0, "IdCategoria"));
		Informe ventas = rs.getSalesDetails(admin, 0, -1, null, -1, -1, -1, null, false, -1, -1, false, false);
		assertEquals(1, ventas.getExtra(0, "IdProducto"));
		assertEquals(0, ventas.getExtra(0, "tipoProducto"));
		SCon.ejecutarAparte(admin, "INSERT INTO Vendedor(IdEmpleado) VALUES(3)");
		// Gives document 2 (number 600) the current day as Fecha's int, so the seller detail read
		// next lists it while the other documents keep their fixed dates.
		SCon.ejecutarAparte(admin, "UPDATE Documento SET Fecha=" + new reutil.Fecha().toInt() + " WHERE Id=2");
		Informe delVendedor = da.getSellerDetail(admin, 3).documents;
		assertEquals(600, (Integer) delVendedor.get(0, 2));
		assertEquals(33, delVendedor.getExtra(0, "Tipo"));
		assertEquals(1, delVendedor.getExtra(0, "IdCliente"));
		SCon.ejecutarAparte(admin, "INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, Oferta) VALUES(2, 1, 0, 100, 1)");
		// The second argument 2 is the price list that has just received product 1 as an offer
		// (Oferta 1).
		Informe precios = rs.getPriceListReport(admin, 0, 2, -1, -1, -1, -1, true, null, 0, true, true, false, 0, 0, false, null);
		assertEquals(1, precios.getExtra(0, "idProducto"));
		assertEquals(0, precios.getExtra(0, "tipo"));
		assertEquals(1, precios.getExtraInt(0, "enOferta"));
		Informe libros = rs.listBooks(admin, 0, false, 2026, false, true);
		assertEquals("V", libros.getExtra(0, "tipo"));
		// The id extra of the first book opens the sales book with id 1, the Libro row seeded in
		// prender.
		assertEquals(1, da.getSalesBook(admin, libros.getExtraInt(0, "id")).id);
	}
}
