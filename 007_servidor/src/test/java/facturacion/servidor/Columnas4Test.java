/*
 * Seeds one database, built by Prueba in the temporary folder and reached through its admin user,
 * with two suppliers, a client, a product, an employee and documents of several types. Each test
 * then calls a report and checks its column count and, at the position or extra key its window
 * reads, the value that leads back to the seeded row. Most lookups go through
 * DataAccess_.getInvoice or a similar call, so a wrong column or key shows up as a wrong id.
 * Seeding runs once, and every test reuses the same static services and admin. Rows written by one
 * test, such as the accounting period set in documentosRecibidos, stay for the others.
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

// Las columnas que leen las ventanas por posición y por nombre de extra llevan lo que ellas usan (H2 en carpeta temporal, puertos libres).
class Columnas4Test {

	static final String RUT = "44.444.444-4";
	@TempDir static Path carpeta;
	static ReportService_ informes = new ReportService_();
	static DataAccess_ datos = new DataAccess_();
	/**
	 * Set once in prender; every report and lookup below runs as this user.
	 */
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		admin = new Prueba(carpeta, RUT).admin;
		// Ids are fixed so the assertions can name them: 5, 6, 9 and 13 are purchases from
		// supplier 1 or 2, while 7, 8, 10, 11 and 12 belong to client 1. Documents 5, 7 and 12
		// each carry one detail line of product 1, and document 5 also has the only stock movement
		// with a cost.
		for (String c : new String[] {"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1, 'Mayorista', '9-9')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2, 'Otro', '8-8')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total) VALUES(5, 1, 33, 7, 20260301, 1, 3000, 570, 3570)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total) VALUES(6, 1, 30, 8, 20260302, 2, 1000, 190, 1190)",
				"MERGE INTO Cliente(Id, Nombre, Rut) VALUES(1, 'Ana', '1-9')", "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(1, 'B1', 'Jugo')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdVendedor, Neto, IVA, Total) VALUES(7, 33, 101, 20260305, 1, 3, 1000, 190, 1190)",
				"INSERT INTO Empleado(Id, Nombre, Rut, Email) VALUES(3, 'Vera', '3-3', 'vera@x.cl')",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(7, 1, 1, 2, 500, 1000)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(5, 1, 1, 10, 300, 3000)",
				"INSERT INTO MovimientoStock(Fecha, IdDocumento, IdProducto, IdBodega, Cantidad, Costo) VALUES(20260301, 5, 1, 1, 10, 300)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total) VALUES(8, 55, 21, 20260306, 1, 119)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total) VALUES(9, 1, 61, 31, 20260307, 2, 238)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total) VALUES(10, 1002, 41, 20260308, 1, 500)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Factorizada) VALUES(11, 33, 102, 20260309, 1, 2380, 1)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdVendedor, Total) VALUES(12, 1001, 51, 20260310, 1, 3, 700)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(12, 1, 1, 1, 700, 700)", // pendiente: una línea por despachar
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total) VALUES(13, 1, 1016, 61, 20260311, 1, 100)",
				"INSERT INTO ContactoCliente(Id, Nombre, IdCliente, Cargo, Notas) VALUES(1, 'Eva', 1, 'Gerente', 'llamar en la tarde')"})
			SCon.ejecutarAparte(admin, c);
	}

	// FacturasListadoDialog e InvoiceListDialog: correlativo en la columna 0, 11 columnas (13 con centro de costo), y el documento por sus extras.
	@Test
	void documentosRecibidos() throws Exception {
		Informe inf = informes.listReceivedDocuments(admin, 0, -1, null, -1, -1, -1, false, null, -1);
		// With the eighth argument false the table has 11 columns; true adds two, giving 13.
		assertEquals(11, inf.getModeloTabla().getColumnCount());
		assertEquals(13, informes.listReceivedDocuments(admin, 0, -1, null, -1, -1, -1, true, null, -1).getModeloTabla().getColumnCount());
		// Row 1 is document 5: correlative 2 in column 0, tipo 33. getInvoice with its number,
		// Tipo and IdProveedor extras returns id 5, the same lookup the window does.
		assertEquals(2, inf.getInt(1, 0));
		assertEquals(33, inf.getExtraInt(1, "tipo"));
		facturacion.ent.Invoice f = datos.getInvoice(admin, inf.getExtraLong(1, "numero"), inf.getExtraInt(1, "Tipo"), inf.getExtraInt(1, "IdProveedor"));
		assertEquals(5, f.id);
		assertEquals(5, inf.getExtraInt(1, "idDoc"));
		// De un período contable, el correlativo es el lugar en él; los corridos atrás quedan en su lugar nuevo (ordenado por correlativo, índice 2).
		SCon.ejecutarAparte(admin, "INSERT INTO PeriodoContable(Id, Anio, Mes) VALUES(3, 2026, 3)", "UPDATE Documento SET IdPeriodoContable=3 WHERE Id IN (5, 6, 9)");
		// Period 3 now holds documents 5, 6 and 9. After the shift, the listing filtered to period
		// 3 starts with document 6 at correlative 1, and the next row has 2.
		new CatalogService_().shiftCorrelativesBack(admin, 3, new int[] {2}, 1);
		Informe periodo = informes.listReceivedDocuments(admin, 2, -1, null, 3, -1, -1, false, null, -1);
		assertEquals(6, (int) periodo.getExtraInt(0, "idDoc"));
		assertEquals(1, periodo.getInt(0, 0));
		assertEquals(2, periodo.getInt(1, 0));
	}

	// ProductDetailDialog abre ventas y compras por el número de la columna 2 y los extras tipoDoc / idProveedor, y los cambios de costo por nVale / tipoVale;
	// SalesDetailReport2 abre el producto por los extras IdProducto / tipoProducto.
	@Test
	void fichaDelProductoYDetalleDeVentas() throws Exception {
		// Filtered to product 1, the first sale line is document 7. getInvoice resolves its number
		// 101 from column 2 with the tipoDoc extra.
		Informe v = informes.salesDetails(admin, 0, -1, -1, null, -1, -1, 1, -1, null, false, -1, 0, false, null, false);
		assertEquals(10, v.getModeloTabla().getColumnCount());
		assertEquals(7, datos.getInvoice(admin, v.getLong(0, 2), (Integer) v.getExtra(0, "tipoDoc")).id);
		// Purchase lines of product 1 come from document 5, found again by number, tipoDoc and
		// idProveedor.
		Informe c = informes.purchaseDetails(admin, 0, -1, null, -1, -1, 1, null, false, 0, false, null, -1, -1, -1, -1, false, false, false);
		assertEquals(10, c.getModeloTabla().getColumnCount());
		assertEquals(5, datos.getInvoice(admin, c.getLong(0, 2), (Integer) c.getExtra(0, "tipoDoc"), (Integer) c.getExtra(0, "idProveedor")).id);
		Informe k = informes.costChanges(admin, 0, null, -1, -1, 1, null, false);
		// The cost change comes from the stock entry of document 5, so nVale is its number 7 and
		// tipoVale its type 33.
		assertEquals(7, k.getExtraInt(0, "nVale"));
		assertEquals(33, k.getExtraInt(0, "tipoVale"));
		Informe r = informes.getSalesDetailReport(admin, 0, -1, null, -1, -1, 1, null, true, -1, 0, false, false);
		assertEquals(1, r.getExtra(0, "IdProducto"));
		// The product was seeded without a type, and the report gives 0 for it.
		assertEquals(0, r.getExtra(0, "tipoProducto"));
		Informe p = informes.getItemSales(admin, 0, -1, -1, null, -1, -1, -1, null, -1, -1, -1);
		assertEquals(1, p.getExtra(0, "IdProducto"));
		assertEquals(0, p.getExtra(0, "tipo"));
	}

	// Listados de documentos: el número donde la ventana lo lee (DebitNoteListDialog2 y CreditNoteListDialog2 columna 2, QuotationListDialog columna 2,
	// FactoredInvoiceListDialog columna 3) y los extras de tipo y proveedor (PurchaseDocumentsDialog), con el ancho de columnas de cada ventana.
	@Test
	void listadosDeDocumentos() throws Exception {
		Informe nd = informes.listDebitNotes(admin, 0, -1, null, null, -1, -1, -1);
		assertEquals(10, nd.getModeloTabla().getColumnCount());
		// Document 8, type 55, is expected here, with its number 21 in column 2.
		assertEquals(8, datos.getInvoice(admin, nd.getInt(0, 2), nd.getExtraInt(0, "tipo")).id);
		Informe nc = informes.listCreditNotes(admin, 0, -1, null, null, -1, -1);
		assertEquals(10, nc.getModeloTabla().getColumnCount());
		// The credit note found is purchase document 9 of supplier 2, type 61, number 31.
		assertEquals(9, datos.getCreditNote(admin, (Integer) nc.get(0, 2), (Integer) nc.getExtra(0, "Tipo"), (Integer) nc.getExtra(0, "IdProveedor")).id);
		Informe dp = informes.listPurchaseDocuments(admin, 0, 1, null, null, null, true, false, false, false, false);
		assertEquals(5, datos.getInvoice(admin, dp.getExtraLong(0, "numero"), (Integer) dp.getExtra(0, "Tipo"), (Integer) dp.getExtra(0, "idProveedor")).id);
		Informe q = informes.listQuotations(admin, 0, -1, -1, null, -1, -1, false, -1, -1, true);
		// Column 2 holds an Integer, widened to long for getDocument, which gets the type 1002
		// directly.
		assertEquals(10, datos.getDocument(admin, (long) (Integer) q.get(0, 2), 1002).id);
		Informe fc = informes.listFactoredInvoices(admin, 0, -1, 0, null, null, null, false, false);
		assertEquals(8, fc.getModeloTabla().getColumnCount());
		// Document 11 is the one seeded with Factorizada set; its number 102 is read from column
		// 3.
		assertEquals(11, datos.getInvoice(admin, (Integer) fc.get(0, 3), (Integer) fc.getExtra(0, "Tipo")).id);
		Informe lv = informes.getDocumentosLibro(admin, 0, null, 0);
		// The book has 14 columns; its first row is sale document 7, with idDoc 7 and idCliente 1.
		assertEquals(14, lv.getModeloTabla().getColumnCount());
		assertEquals(7, datos.getInvoice(admin, lv.getLong(0, 2), lv.getExtraInt(0, "tipo")).id);
		assertEquals(7, lv.getExtraInt(0, "idDoc"));
		assertEquals(1, lv.getExtraInt(0, "idCliente"));
		Informe f = informes.listInvoices(admin, 0, -1, null, null, -1, null, -1, false, false, false, true, false);
		// The column is found by its title through getNCol, so the check does not depend on where
		// Número sits.
		assertEquals(7, datos.getInvoice(admin, f.getLong(0, f.getNCol("Número")), (Integer) f.getExtra(0, "Tipo")).id);
		Informe bh = informes.listarBoletasHonorarios(admin, 0, -1, null, -1, -1);
		// Document 13, type 1016 from supplier 1, is the row expected; its number 61 is read from
		// column 2.
		assertEquals(13, datos.getInvoice(admin, (Integer) bh.get(0, 2), (Integer) bh.getExtra(0, "Tipo"), (Integer) bh.getExtra(0, "IdProveedor")).id);
		Informe td = informes.getUnreconciledTotals(admin, 0, -1, 0, null, null, -1, -1, 0);
		// The first row is document 6 of supplier 2, with its number 8 in column 3.
		assertEquals(6, datos.getInvoice(admin, td.getLong(0, 3), td.getExtraInt(0, "tipoDoc"), td.getExtraInt(0, "idProveedor")).id);
	}

	// Clientes, proveedores, stock, notas de venta y contactos: el id en el extra que lee la ventana, del tipo con que lo lee.
	@Test
	void fichasPorSusExtras() throws Exception {
		// Client, supplier and product id 1 are the only rows seeded in their tables, so the first
		// row carries id 1 in the extra.
		assertEquals(1, informes.customerList(admin, 0, null, null, false, null, null, -1, -1, -1, -1, -1, -1, false).getExtra(0, "idCliente"));
		assertEquals(1, informes.listSuppliers(admin, 0, null, null, true, false).getExtra(0, "idProveedor"));
		assertEquals(1, informes.generateStock(admin, 0, -1, -1, -1, -1, null, false, false, false, false, false, -1, false, false, false, 0, false, 1,
				false, false, false, 0, 0, false, false, false, false).getExtra(0, "IdProducto"));
		// These extras come back as Long, hence intValue: client 1 and seller 3 from document 12.
		Informe nv = datos.listNotasVenta(admin, 0, -1, null, -1, -1L, null);
		assertEquals(1, nv.getExtraLong(0, "idCliente").intValue());
		assertEquals(3, nv.getExtraLong(0, "idVendedor").intValue());
		// Column 2 of client 1's contacts holds the Notas text of contact 1.
		assertEquals("llamar en la tarde", datos.getContacts(admin, 1, 0).get(0, 2));
		assertEquals(3, informes.getSellerTotals(admin, 0, 3, -1, null, null).getExtraInt(0, "IdVendedor"));
		Informe em = informes.buildEmployeeReport(admin, 0, -1, -1, true);
		assertEquals("vera@x.cl", em.get(1, 4)); // tras la oficina
		// Employee 3 is the second row, and its id extra is also a Long.
		assertEquals(3, em.getExtraLong(1, "idEmpleado").intValue());
		assertEquals(1, informes.comprasPorProveedor(admin, 1, null, -1, -1, -1, 0).getExtra(0, "IdProveedor"));
		assertEquals(1, informes.getStockHistorico(admin, 0, null, 0, -1, 0, -1, -1, 1, null, false, 0, false, false, false, false, -1, -1).getExtra(0, "IdProducto"));
		assertEquals(1, informes.buildPurchaseDetailReport(admin, 0, -1, null, -1, -1, 1, -1, 0, false).getExtra(0, "IdProducto"));
	}
}
