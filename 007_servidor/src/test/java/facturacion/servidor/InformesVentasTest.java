package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Informe;
import reutil.Mes;
import reutil.SCon;
import reutil.Usuario;

// Informes de ventas, márgenes, IVA y el libro de ventas sobre documentos guardados por "DataAccess" (el servidor calcula sus totales y
// el costo de cada línea), contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class InformesVentasTest {

	static final String RUT = "55.555.555-5";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static Usuario admin;

	static Invoice documento(int tipo, int cliente, int canal, int[] productos, int[] cantidades, int[] precios) {
		Invoice f = new Invoice();
		f.documentType = tipo;
		f.clientId = cliente;
		f.salesChannelId = canal;
		f.date = new reutil.Fecha(10, 12, 2026);
		for (int i = 0; i < productos.length; i++) {
			DocumentLine l = new DocumentLine();
			l.productId = productos[i];
			l.quantity = new BigDecimal(cantidades[i]);
			l.unitPrice = new BigDecimal(precios[i]);
			f.lines.add(l);
		}
		return f;
	}

	// Clasificación 1 con HERRAMIENTAS (Martillo, costo 4.000) y FIJACIONES (Tornillo, 2.500); clasificación 2 con ACME (Broca, 100).
	// Zoe compra 4 martillos a 10.000 por el canal MESON; Beto 10 tornillos a 3.000 y una broca a 1.000, y devuelve un tornillo (NC).
	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; rs = p.rs; admin = p.admin;
		for (String c : new String[] {"INSERT INTO Clasificacion(Id, Nombre) VALUES(2, 'MARCAS')",
				"MERGE INTO Categoria(Id, Nombre, IdClasificacion) KEY(Id) VALUES(1, 'HERRAMIENTAS', 1)", "INSERT INTO Categoria(Id, Nombre, IdClasificacion) VALUES(2, 'FIJACIONES', 1)",
				"INSERT INTO Categoria(Id, Nombre, IdClasificacion) VALUES(3, 'ACME', 2)", "INSERT INTO SubCategoria(Id, Nombre, IdCategoria) VALUES(1, 'TORNILLOS', 2)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria, CostoPromedio) VALUES(1, 'HM01', 'Martillo', 1, 4000)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria, CostoPromedio) VALUES(2, 'FJ01', 'Tornillo', 2, 2500)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria, CostoPromedio) VALUES(3, 'AC01', 'Broca', 3, 100)",
				"MERGE INTO Cliente(Id, Nombre, Rut) VALUES(1, 'Zoe', '1-9')", "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Beto', '2-7')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1, 'Mayorista', '9-9')", "INSERT INTO CanalVenta(Id, Nombre) VALUES(1, 'MESON')",
				"INSERT INTO Pago(Id, Numero, Fecha, Gasto, Monto) VALUES(1, 1, 20261215, 1, 5000)"})
			SCon.ejecutarAparte(admin, c);
		da.saveInvoice(admin, documento(DocumentTypes.ELECTRONIC_INVOICE, 1, 1, new int[] {1}, new int[] {4}, new int[] {10000}));
		da.saveInvoice(admin, documento(DocumentTypes.ELECTRONIC_INVOICE, 2, 0, new int[] {2, 3}, new int[] {10, 1}, new int[] {3000, 1000}));
		da.saveInvoice(admin, documento(DocumentTypes.ELECTRONIC_CREDIT_NOTE, 2, 0, new int[] {2}, new int[] {1}, new int[] {3000}));
		Invoice compra = documento(DocumentTypes.ELECTRONIC_INVOICE, 0, 0, new int[] {0}, new int[] {1}, new int[] {10000});
		compra.supplierId = 1;
		compra.number = 5501;
		da.savePurchaseInvoice(admin, compra, new Vector(), new Vector());
	}

	// Las ventanas de clasificación agregan productos a la primera subcategoría de la categoría elegida.
	@Test
	void categoriasConSusSubcategorias() throws Exception {
		facturacion.ent.Category fijaciones = facturacion.ent.Category.findById(da.getCategories(admin, 1), 2);
		assertEquals("TORNILLOS", "" + fijaciones.subcategories.get(0));
	}

	// Las ventanas mandan el id de una clasificación: el ránking y las ventas por categoría dan las categorías de esa clasificación.
	@Test
	void rankingYVentasPorCategoriaDeUnaClasificacion() throws Exception {
		Informe ranking = rs.clientRankingByCategory(admin, 0, 1, null, -1, 0);
		assertEquals(2, ranking.size());
		assertEquals("FIJACIONES", ranking.get(0, 0));
		assertEquals("Beto", ranking.get(0, 3));
		assertEquals(27000, ranking.getLong(0, 4));
		assertEquals("HERRAMIENTAS", ranking.get(1, 0));
		assertEquals(5, ranking.getTitulos().length); // el id del cliente va sólo en el extra
		assertEquals(2, (int) ranking.getExtraInt(0, "idCliente"));
		assertEquals(1000, rs.clientRankingByCategory(admin, 0, 2, null, -1, 0).getTotalLong("Total"));

		Informe porNombre = rs.generarInformeCategorias(admin, 0, 1, -1, null, -1, -1, 0);
		assertEquals(3, porNombre.getNCols()); // Categoría, Total, %
		assertEquals("FIJACIONES", porNombre.get(0, 0));
		assertEquals(2, (int) porNombre.getExtraInt(0, "idCategoria"));
		Informe porMonto = rs.generarInformeCategorias(admin, 1, 1, -1, null, -1, -1, 0);
		assertEquals("HERRAMIENTAS", porMonto.get(0, 0));
		assertEquals(40000, porMonto.getLong(0, 1));
		assertEquals(67000, porMonto.getTotalLong("Total"));
	}

	// El canal se guarda con el documento y el informe agrupa por él (combo: 0 canal, 1 monto).
	@Test
	void ventasPorCanalDeVenta() throws Exception {
		assertEquals(1, da.findInvoice(admin, 1, DocumentTypes.ELECTRONIC_INVOICE, 0).salesChannelId);
		Informe porCanal = rs.generarInformeVentas(admin, 0, -1, -1, null, -1, 0);
		assertEquals(2, porCanal.size());
		assertEquals("(sin canal)", porCanal.get(0, 0));
		assertEquals(28000, porCanal.getLong(0, 1));
		assertEquals("MESON", rs.generarInformeVentas(admin, 1, -1, -1, null, -1, 0).get(0, 0));
	}

	// Venta, costo de las líneas, margen y % por producto, cliente y línea, en el orden del combo de cada ventana.
	@Test
	void rentabilidadYMargenes() throws Exception {
		Informe productos = rs.buildProductReport(admin, 2, -1, null, -1, -1, -1, -1, true, true, 0, true);
		assertEquals(7, productos.getNCols());
		assertEquals("AC01", productos.get(0, 0)); // 900,0 % (sobre el costo: "Se multiplica", el tipo de margen por omisión)
		assertEquals("HM01", productos.get(1, 0));
		assertEquals(40000, productos.getLong(1, 2));
		assertEquals(16000, productos.getLong(1, 3));
		assertEquals(24000, productos.getLong(1, 4));
		assertEquals(new BigDecimal("150.0"), productos.get(1, 5));
		assertEquals(1, (int) productos.getExtraInt(1, "IdProducto"));
		assertEquals("Broca", rs.buildProductReport(admin, 0, -1, null, -1, -1, -1, -1, true, true, 0, true).get(0, 1));

		Informe clientes = rs.customerMargins(admin, 1, -1, -1, null, -1, -1, true);
		assertEquals("Zoe", clientes.get(0, 0));
		assertEquals(5400, clientes.getLong(1, 3)); // Beto: 28.000 - 22.600
		assertEquals("Beto", rs.customerMargins(admin, 0, -1, -1, null, -1, -1, true).get(0, 0));

		Informe lineas = rs.getSalesDetailReport(admin, 7, -1, null, -1, -1, -1, null, true, -1, 0, false, false);
		assertEquals(18, lineas.getNCols());
		assertEquals("AC01", lineas.get(0, 4));
		assertEquals(29400, lineas.getTotalLong("Margen"));
	}

	// Detalles de Ventas a Precios Modificados manda su vista de precios (2: tal cual son), no un tipo de documento; con diferencia, sólo las líneas
	// cuyo precio no es el de la lista: el martillo se vendió a su precio de LISTA BASE, 10.000, y la broca al que la lista le da por margen (900 %
	// sobre su costo de 100: 1.000, como las fichas hacen los productos); el tornillo no tiene precio en ella.
	@Test
	void detalleDeVentasAPreciosModificados() throws Exception {
		SCon.ejecutarAparte(admin, "MERGE INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto) KEY(IdListaPrecios, IdProducto) VALUES(1, 1, 0, 10000)");
		SCon.ejecutarAparte(admin, "MERGE INTO PrecioLista(IdListaPrecios, IdProducto, Modo, Margen) KEY(IdListaPrecios, IdProducto) VALUES(1, 3, 3, 900)");
		assertEquals(4, rs.getSalesDetails(admin, 0, -1, null, -1, -1, -1, null, false, -1, DocumentTypes.AS_IS, false, false).size());
		Informe modificados = rs.getSalesDetails(admin, 0, -1, null, -1, -1, -1, null, false, -1, DocumentTypes.AS_IS, false, true);
		assertEquals(2, modificados.size());
		for (int i = 0; i < modificados.size(); i++) assertEquals("FJ01", modificados.get(i, 5));
		assertEquals(2, modificados.getTotalLong("Líneas"));
		// La vista de precios: con IVA, la línea afecta de 3.000 neto (la selección sigue en el neto) y el total, la nota de crédito restando.
		Informe conIva = rs.getSalesDetails(admin, 0, -1, null, -1, -1, -1, null, false, -1, DocumentTypes.WITH_TAX, false, true);
		assertEquals(2, conIva.size());
		assertEquals(3570, conIva.getBigDecimal(0, conIva.getNCol("Precio")).intValue());
		assertEquals(32130, conIva.getTotalLong("Total"));
		// Tal cual son: la factura neta y una boleta (con IVA incluido) con IVA; la boleta, de otro mes, se anula para las otras pruebas.
		Invoice boleta = documento(DocumentTypes.BOLETA, 2, 0, new int[] {2}, new int[] {1}, new int[] {3000});
		boleta.date = new reutil.Fecha(10, 1, 2027);
		int n = da.saveReceipt(admin, boleta, new Vector(), new Vector()).number;
		Informe talCual = rs.getSalesDetails(admin, 0, -1, null, -1, -1, -1, null, false, -1, DocumentTypes.AS_IS, false, false);
		SCon.ejecutarAparte(admin, "MERGE INTO AsignacionPermiso(IdUsuario, IdPermiso) KEY(IdUsuario, IdPermiso) VALUES('ADMIN', 130)");
		da.voidDocument(admin, n, DocumentTypes.BOLETA, -1);
		assertEquals(10000, talCual.getBigDecimal(0, talCual.getNCol("Precio")).intValue());
		assertEquals(3570, talCual.getBigDecimal(4, talCual.getNCol("Precio")).intValue());
	}

	// Totales por mes con los meses sin marcar (null): ventas, costo, margen, gastos; ventas, compras, IVA y gastos.
	@Test
	void totalesPorPeriodo() throws Exception {
		Informe costos = rs.getTotalsByPeriod(admin, -1, null, null, 0);
		assertEquals(8, costos.getNCols());
		assertEquals(new Mes(12, 2026).toString(), costos.get(0, 0));
		assertEquals(68000, costos.getLong(0, 1));
		assertEquals(38600, costos.getLong(0, 2));
		assertEquals(29400, costos.getLong(0, 3));
		assertEquals(5000, costos.getLong(0, 5));
		assertEquals(24400, costos.getLong(0, 6));
		assertEquals(80920, rs.getTotalsByPeriod(admin, -1, new Mes(12, 2026), null, 1).getLong(0, 1));

		assertEquals("[Mes, Código, Vendedor, Total]", java.util.Arrays.toString(rs.monthlySellerTotals(admin, 0, null, null, -1).getTitulos()));

		Informe iva = rs.totalesVentasComprasIva(admin, -1, null, new Mes(12, 2026), true);
		assertEquals(9, iva.getNCols());
		assertEquals(68000, iva.getLong(0, 1));
		assertEquals(12920, iva.getLong(0, 2));
		assertEquals(10000, iva.getLong(0, 3));
		assertEquals(1900, iva.getLong(0, 4));
		assertEquals(11020, iva.getLong(0, 6));
		assertEquals(5000, iva.getLong(0, 7));
		assertEquals(53000, iva.getLong(0, 8));
	}

	// El libro de ventas (no el 1, que las ventanas no cierran): 19 columnas por documento y una fila de totales por tipo con las mismas columnas.
	@Test
	void libroDeVentasConTotalesPorTipo() throws Exception {
		da.createSalesBook(admin, new reutil.Periodo(12, 2026));
		int id = (Integer) SCon.getAparte(admin, "SELECT Id FROM Libro WHERE Desde=20261201").get(0, 0);
		assertEquals(2, id);
		Informe libro = rs.getLibroDocuments(admin, 0, -1, null, id, -1, false);
		assertEquals(3, libro.size());
		assertEquals(19, libro.getNCols());
		assertEquals("FE", libro.get(0, 0));
		assertEquals(33, (int) libro.getExtraInt(0, "tipo"));
		Informe totales = libro.getInfTotales();
		assertEquals(19, totales.getNCols());
		assertEquals(2, totales.size());
		assertEquals(2, totales.getLong(0, 1));
		assertEquals(71000, totales.getLong(0, totales.getNCol("Neto")));
		assertEquals(84490, totales.getLong(0, totales.getNCol("Total")));
		assertEquals(3570, totales.getLong(1, totales.getNCol("Total")));
		Informe delDia = rs.getDocumentosLibro(admin, 0, null, id); // LibroVentaDialog: 14 columnas y los totales por tipo en 12
		assertEquals(14, delDia.getNCols());
		assertEquals(84490, delDia.getInfTotales().getLong(0, 11));

		da.createPurchaseBook(admin, new reutil.Periodo(12, 2026));
		Informe compras = rs.purchaseBookDocuments(admin, 0, -1, null, 3, -1, false);
		assertEquals(19, compras.getNCols());
		assertEquals(11900, compras.getLong(0, compras.getNCol("Total")));
		assertEquals(19, compras.getInfTotales().getNCols());
		assertEquals(1900, compras.getInfTotales().getLong(0, compras.getInfTotales().getNCol("IVA rec")));
	}

	// Un documento guardado sin período elegido queda en el del mes de su fecha, del que el esbozo de cada libro lee sus documentos.
	@Test
	void documentosEnElPeriodoDeSuMes() throws Exception {
		int periodo = da.buscarPeriodo(admin, new reutil.Fecha(10, 12, 2026)).id;
		assertEquals(84490, rs.getElectronicInvoices(admin, periodo, true).getTotalColumna("Total")); // 47.600 + 36.890
		Informe compras = rs.getPurchaseLedger(admin, DocumentTypes.ELECTRONIC_INVOICE, periodo, true); // PurchaseLedgerReport lee 11 columnas, hasta el Total
		assertEquals(1, compras.size());
		assertEquals(11900, compras.getLong(0, 10));
		assertEquals(0, rs.getElectronicPurchaseInvoices(admin, periodo, true).size()); // las facturas de compra (46), no las recibidas
	}
}
