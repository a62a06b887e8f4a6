package facturacion.servidor;

import static facturacion.servidor.Filtros15Test.columna;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Como las ventanas piden al servidor prendido en puertos libres: el orden que cada una elige, la vista de precios
// "con iva" y los filtros u opciones que mandan. Clientes Aridos Maipo (2301) y Constructora Sur (2302), proveedores Aceros (2301)
// y Maderas (2302); Z1 Alicate (Herramientas, clasificación 1, costo 10.000, manda el margen 50 %) y A9 Disco (Abrasivos, clasificación 2 POR USO,
// costo 10.000, manda el precio 10.000).
class Informes23Test {

	@TempDir static Path carpeta;
	static ReportServiceI rs;
	static DataAccessI da;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "45.454.545-5");
		rs = p.rs; da = p.da; admin = p.admin;
		for (String sql : new String[] {"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2301, 'Aridos Maipo', '76.100.100-1'), (2302, 'Constructora Sur', '76.200.200-2')",
			"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2301, 'Aceros', '76.300.300-3'), (2302, 'Maderas', '76.400.400-4')",
			"MERGE INTO Clasificacion(Id, Nombre) KEY(Id) VALUES(2, 'POR USO')",
			"INSERT INTO Categoria(Id, Nombre, IdClasificacion) VALUES(2301, 'Herramientas', 1), (2302, 'Abrasivos', 2)",
			"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria, CostoPromedio) VALUES(2351, 'Z1', 'Alicate', 2301, 10000), (2352, 'A9', 'Disco', 2302, 10000)",
			"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, Margen) VALUES(1, 2351, 3, 0, 0, 50), (1, 2352, 1, 10000, 11900, 0)",
			// en LISTA 2, Y1 Pala (manda el margen 50 %) e Y2 Rastrillo (manda el precio 10.000), ambos de costo 10.000
			"INSERT INTO ListaPrecios(Id, Nombre) VALUES(2, 'LISTA 2')",
			"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio) VALUES(2353, 'Y1', 'Pala', 10000), (2354, 'Y2', 'Rastrillo', 10000)",
			"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, Margen) VALUES(2, 2353, 3, 0, 0, 50), (2, 2354, 1, 10000, 11900, 0)",
			// cobros con cheque (número, fecha, cliente, monto, fecha del cheque) y depósitos (comprobante, fecha, monto)
			"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto, FechaCheque) VALUES(2311, 1, 20261215, 2302, 'CH', 30000, 20261228),"
			+ " (2312, 2, 20261216, 2301, 'CH', 80000, 20261222), (2313, 3, 20261217, 2302, 'CH', 50000, 20261225)",
			"INSERT INTO Deposito(Id, Fecha, Monto, NumeroComprobante, FechaRegistro) VALUES(2321, 20261210, 30000, 9100, 20261210), (2322, 20261212, 80000, 9200, 20261212),"
			+ " (2323, 20261210, 50000, 9300, 20261210)",
			// gastos: tipo, fecha, monto y quién lo registró
			"INSERT INTO TipoGasto(Id, Nombre) VALUES(2301, 'Servicios'), (2302, 'Aseo')",
			"INSERT INTO Pago(Id, Numero, Fecha, Gasto, IdTipoGasto, Monto, Usuario) VALUES(2331, 11, 20261205, 1, 2301, 8000, 'ADMIN'),"
			+ " (2332, 12, 20261210, 1, 2301, 15000, 'ADMIN'), (2333, 13, 20261215, 1, 2302, 10000, 'CAJERO')",
			// compras: FAC 7001 y 7002 de Aceros, 3001 de Maderas (la 7001 con la cuenta contable 510202 y Z1 3 x 18.000)
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, FechaVencimiento, IdProveedor, Compra, Neto, IVA, Total, IdCuentaContable) VALUES"
			+ "(2341, 30, 7001, 20261220, 20261220, 2301, 1, 100000, 19000, 119000, 510202), (2342, 30, 7002, 20261205, 20261205, 2301, 1, 50000, 9500, 59500, 0),"
			+ " (2343, 30, 3001, 20261212, 20261212, 2302, 1, 90000, 17100, 107100, 0)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(2341, 1, 2351, 'Alicate', 3, 18000, 54000)",
			// y en la 3001, X5 Libro (exento, a 4.000 en LISTA BASE; inactivo, fuera de las listas de productos) 2 x 1.800
			"INSERT INTO Producto(Id, Codigo, Descripcion, TipoIVA, Inactivo) VALUES(2355, 'X5', 'Libro', 1, 1)",
			"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, Margen) VALUES(1, 2355, 1, 4000, 4760, 0)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total, Exento) VALUES(2343, 1, 2355, 'Libro', 2, 1800, 3600, 1)",
			// ventas: GD 1 (Constructora, 10-12) Z1 3 x 9.000; GD 2 (Aridos, 05-12) A9 1 x 5.000; COT 1 Z1 2 x 5.000; NV 1 A9 1 x 30.000 (despachada en GD 1),
			// NV 2 A9 2 x 30.000;
			// BOL 1 Z1 (facturada en FAC 1) y BOL 2 A9 "Disco corte fino", de la oficina (vendedor 1); FAC 1 con el vendedor 7
			"INSERT INTO Empleado(Id, Nombre) VALUES(7, 'Vera Soto')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(7, 'V7')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, IdVendedor, Facturada, FechaRegistro, IdPeriodoContable) VALUES"
			+ "(2361, 50, 1, 20261210, 2302, 27000, 5130, 32130, 1, 0, 20261210, 0), (2362, 50, 2, 20261205, 2301, 5000, 950, 5950, 1, 0, 20261205, 0),"
			+ " (2371, 1002, 1, 20261210, 2302, 10000, 1900, 11900, 1, 0, 20261210, 0), (2381, 1001, 1, 20261210, 2302, 30000, 5700, 35700, 1, 0, 20261210, 0),"
			+ " (2382, 1001, 2, 20261211, 2301, 60000, 11400, 71400, 1, 0, 20261211, 0),"
			+ " (2391, 35, 1, 20261211, 2301, 8000, 1520, 9520, 1, 1, 20261211, 0), (2392, 35, 2, 20261211, 2301, 10000, 1900, 11900, 1, 0, 20261211, 0),"
			+ " (2393, 30, 1, 20261212, 2301, 8000, 1520, 9520, 7, 0, 20261212, 0)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(2361, 1, 2351, 'Alicate', 3, 9000, 27000),"
			+ " (2362, 1, 2352, 'Disco', 1, 5000, 5000), (2371, 1, 2351, 'Alicate', 2, 5000, 10000), (2381, 1, 2352, 'Disco', 1, 30000, 30000), (2382, 1, 2352, 'Disco', 2, 30000, 60000),"
			+ " (2391, 1, 2351, 'Alicate', 1, 8000, 8000), (2392, 1, 2352, 'Disco corte fino', 1, 10000, 10000), (2393, 1, 2351, 'Alicate', 1, 8000, 8000)",
			"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(2393, 2391), (2361, 2381)"})
			SCon.ejecutarAparte(admin, sql);
	}

	static final Periodo DICIEMBRE = new Periodo(12, 2026);

	// 164, Tesorería: cada orden de su combo (los cobros y cheques compartían una lista; depósitos y gastos tenían menos órdenes que opciones, y
	// Total de Gastos por Tipo por Mes las tenía cambiadas).
	@Test
	void ordenesDeTesoreria() throws Exception {
		// Listado de Pagos de Clientes: Cliente->Fecha->Id e Id (ordenaban por número y por cliente)
		assertEquals("2312 2311 2313", columna(cobros(1), 0));
		assertEquals("2311 2312 2313", columna(cobros(2), 0));
		// Cheques Recibidos: Fecha Cheque->Id e Id (ordenaban por fecha de recibo y por monto)
		assertEquals("2312 2313 2311", columna(rs.queryChecks(admin, 0, -1, -1, null, null, -1, -1, null, null, null, -1, false), 0));
		assertEquals("2311 2312 2313", columna(rs.queryChecks(admin, 3, -1, -1, null, null, -1, -1, null, null, null, -1, false), 0));
		// Listado de Depósitos: Correlativo interno y Monto (por monto y, sin orden, por fecha)
		assertEquals("9100 9200 9300", columna(rs.listadoDepositos(admin, 2, -1, null, -1, -1, 0, true, 0, null), 1));
		assertEquals("9100 9300 9200", columna(rs.listadoDepositos(admin, 3, -1, null, -1, -1, 0, true, 0, null), 1));
		// Listado de Gastos: Tipo->Fecha y Monto->Fecha (por monto y por fecha); "Usuario(ag)" CAJERO: sólo su gasto (listaba todos)
		assertEquals("2333 2331 2332", columna(rs.listExpenses(admin, 2, null, -1, -1, -1, null, null, -1, false), 0));
		assertEquals("2331 2333 2332", columna(rs.listExpenses(admin, 4, null, -1, -1, -1, null, null, -1, false), 0));
		assertEquals("2333", columna(rs.listExpenses(admin, 0, null, -1, -1, -1, null, "CAJERO", -1, false), 0));
		// Total de Gastos por Tipo por Mes: Total Anual y Tipo de Gasto
		assertEquals("Servicios Aseo", columna(rs.totalGastosPorTipoPorMes(admin, 0, 2026, -1, -1), 0));
		assertEquals("Aseo Servicios", columna(rs.totalGastosPorTipoPorMes(admin, 1, 2026, -1, -1), 0));
	}

	static Informe cobros(int orden) throws Exception {
		return rs.listPayments(admin, orden, -1, -1, null, -1, -1, -1, -1, null, -1, false, false, false, false, true, null, null, null, null);
	}

	// 164, compras, productos y líneas: las listas compartidas (ORDEN_DOC, ORDEN_PROD, ORDEN_LINEA) daban a estas ventanas órdenes de otras.
	@Test
	void ordenesDeComprasProductosYLineas() throws Exception {
		// Documentos de Proveedores: Fecha->Proveedor->… y Monto->Fecha->… (por número)
		assertEquals("7002 3001 7001", columna(rs.listPurchaseDocuments(admin, 0, -1, null, null, null, true, false, false, false, false), 1));
		assertEquals("7002 3001 7001", columna(rs.listPurchaseDocuments(admin, 6, -1, null, null, null, true, false, false, false, false), 1));
		// Listado de Productos: Categoría->…->descripción y Producto(descripción) (cambiados)
		assertEquals("Y1 Y2 A9 Z1", columna(rs.listProducts(admin, 0, null, null, -1, -1, -1, null, 1, false, false, false, false), 0));
		assertEquals("Z1 A9 Y1 Y2", columna(rs.listProducts(admin, 2, null, null, -1, -1, -1, null, 1, false, false, false, false), 0));
		// Detalles de Guías emitidas: Ítem->Guía (por fecha); Detalles de Cotizaciones y de NV versus Ventas: primero su número (corridos en uno)
		assertEquals("Alicate Disco", columna(rs.guideDetails(admin, 2, -1, null, -1, -1, -1, null, 0, false), 5));
		assertEquals("1", columna(rs.getQuotationDetails(admin, 0, -1, null, -1, -1, -1, null, false, -1, 0, 0), 1));
		// Lista de Comisiones según producto: Margen->Producto (por descripción): A9 con 0 %, Z1 con 50 %
		assertEquals("A9 Z1", columna(rs.queryProductCommissions(admin, 4, 0, 1, -1, -1, -1, null, DocumentTypes.PRICES_BOTH, true, false), 0));
		// Lista de Precios (modificación): Precio->Producto (por descripción): Z1 a 15.000 por su margen, A9 a 10.000
		assertEquals("A9 Z1", columna(rs.queryPriceList(admin, 8, 1, -1, -1, -1, null, 3, false, false, false, -1, -1, false, false, null, -1, 1), 2));
	}

	// 165: "con iva" (DocumentTypes.WITH_TAX) da el precio y el total de las líneas afectas con su IVA (daba los netos guardados).
	@Test
	void conIvaEnLasLineas() throws Exception {
		Informe cot = rs.getQuotationDetails(admin, 0, -1, null, -1, -1, -1, null, false, -1, DocumentTypes.WITH_TAX, 0);
		assertEquals("5950 11900", cot.get(0, cot.getNCol("Precio")) + " " + cot.get(0, cot.getNCol("Total")));
		Informe gd = rs.guideDetails(admin, 0, -1, null, -1, -1, -1, null, DocumentTypes.WITH_TAX, false);
		assertEquals("5950 10710", columna(gd, gd.getNCol("Precio")));
		Informe nv = rs.getDetailsReport(admin, 0, -1, null, -1, -1, -1, null, false, -1, DocumentTypes.WITH_TAX, false, -1, -1, false);
		assertEquals("35700 71400", columna(nv, nv.getNCol("Total")));
		Informe fc = rs.getPurchaseDetail(admin, 0, 2301, null, -1, -1, -1, null, false, DocumentTypes.WITH_TAX, false, null, -1, -1, -1, -1, false, false, false);
		assertEquals("21420 64260", fc.get(0, fc.getNCol("Precio")) + " " + fc.get(0, fc.getNCol("Total")));
		// Lista de Comisiones según producto: una sola columna de precio en las vistas s/IVA y c/IVA (daba las dos)
		Informe com = rs.queryProductCommissions(admin, 0, 0, 1, -1, -1, -1, null, DocumentTypes.PRICES_GROSS, true, false);
		assertEquals(-1, com.getNCol("Neto"));
		assertTrue(com.getNCol("Bruto") > 0);
		// Rentabilidad por Detalle de Compra, c/IVA: FAC 3001 X5 (exento) 2 x 1.800 y FAC 7001 Z1 3 x 18.000 contra su precio en LISTA BASE (4.000 sin IVA;
		// 15.000 por su margen, 17.850 con IVA), en las 13 y 16 columnas de la ventana (daba sólo las líneas); Listado de OT de Vehículos: 10 y 17 (daba 7)
		Informe rent = rs.buildPurchaseDetailReport(admin, 0, -1, null, -1, -1, -1, -1, DocumentTypes.GROSS, true);
		assertEquals("13 | 4000.0000 17850 | 8000 53550 | 4400 -9000", rent.getNCols() + " | " + columna(rent, rent.getNCol("$ Venta")) + " | "
				+ columna(rent, rent.getNCol("Total Venta")) + " | " + columna(rent, rent.getNCol("Margen")));
		assertEquals(16, rs.buildPurchaseDetailReport(admin, 0, -1, null, -1, -1, -1, -1, DocumentTypes.NET, false).getNCols());
		assertEquals(10, rs.listWorkOrders(admin, 0, -1, -1, null, -1, null, false, false, false, true).getNCols());
		assertEquals(17, rs.listWorkOrders(admin, 0, -1, -1, null, -1, null, false, false, false, false).getNCols());
	}

	// Modo y margen de Y1, modo y precio neto de Y2 en LISTA 2.
	static String lista2() throws Exception {
		return SCon.getAparte(admin, "SELECT CAST(Modo AS VARCHAR)||' '||CAST(CAST(Margen AS INT) AS VARCHAR) FROM PrecioLista WHERE IdProducto=2353").get(0, 0) + ", "
				+ SCon.getAparte(admin, "SELECT CAST(Modo AS VARCHAR)||' '||CAST(CAST(PrecioNeto AS INT) AS VARCHAR) FROM PrecioLista WHERE IdProducto=2354").get(0, 0);
	}

	// 167: lo que mandan las ventanas y el servidor no leía, o leía en otro lugar.
	@Test
	void filtrosYOpcionesQueMandanLasVentanas() throws Exception {
		// Lista de Precios (modificación), QUÉ MANDARÁ: un 20 % de margen a Y2 (manda el precio) con "El PRECIO" queda P a 12.000 (quedaba M y en 0);
		// un precio de 13.000 a Y1 (manda el margen) con "El MARGEN" queda M con 30 % (quedaba P); "Que siga igual" deja P a Y2 (lo pasaba a M)
		da.saveMargin(admin, new Vector<Object>(java.util.List.of(2354)), 2, new BigDecimal(20), PriceList.MODE_PRICE);
		da.savePrices(admin, new Vector<Object>(java.util.List.of(2353)), 2, new BigDecimal(13000), new BigDecimal(15470), PriceList.MODE_MARGIN);
		assertEquals("3 30, 1 12000", lista2());
		da.saveMargin(admin, new Vector<Object>(java.util.List.of(2354)), 2, new BigDecimal(50), -1);
		assertEquals("3 30, 1 15000", lista2());
		// Selección de Precio: la descripción del documento o la de la ficha (sólo buscaba el código)
		assertEquals(1, da.queryPrices(admin, null, -1, -1, 0, "Disco corte", false).size());
		assertEquals(0, da.queryPrices(admin, null, -1, -1, 0, "Disco corte", true).size());
		assertEquals(1, da.queryPrices(admin, null, -1, -1, 0, "Disco", true).size());
		// Detalle Ventas de la ficha de A9: su producto va en el 8° lugar (listaba todas las ventas)
		assertEquals("2", columna(rs.salesDetails(admin, 0, -1, -1, null, -1, -1, -1, 2352, null, false, -1, 0, false, null, false), 2));
		// Clasificación POR USO en Lista de Precios para Emitir Boleta: sólo A9
		assertEquals("A9", columna(rs.priceListReport(admin, 0, -1, 1, 2, -1, -1, -1, false, null, DocumentTypes.PRICES_BOTH, true, true, false), 0));
		// Totales Despachados por Vehículo, categoría Abrasivos: sólo GD 2, sin vehículo (la tomaba por un vehículo)
		assertEquals("(sin vehículo) 5000", columna(rs.dispatchedTotalsByVehicle(admin, 0, null, -1, 2302, -1, -1, -1, 0, false), 0) + " "
				+ columna(rs.dispatchedTotalsByVehicle(admin, 0, null, -1, 2302, -1, -1, -1, 0, false), 1));
		// Documentos con Vendedor asociado: sin la BOL 1 facturada; sin "Incluir oficina", sólo FAC 1 de Vera Soto (la oficina es el empleado 1)
		assertEquals("1 2", columna(rs.listDocumentsWithSellers(admin, 1, -1, -1, null, true), 2));
		assertEquals("1", columna(rs.listDocumentsWithSellers(admin, 1, -1, -1, null, false), 2));
		// Consolidado Productos Pendientes, Al $ Venta s/Iva con LISTA BASE: A9 2 x 10.000 (daba lo de la nota, 60.000)
		Informe pendientes = rs.consolidatedPendingProducts(admin, 0, -1, null, -1, -1, -1, false, 1, false, true, DocumentTypes.PRICE_WITHOUT_VAT, -1, null, false);
		assertEquals("A9 20000", columna(pendientes, 0) + " " + columna(pendientes, pendientes.getNCol("Total")));
		// Listado de Depósitos: los abonos (los de la prueba) sólo con "¿Incluir otros Pagos a Banco?" (se listaban siempre)
		assertEquals(0, rs.listadoDepositos(admin, 0, -1, null, -1, -1, 0, false, 0, null).size());
		// Documentos Nulos, "Período Contable"; Compras por Ítem, "Cuenta Contable"; Guías versus Facturación, "N°Nota Venta"
		SCon.ejecutarAparte(admin, "UPDATE Documento SET Nula=1, IdPeriodoContable=11 WHERE Id=2392");
		assertEquals(0, rs.buildNullReport(admin, 0, null, 12, -1, false).size());
		assertEquals(1, rs.buildNullReport(admin, 0, null, 11, -1, false).size());
		// FAC 77 registrada nula el 15-12-2026 (Registro de Factura Nula) queda en el período de diciembre (no tenía ninguno)
		da.registerNullInvoice(admin, 77, 30, new reutil.Fecha(20261215), -1, 0);
		int diciembre = SCon.getAparte(admin, "SELECT Id FROM PeriodoContable WHERE Anio=2026 AND Mes=12").getInt(0, 0);
		assertEquals("77", columna(rs.buildNullReport(admin, 0, null, diciembre, -1, false), 2));
		assertEquals(0, rs.buildReport(admin, 0, -1, null, -1, -1, null, 0, -1, 410101).size());
		assertEquals("Z1", columna(rs.buildReport(admin, 0, -1, null, -1, -1, null, 0, -1, 510202), 0));
		assertEquals(0, rs.queryDispatchDetails(admin, 0, -1, null, -1, -1, -1, null, false, -1, 0, false, -1, -1, 99, false).size());
		assertEquals("1", columna(rs.queryDispatchDetails(admin, 0, -1, null, -1, -1, -1, null, false, -1, 0, false, -1, -1, 1, false), 2));
	}
}
