package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.ReportServiceI;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Listado de Productos con cada filtro de su ventana, el "Período c/Venta" de los listados de clientes y el Stock de Productos (también el de otra
// empresa) de los productos sin categoría, como los piden sus ventanas al servidor prendido en puertos libres.
class Listados11Test {

	@TempDir static Path carpeta;
	static ReportServiceI rs;
	static Usuario admin;
	static final Periodo ENERO = new Periodo(1, 2027);

	// L1A: stock 5, sin categoría, vendido (factura) en enero. L1BBBBBB: sin stock, no se vende, impuesto adicional 3, con foto, categoría de la
	// clasificación 2 y subcategoría 5, sólo cotizado en enero. L1CC: stock 2, categoría de la clasificación 1.
	// Clientes: L2 Andina con una factura en enero; L2 Maestranza sólo con una cotización, L2 Oriente con una nota de venta, L2 Poniente con una guía.
	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "47.474.747-7");
		rs = p.rs; admin = p.admin;
		for (String sql : new String[] {"MERGE INTO Clasificacion(Id, Nombre) KEY(Id) VALUES(2, 'MARCAS')",
			"MERGE INTO Categoria(Id, Nombre, IdClasificacion) KEY(Id) VALUES(3, 'ACME', 2), (4, 'HERRAMIENTAS', 1)",
			"INSERT INTO Producto(Id, Codigo, Descripcion, Vende, IdImpuestoAdicional, IdCategoria, IdSubCategoria) VALUES(981, 'L1A', 'Martillo', 1, 0, 0, 0),"
			+ " (982, 'L1BBBBBB', 'Bebida', 0, 3, 3, 5), (983, 'L1CC', 'Alicate', 1, 0, 4, 0)",
			"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, IdProducto, Cantidad) VALUES(0, 20261201, 1, 981, 5), (0, 20261201, 1, 983, 2)",
			"INSERT INTO Imagen(Id, Dueno, IdDueno, Nombre) VALUES(981, 'Producto', 982, 'bebida.jpg')",
			"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(981, 'L2 Andina', '76.100.100-1'), (982, 'L2 Maestranza', '76.200.200-2'),"
			+ " (983, 'L2 Oriente', '76.300.300-3'), (984, 'L2 Poniente', '76.400.400-4')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(981, 33, 1, 20270105, 981, 10000, 1900, 11900),"
			+ " (982, 1002, 1, 20270105, 982, 10000, 1900, 11900), (983, 1001, 1, 20270105, 983, 10000, 1900, 11900), (984, 50, 1, 20270105, 984, 10000, 1900, 11900)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(981, 1, 981, 1, 10000, 10000), (982, 1, 982, 1, 10000, 10000)"})
			SCon.ejecutarAparte(admin, sql);
	}

	// Fichas > Productos > Listado de Productos, un filtro a la vez (ProductListDialog2 manda todos; el servidor usaba sólo algunos y listaba los tres).
	@Test
	void cadaFiltroDelListadoDeProductos() throws Exception {
		assertEquals("L1BBBBBB L1CC", codigos(rs.productList(admin, 1, null, ENERO, null, -1, -1, -1, "L1", 2, false, false, false, false, false, false, false, false, -1, -1, -1, -1)));
		assertEquals("L1A L1BBBBBB", codigos(rs.productList(admin, 1, null, null, null, 2, -1, -1, "L1", 2, false, false, false, false, false, false, false, false, -1, -1, -1, -1)));
		assertEquals("L1BBBBBB", codigos(rs.productList(admin, 1, null, null, null, -1, -1, 5, "L1", 2, false, false, false, false, false, false, false, false, -1, -1, -1, -1)));
		assertEquals("L1A L1CC", codigos(rs.productList(admin, 1, null, null, null, -1, -1, -1, "L1", 2, false, false, false, false, true, false, false, false, -1, -1, -1, -1)));
		assertEquals("L1BBBBBB", codigos(rs.productList(admin, 1, null, null, null, -1, -1, -1, "L1", 2, false, false, false, false, false, true, false, false, -1, -1, -1, -1)));
		assertEquals("L1BBBBBB", codigos(rs.productList(admin, 1, null, null, null, -1, -1, -1, "L1", 2, false, false, false, false, false, false, true, false, -1, -1, -1, -1)));
		assertEquals("L1A L1CC", codigos(rs.productList(admin, 1, null, null, null, -1, -1, -1, "L1", 2, false, false, false, false, false, false, false, true, -1, -1, -1, -1)));
		assertEquals("L1BBBBBB", codigos(rs.productList(admin, 1, null, null, null, -1, -1, -1, "L1", 2, false, false, false, false, false, false, false, false, 3, -1, -1, -1)));
		assertEquals("L1A L1CC", codigos(rs.productList(admin, 1, null, null, null, -1, -1, -1, "L1", 2, false, false, false, false, false, false, false, false, 0, -1, -1, -1)));
		assertEquals("L1BBBBBB", codigos(rs.productList(admin, 1, null, null, null, -1, -1, -1, "L1", 2, false, false, false, false, false, false, false, false, -1, 0, -1, -1)));
		assertEquals("L1CC", codigos(rs.productList(admin, 1, null, null, null, -1, -1, -1, "L1", 2, false, false, false, false, false, false, false, false, -1, -1, 4, 6)));
	}

	// Fichas > Clientes > Listado de Clientes (formato largo) y su vista c/Crédito: sólo la factura es venta; la cotización, la nota de venta y la guía
	// no (se listaban con ventas, con su fecha como Primera / Última Venta, y faltaban en s/Venta).
	@Test
	void periodoConVentaDeLosClientes() throws Exception {
		Informe con = rs.customerList(admin, 0, "L2", ENERO, false, null, null, -1, -1, -1, -1, 2, -1, true);
		assertEquals("L2 Andina", nombres(con));
		assertEquals(20270105, ((reutil.Fecha) con.get(0, con.getNCol("Última Venta"))).toInt());
		Informe sin = rs.customerList(admin, 0, "L2", null, false, ENERO, null, -1, -1, -1, -1, 2, -1, true);
		assertEquals("L2 Maestranza L2 Oriente L2 Poniente", nombres(sin));
		assertNull(sin.get(0, sin.getNCol("Primera Venta")));
		assertEquals(1, rs.queryClients(admin, 0, ENERO, false, null, -1, -1, 2, -1, -1).size());
	}

	// Inventario > Stock > Stock de Productos (de otra Empresa), clasificación 1: L1A, sin categoría, se lista con su stock 5 (no salía).
	@Test
	void stockDeLosProductosSinCategoria() throws Exception {
		Informe inf = rs.getStockReport(admin, 1, -1, 1, -1, -1, "L1", true, false, false, false, 0, false, false, false, 0, true, "");
		assertEquals("L1A L1CC", codigos(inf));
		assertEquals(5, inf.getInt(0, inf.getNCol("Stock")));
	}

	static String codigos(Informe inf) { return texto(inf, 0); }
	static String nombres(Informe inf) { return texto(inf, 1); }

	static String texto(Informe inf, int col) {
		String s = "";
		for (int i = 0; i < inf.size(); i++) s += (s.isEmpty() ? "" : " ") + inf.get(i, col);
		return s;
	}
}
