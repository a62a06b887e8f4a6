package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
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

// Los filtros de las listas de costos, precios y stock que sus ventanas mandan: cada uno con los valores que manda su ventana, al
// servidor prendido en puertos libres.
class FiltrosCostos15Test {

	@TempDir static Path carpeta;
	static ReportServiceI rs;
	static facturacion.app.DataAccessI da;
	static Usuario admin;
	static final Periodo ENERO = new Periodo(1, 2027);
	static int grupo;

	// Productos: F15M (se vende, lleva stock 10, costo 5.000, regla Mayorista 10 y en oferta), F15L (no se vende, stock 6), F15A (inactivo, no lleva
	// stock), F15D (sin stock). Boletas de enero del vendedor 1501: 1 Andes Sur 16.000 (costo 10.000), 2 Rio Claro 9.000 (5.000), 3 Andes Sur 7.000
	// NULA (5.000), 4 Rio Claro 10.000 con 5 % de descuento = 9.500 (5.000). El grupo excluido: Rio Claro.
	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "15.151.515-1");
		rs = p.rs; da = p.da; admin = p.admin;
		for (String sql : new String[] {
			"INSERT INTO Producto(Id, Codigo, Descripcion, Vende, ControlStock, Inactivo, CostoPromedio, IdPrecioCantidad) VALUES(1501, 'F15M', 'Martillo', 1, 1, 0, 5000, 1501),"
			+ " (1502, 'F15L', 'Llave', 0, 1, 0, 8000, 0), (1503, 'F15A', 'Alicate', 1, 0, 1, 3000, 0), (1504, 'F15D', 'Destornillador', 1, 1, 0, 1500, 0)",
			"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, IdProducto, Cantidad) VALUES(0, 20261201, 1, 1501, 10), (0, 20261201, 1, 1502, 6)",
			"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, Oferta) VALUES(1, 1501, 1, 5000, 5950, 1), (1, 1502, 1, 9000, 10710, 0),"
			+ " (1, 1503, 1, 4000, 4760, 0), (1, 1504, 1, 2000, 2380, 0)",
			"INSERT INTO TablaFactor(Id, Nombre) VALUES(1501, 'Mayorista 10')", "INSERT INTO RangoFactor(IdTabla, Desde, Factor) VALUES(1501, 0, 1), (1501, 10, 0.9)",
			"MERGE INTO Cliente(Id, Nombre, Rut) KEY(Id) VALUES(1501, 'Andes Sur', '78.123.456-7'), (1502, 'Rio Claro', '77.981.340-1')",
			"INSERT INTO Empleado(Id, Nombre) VALUES(1501, 'Oficina'), (1502, 'Bodeguero'), (1503, 'Retira')", "INSERT INTO Vendedor(IdEmpleado) VALUES(1501)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdVendedor, Neto, IVA, Total, Nula) VALUES(1521, 35, 1, 20270110, 1501, 1501, 16000, 3040, 19040, 0),"
			+ " (1522, 35, 2, 20270110, 1502, 1501, 9000, 1710, 10710, 0), (1523, 35, 3, 20270110, 1501, 1501, 7000, 1330, 8330, 1), (1524, 35, 4, 20270111, 1502, 1501, 9500, 1805, 11305, 0)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Costo, Descuento, Total) VALUES(1521, 1, 1501, 2, 8000, 5000, 0, 16000),"
			+ " (1522, 1, 1501, 1, 9000, 5000, 0, 9000), (1523, 1, 1501, 1, 7000, 5000, 0, 7000), (1524, 1, 1501, 1, 10000, 5000, 500, 9500)"})
			SCon.ejecutarAparte(admin, sql);
		facturacion.ent.ExcludedClient g = new facturacion.ent.ExcludedClient();
		g.name = "Clientes internos";
		g.idsClientes.add(1502);
		grupo = p.da.insertarGrupoClientes(admin, g);
	}

	// Ventas > Facturas y Boletas > Listado de Facturas y Boletas, vista con Costos (InvoiceCostListDialog), "Clientes Excluidos": sin las boletas de
	// Rio Claro (se listaban).
	@Test
	void listadoConCostosExcluyeElGrupo() throws Exception {
		Informe sin = rs.buildCostReport(admin, 0, -1, -1, ENERO, -1, -1, 0, grupo, -1, true);
		assertEquals("[1]", numeros(sin, "Número"));
		assertEquals(16000L, sin.getTotalColumnaBD(sin.getNCol("Venta")).longValue());
		assertEquals("[1, 2, 4]", numeros(rs.buildCostReport(admin, 0, -1, -1, ENERO, -1, -1, 0, -1, -1, true), "Número"));
	}

	// "Excluir anuladas" sin marcar en el listado con costos, Márgenes por Cliente, Rentabilidad por Categoría y Comisiones de Vendedor: cuentan la
	// BOL 3 nula (7.000, costo 5.000), que no salía nunca.
	@Test
	void lasAnuladasCuentanSinExcluirlas() throws Exception {
		Informe con = rs.buildCostReport(admin, 0, -1, -1, ENERO, -1, -1, 0, -1, -1, false);
		assertEquals("[1, 2, 3, 4]", numeros(con, "Número"));
		assertEquals(41500L, con.getTotalColumnaBD(con.getNCol("Venta")).longValue());
		assertEquals(25000L, con.getTotalColumnaBD(con.getNCol("Costo")).longValue());
		Informe m = rs.customerMargins(admin, 0, -1, 1501, ENERO, -1, -1, false);
		assertEquals(23000L, m.getLong(0, m.getNCol("Venta")));
		assertEquals(15000L, m.getLong(0, m.getNCol("Costo")));
		Informe sin = rs.customerMargins(admin, 0, -1, 1501, ENERO, -1, -1, true);
		assertEquals(16000L, sin.getLong(0, sin.getNCol("Venta")));
		Informe r = rs.profitabilityByCategory(admin, 0, -1, ENERO, -1, -1, true, true, 0, false);
		assertEquals(41500L, r.getLong(0, r.getNCol("Venta")));
		Informe c = rs.detailedSellerCommissions(admin, 0, 1501, -1, ENERO, new BigDecimal(5), null, false);
		assertEquals(4, c.size());
		assertEquals(2075L, c.getTotalColumnaBD(c.getNCol("Comisión")).longValue());
	}

	// Comisiones de Vendedor (forma 1), 5 % con "Máximo descuento" 10 %: la BOL 4, con 5 % de descuento, paga la mitad: 25.000 x 5 % + 9.500 x 5 % x
	// (1 - 5/10) = 1.487,5 (1.488); sin el máximo, 34.500 x 5 % = 1.725 (lo que daba siempre).
	@Test
	void elMaximoDescuentoBajaLaComision() throws Exception {
		Informe con = rs.detailedSellerCommissions(admin, 0, 1501, -1, ENERO, new BigDecimal(5), new BigDecimal(10), true);
		assertEquals(1488L, con.getTotalColumnaBD(con.getNCol("Comisión")).longValue());
		Informe sin = rs.detailedSellerCommissions(admin, 0, 1501, -1, ENERO, new BigDecimal(5), null, true);
		assertEquals(1725L, sin.getTotalColumnaBD(sin.getNCol("Comisión")).longValue());
	}

	static Informe stock(int estado, boolean proxLlegada) throws Exception {
		return rs.generateStock(admin, 0, -1, -1, -1, -1, "F15", false, false, false, false, false, 1, false, false, false, 0, false, estado, false, false,
			proxLlegada, 3, 0, false, false, false, proxLlegada);
	}

	// Inventario > Stock > Stock de Productos: Activos / Inactivos / Ambos (listaba los cuatro cada vez) y "mostrar fecha y cantidad próxima llegada
	// importación" (no agregaba columna): de las invoices no arribadas de F15M, la del 01-03-2027 trae 20 (la del 01-04 y la ya arribada no cuentan).
	@Test
	void stockPorEstadoYProximaLlegada() throws Exception {
		assertEquals("[F15D, F15L, F15M]", codigos(stock(DocumentTypes.ESTADO_ACTIVOS, false), "Código"));
		assertEquals("[F15A]", codigos(stock(DocumentTypes.ESTADO_INACTIVOS, false), "Código"));
		assertEquals("[F15A, F15D, F15L, F15M]", codigos(stock(DocumentTypes.ESTADO_AMBOS, false), "Código"));
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, Total) VALUES(1531, 1, 45, 5, 20270105, 0), (1532, 1, 45, 6, 20270105, 0),"
			+ " (1533, 1, 45, 7, 20270105, 0)", "INSERT INTO DatosInvoice(IdDocumento, FechaArribo, Arribada) VALUES(1531, 20270301, 0), (1532, 20270401, 0), (1533, 20270201, 1)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(1531, 1, 1501, 20, 0, 0), (1532, 1, 1501, 7, 0, 0), (1533, 1, 1501, 3, 0, 0)");
		try {
			Informe inf = stock(DocumentTypes.ESTADO_ACTIVOS, true);
			int m = fila(inf, "F15M");
			assertEquals(20270301, ((reutil.Fecha) inf.get(m, inf.getNCol("Próx. Llegada"))).toInt());
			assertEquals(20, inf.getInt(m, inf.getNCol("Cant. Llegada")));
			assertNull(inf.get(fila(inf, "F15D"), inf.getNCol("Próx. Llegada")));
		} finally {
			SCon.ejecutarAparte(admin, "DELETE FROM DetalleDocumento WHERE IdDocumento IN (1531, 1532, 1533)", "DELETE FROM Documento WHERE Id IN (1531, 1532, 1533)");
		}
	}

	static Informe editor(boolean pxc, int regla, boolean conStock, Periodo periodo, int vendible, int vista) throws Exception {
		return rs.queryPriceList(admin, 0, 1, -1, -1, -1, "F15", DocumentTypes.VIEW_BOTH, false, false, pxc, regla, -1, false, conStock, periodo, vendible, vista);
	}

	// Lista de Precios (modificación): se Vende SÍ / NO, con Stock > 0, Pond.precios x cant, Período Venta/Desp y Activo / Inactivo (listaba siempre
	// los activos), y "mostrar PxC": F15M desde 10 a 4.500 (5.000 x 0,9).
	@Test
	void filtrosDeLaListaDePreciosModificacion() throws Exception {
		assertEquals("[F15D, F15M]", codigos(editor(false, -1, false, null, 1, DocumentTypes.STATUS_ACTIVE), "Código"));
		assertEquals("[F15L]", codigos(editor(false, -1, false, null, 0, DocumentTypes.STATUS_ACTIVE), "Código"));
		assertEquals("[F15L, F15M]", codigos(editor(false, -1, true, null, -1, DocumentTypes.STATUS_ACTIVE), "Código"));
		assertEquals("[F15M]", codigos(editor(false, 1501, false, null, -1, DocumentTypes.STATUS_ACTIVE), "Código"));
		assertEquals("[F15M]", codigos(editor(false, -1, false, ENERO, -1, DocumentTypes.STATUS_ACTIVE), "Código"));
		assertEquals("[F15A]", codigos(editor(false, -1, false, null, -1, DocumentTypes.STATUS_INACTIVE), "Código"));
		Informe pxc = editor(true, 1501, false, null, -1, DocumentTypes.STATUS_ACTIVE);
		assertEquals("0: 5000; 10: 4500", pxc.get(0, pxc.getNCol("PxC")));
	}

	// Lista de Precios, para Generar PDF: "ver sólo en oferta" y "Período Venta/Desp" dejan sólo F15M (se listaban los tres activos); "mostrar PxC"
	// agrega su columna.
	@Test
	void filtrosDeLaListaDePreciosParaPdf() throws Exception {
		assertEquals("[F15M]", codigos(rs.getPriceListReport(admin, 0, 1, -1, -1, -1, -1, false, "F15", DocumentTypes.PRICES_BOTH, false, false, false, -1, -1, true, null), "Código"));
		assertEquals("[F15M]", codigos(rs.getPriceListReport(admin, 0, 1, -1, -1, -1, -1, false, "F15", DocumentTypes.PRICES_BOTH, false, false, false, -1, -1, false, ENERO), "Código"));
		Informe pxc = rs.getPriceListReport(admin, 0, 1, -1, -1, -1, -1, false, "F15", DocumentTypes.PRICES_BOTH, false, false, true, -1, -1, true, null);
		assertEquals("0: 5000; 10: 4500", pxc.get(0, pxc.getNCol("PxC")));
	}

	// Inventario > Stock > Historial de Movimientos de Stock, "N° Factura u otro DT": sólo los vales relacionados con un documento de ese número.
	@Test
	void valesPorNumeroDeFactura() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(1551, 1006, 1, 20270105), (1552, 1007, 1, 20270105), (1553, 33, 77, 20270105)",
			"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(1553, 1551)");
		assertEquals(0, rs.listVouchers(admin, 0, ENERO, null, null, -1, -1, false, false, "999").size());
		Informe inf = rs.listVouchers(admin, 0, ENERO, null, null, -1, -1, false, false, "77");
		assertEquals(1, inf.size());
		assertEquals(1006, inf.getExtraInt(0, "tipoDoc"));
		assertEquals(2, rs.listVouchers(admin, 0, ENERO, null, null, -1, -1, false, false, "").size());
	}

	// Fichas > Productos > Listado de Productos, vista c/Costos, "Lleva stock?" SÍ / NO (listaba los cuatro) y Ambos.
	@Test
	void productosConCostosPorLlevaStock() throws Exception {
		assertEquals("[F15D, F15L, F15M]", codigos(rs.listProductsWithCosts(admin, 0, null, null, -1, -1, -1, "F15", null, true, false, true), "Código"));
		assertEquals("[F15A]", codigos(rs.listProductsWithCosts(admin, 0, null, null, -1, -1, -1, "F15", null, false, true, true), "Código"));
		assertEquals(4, rs.listProductsWithCosts(admin, 0, null, null, -1, -1, -1, "F15", null, false, false, true).size());
	}

	// Listados de Vales de Consumo y de Devolución: la obra, el bodeguero y quien retira (o entrega) dejan sólo sus vales (se listaban todos).
	@Test
	void valesDeConsumoYDevolucionPorObraBodegueroYQuienRetira() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(1501, 'OB1', 'Obra Los Leones'), (1502, 'OB2', 'Obra Quilicura')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdBodega, IdCentroCosto, IdBodeguero, IdRetira) VALUES(1541, 1020, 1, 20270105, 1, 1501, 1502, 1503),"
			+ " (1542, 1020, 2, 20270105, 1, 1502, 0, 0), (1543, 1028, 1, 20270105, 1, 1501, 0, 1503), (1544, 1028, 2, 20270105, 1, 1502, 1502, 0)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(1541, 1, 1502, 1, 0, 0), (1542, 1, 1501, 2, 0, 0),"
			+ " (1543, 1, 1502, 1, 0, 0), (1544, 1, 1501, 1, 0, 0)");
		Informe obra = rs.listConsumptionVouchers(admin, 1501, null, -1, -1, -1);
		assertEquals("[1]", numeros(obra, "Número"));
		assertEquals("1", "" + obra.getInfTotales().get(1, 1));
		// el bodeguero y quien retira, como los manda la ventana: el code del empleado elegido (EmployeeSelectDialog lo lee con getEmployee)
		int bodeguero = da.getEmployee(admin, 1502).code, retira = da.getEmployee(admin, 1503).code;
		assertEquals("[1]", numeros(rs.listConsumptionVouchers(admin, -1, null, -1, bodeguero, -1), "Número"));
		assertEquals("[1]", numeros(rs.listConsumptionVouchers(admin, -1, null, -1, -1, retira), "Número"));
		assertEquals("[1, 2]", numeros(rs.listConsumptionVouchers(admin, -1, null, -1, -1, -1), "Número"));
		assertEquals("[2]", numeros(rs.listReturnVouchers(admin, 1502, null, -1, -1, -1), "Número"));
		assertEquals("[2]", numeros(rs.listReturnVouchers(admin, -1, null, -1, bodeguero, -1), "Número"));
		assertEquals("[1]", numeros(rs.listReturnVouchers(admin, -1, null, -1, -1, retira), "Número"));
	}

	static String codigos(Informe inf, String col) {
		java.util.List<String> l = new java.util.ArrayList<>();
		for (int i = 0; i < inf.size(); i++) l.add("" + inf.get(i, inf.getNCol(col)));
		java.util.Collections.sort(l);
		return l.toString();
	}

	static int fila(Informe inf, String codigo) {
		for (int i = 0; i < inf.size(); i++) if (codigo.equals(inf.get(i, inf.getNCol("Código")))) return i;
		return -1;
	}

	static String numeros(Informe inf, String col) {
		java.util.List<Integer> l = new java.util.ArrayList<>();
		for (int i = 0; i < inf.size(); i++) l.add(inf.getInt(i, inf.getNCol(col)));
		java.util.Collections.sort(l);
		return l.toString();
	}
}
