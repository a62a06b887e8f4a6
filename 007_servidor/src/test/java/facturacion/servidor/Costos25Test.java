package facturacion.servidor;

import static facturacion.servidor.Filtros15Test.columna;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Como las ventanas piden al servidor prendido en puertos libres. Proveedor Distribuidora (2501), cliente Constructora (2501).
class Costos25Test {

	@TempDir static Path carpeta;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "46.464.646-4");
		rs = p.rs; admin = p.admin;
		sql("INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2501, 'Distribuidora', '76.300.300-3')", "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2501, 'Constructora', '76.100.100-1')");
	}

	static void sql(String... sqls) throws Exception {
		for (String s : sqls) SCon.ejecutarAparte(admin, s);
	}

	// 177.1. Listado de Productos, vista c/Costos, "Última Compra", y Stock de Productos, "Ult.$ Costo": el precio de la última factura (FE 501, 320), no
	// el de una nota de crédito (NCE 90, 20) ni de débito (NDE 91, 50) recibidas después.
	@Test
	void ultimaCompraSinNotas() throws Exception {
		sql("INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(2511, 'U10', 'Tornillo')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdProveedor, Compra, Neto) VALUES(2511, 33, 500, 20261201, 2501, 1, 3000), (2512, 33, 501, 20261210, 2501, 1, 6400),"
			+ " (2513, 61, 90, 20261215, 2501, 1, 100), (2514, 56, 91, 20261216, 2501, 1, 50)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(2511, 1, 2511, 'Tornillo', 10, 300, 3000),"
			+ " (2512, 1, 2511, 'Tornillo', 20, 320, 6400), (2513, 1, 2511, 'Tornillo', 5, 20, 100), (2514, 1, 2511, 'Tornillo', 1, 50, 50)");
		Informe costos = rs.listProductsWithCosts(admin, 0, null, null, -1, -1, -1, "U10", null, false, false, true), stock = rs.generateStock(admin, 0, -1, -1, -1, -1,
			"U10", false, false, false, false, false, 1, false, true, false, 0, false, 2, false, false, false, 3, 0, false, false, false, false);
		assertEquals("320 320", costos.getBigDecimal(0, costos.getNCol("Última Compra")).intValue() + " " + stock.getBigDecimal(0, stock.getNCol("Costo Unit.")).intValue());
	}

	// 177.2. Listado de Productos y su vista c/Costos: Q1, sólo en la OC 2 del 20-12, no tiene "Última Compra" ni está en el "Período Compra" 20-12; Q2,
	// comprado en la FE 502 ese día, sí.
	@Test
	void ordenDeCompraNoEsCompra() throws Exception {
		sql("INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(2521, 'Q1', 'Perno'), (2522, 'Q2', 'Arandela')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdProveedor, Compra, Neto) VALUES(2521, 801, 2, 20261220, 2501, 1, 3000), (2522, 33, 502, 20261220, 2501, 1, 800)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(2521, 1, 2521, 'Perno', 2, 1500, 3000),"
			+ " (2522, 1, 2522, 'Arandela', 4, 200, 800)");
		Periodo dia = new Periodo(new reutil.Fecha(20261220));
		Informe todos = rs.listProducts(admin, 3, null, null, -1, -1, -1, "Q", DocumentTypes.STATUS_ALL, false, false, false, false),
			comprados = rs.listProducts(admin, 3, null, dia, -1, -1, -1, "Q", DocumentTypes.STATUS_ALL, false, false, false, false),
			conCostos = rs.listProductsWithCosts(admin, 3, null, dia, -1, -1, -1, "Q", null, false, false, true);
		assertEquals("null 20-12-2026 | Q2 | Q2", columna(todos, todos.getNCol("Última Compra")) + " | " + columna(comprados, 0) + " | " + columna(conCostos, 0));
	}

	// 177.3. Totales por Centro de Costo, "ver detalles" de cada fila (Informe de Detalles de Compras del centro, sin iva, sin invoices): el de "(sin
	// centro)" (id 0) lista sólo la FE 9503, sin centro, no las de los otros centros.
	@Test
	void detallesDeCadaCentro() throws Exception {
		sql("INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(2531, 'M5', 'Casa Central'), (2532, 'N7', 'Obra Norte')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdProveedor, Compra, IdCentroCosto, Neto) VALUES(2531, 33, 9500, 20261119, 2501, 1, 2531, 9500),"
			+ " (2532, 33, 9502, 20261119, 2501, 1, 2532, 3000), (2533, 33, 9503, 20261119, 2501, 1, 0, 1000)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(2531, 1, 0, 'Flete', 1, 9500, 9500),"
			+ " (2532, 1, 0, 'Flete', 1, 3000, 3000), (2533, 1, 0, 'Flete', 1, 1000, 1000)");
		Periodo noviembre = new Periodo(new reutil.Fecha(20261119));
		Informe totales = rs.getCostCenterTotals(admin, 0, -1, -1, -1, noviembre, null, true);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < totales.size(); i++) {
			Informe det = rs.getPurchaseDetails(admin, 0, -1, noviembre, -1, -1, -1, null, false, DocumentTypes.PRICES_WITHOUT_VAT, false, null, totales.getExtraInt(i, "id"), -1,
				-1, -1, false, true, false);
			s.append(totales.get(i, 1)).append(' ').append(totales.get(i, totales.getNCol("Total"))).append('=').append(det.getTotalColumna("Total")).append(", ");
		}
		assertEquals("(sin centro) 1000=1000, Casa Central 9500=9500, Obra Norte 3000=3000, ", s.toString());
	}

	// 177.5. Ventas por Ítem y Compras por Ítem, con iva: las líneas de FAC 300 (C10 5 × 100, D40 1 × 150; 774) y FAC 301 (C10 1 × 100, D40 1 × 150; 298)
	// en su proporción del total, al peso (595,4 + 119,2 y 178,6 + 178,8), suman los totales de las facturas, 1.072.
	@Test
	void conIvaPorLineaAlPeso() throws Exception {
		sql("INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(2551, 'C10', 'Tornillo'), (2552, 'D40', 'Disco')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdProveedor, Compra, Neto, IVA, Total) VALUES(2551, 30, 300, 20261001, 2501, 0, 0, 650, 124, 774),"
			+ " (2552, 30, 301, 20261001, 2501, 0, 0, 250, 48, 298), (2553, 30, 300, 20261001, 0, 2501, 1, 650, 124, 774), (2554, 30, 301, 20261001, 0, 2501, 1, 250, 48, 298)");
		for (int d = 2551; d <= 2553; d += 2)
			sql("INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(" + d + ", 1, 2551, 'Tornillo', 5, 100, 500),"
				+ " (" + d + ", 2, 2552, 'Disco', 1, 150, 150), (" + (d + 1) + ", 1, 2551, 'Tornillo', 1, 100, 100), (" + (d + 1) + ", 2, 2552, 'Disco', 1, 150, 150)");
		Periodo octubre = new Periodo(new reutil.Fecha(20261001));
		Informe ventas = rs.getItemSales(admin, 2, -1, -1, octubre, -1, -1, -1, null, DocumentTypes.PRICES_WITH_VAT, -1, -1),
			compras = rs.buildReport(admin, 2, -1, octubre, -1, -1, null, DocumentTypes.PRICES_WITH_VAT, 0, -1);
		assertEquals("714 358 1072 | 714 358 1072", columna(ventas, 3) + " " + ventas.getTotalColumna("Total") + " | " + columna(compras, 3) + " " + compras.getTotalColumna("Total"));
	}
}
