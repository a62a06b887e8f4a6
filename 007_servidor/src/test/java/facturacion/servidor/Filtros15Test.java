package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.ReportServiceI;
import reutil.Fecha;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Filtros y órdenes que las ventanas mandan al servidor: cada informe pedido con los argumentos que manda su ventana, contra el
// servidor prendido en puertos libres, sobre registros que difieren en lo filtrado (el servidor los recibía y listaba todo, o en el mismo orden).
class Filtros15Test {

	@TempDir static Path carpeta;
	static ReportServiceI rs;
	static CatalogServiceI cs;
	static Usuario admin;
	static final Periodo NOVIEMBRE = new Periodo(11, 2026);
	static final int HOY = new Fecha().toInt();

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "46.464.646-4");
		rs = p.rs; cs = p.cs; admin = p.admin;
		sql("INSERT INTO Cliente(Id, Nombre, Rut) VALUES(1501, 'FE15 Rio Claro', '77.981.340-1'), (1502, 'FE15 El Roble', '76.111.222-8'),"
			+ " (1503, 'FE15 Perez', '12.345.678-5')",
			"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1501, 'F15 Pinturas Andinas', '76.333.444-9'), (1502, 'F15 Maderas del Sur', '76.555.666-K'),"
			+ " (1503, 'F15 Aceros', '96.777.888-1')",
			"INSERT INTO FacturadorElectronico(Rut, Email) VALUES(77981340, 'dte@rioclaro.cl'), (76111222, 's'), (76333444, 'dte@pinturas.cl'), (76555666, 's')");
	}

	// Tesorería > Cobranza > Listado de Pagos de Clientes: cobro 1 registrado hoy, en efectivo (sin fecha de destino); cobro 2 registrado el
	// 10-11 y depositado el 15-11. "Período Registro" y "Fecha Dest" noviembre: sólo el cobro 2 (se listaban ambos).
	@Test
	void pagosPorRegistroYFechaDestino() throws Exception {
		sql("INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto, FechaRegistro, FechaCobro) VALUES"
			+ "(1511, 1511, 20261218, 1501, 'EF', 100000, 20261218, 0), (1512, 1512, 20261210, 1501, 'CH', 50000, 20261110, 20261115)");
		assertEquals("1512 1511", columna(pagos(null, null), 0)); // orden 1: Cliente->Fecha->Id
		assertEquals("1512", columna(pagos(NOVIEMBRE, null), 0));
		assertEquals("1512", columna(pagos(null, NOVIEMBRE), 0));
		assertEquals("", columna(pagos(null, new Periodo(12, 2026)), 0));
	}

	static Informe pagos(Periodo registro, Periodo destino) throws Exception {
		return rs.listPayments(admin, 1, -1, 1501, null, -1, -1, -1, -1, null, -1, false, false, false, false, true, registro, null, null, destino);
	}

	// Fichas > Listado de Clientes y de Proveedores, "c/Fact.Electrónica?": portal SII (e-mail 's' en el listado de facturadores electrónicos),
	// mercado (otro e-mail), cualquiera (en el listado) y todos (se listaban todos con cada radio).
	@Test
	void clientesYProveedoresPorFacturacionElectronica() throws Exception {
		assertEquals("FE15 El Roble", columna(rs.listClients(admin, 0, "FE15", null, -1, -1, 2, -1, true, false, false), 1));
		assertEquals("FE15 Rio Claro", columna(rs.listClients(admin, 0, "FE15", null, -1, -1, 2, -1, false, true, false), 1));
		assertEquals("FE15 El Roble FE15 Rio Claro", columna(rs.listClients(admin, 0, "FE15", null, -1, -1, 2, -1, false, false, true), 1));
		assertEquals("FE15 El Roble FE15 Perez FE15 Rio Claro", columna(rs.listClients(admin, 0, "FE15", null, -1, -1, 2, -1, false, false, false), 1));
		assertEquals("F15 Maderas del Sur", columna(rs.listSuppliers(admin, 0, "F15", null, 2, true, false, false), 2));
		assertEquals("F15 Pinturas Andinas", columna(rs.listSuppliers(admin, 0, "F15", null, 2, false, true, false), 2));
		assertEquals("F15 Maderas del Sur F15 Pinturas Andinas", columna(rs.listSuppliers(admin, 0, "F15", null, 2, false, false, true), 2));
		assertEquals("F15 Aceros F15 Maderas del Sur F15 Pinturas Andinas", columna(rs.listSuppliers(admin, 0, "F15", null, 2, false, false, false), 2));
	}

	// Listado de Productos, "Con mat.primas?": sí, sólo el que tiene componentes; no, el otro (se listaban ambos).
	@Test
	void productosConMateriasPrimas() throws Exception {
		sql("INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(1531, 'F15A', 'Mesa'), (1532, 'F15B', 'Tabla')",
			"INSERT INTO ComponenteProducto(IdProducto, Linea, IdComponente, Cantidad) VALUES(1531, 1, 1532, 4)");
		assertEquals("F15A", columna(listarProductos(true, false), 0));
		assertEquals("F15B", columna(listarProductos(false, true), 0));
	}

	static Informe listarProductos(boolean si, boolean no) throws Exception {
		return rs.listProducts(admin, 0, null, null, -1, -1, -1, "F15", facturacion.ent.DocumentTypes.STATUS_ALL, false, false, si, no);
	}

	// Notas de Venta versus Despachos, N° Siniestro S-999: sólo la nota con ese siniestro (se listaban ambas); por Siniestro, S-100 primero.
	@Test
	void notasPorSiniestro() throws Exception {
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Siniestro) VALUES(1541, 1001, 1541, 20261201, 1503, 1190, 'S-999'),"
			+ " (1542, 1001, 1542, 20261201, 1503, 2380, 'S-100')");
		assertEquals("1541", columna(rs.getNotasVentaVsDespachos(admin, 0, -1, 1503, null, -1, -1, "S-999", 0), 1));
		assertEquals("1542 1541", columna(rs.getNotasVentaVsDespachos(admin, 3, -1, 1503, null, -1, -1, null, 0), 1));
	}

	// Compras > Listado de Órdenes de Compra (las dos ventanas), "Estado Aprobación": la orden 1 aprobada, la 2 no. ok: la 1; por aprobar: la 2
	// (ambas salían en los dos).
	@Test
	void ordenesDeCompraPorAprobacion() throws Exception {
		sql("INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Aprobada) VALUES(1551, 1, 801, 1551, 20261218, 1503, 59500, 1),"
			+ " (1552, 1, 801, 1552, 20261218, 1503, 14280, 0)");
		assertEquals("1551", columna(rs.listOrders(admin, 0, 1503, null, -1, false, true, false), 1));
		assertEquals("1552", columna(rs.listOrders(admin, 0, 1503, null, -1, false, false, true), 1));
		assertEquals("1551", columna(rs.listPurchaseOrders(admin, 0, 1503, null, -1, true, false, false, false), 1));
		assertEquals("1552", columna(rs.listPurchaseOrders(admin, 0, 1503, null, -1, false, true, false, false), 1));
		assertEquals("1551 1552", columna(rs.listPurchaseOrders(admin, 0, 1503, null, -1, false, false, false, false), 1));
	}

	// Listado de Facturas Factorizadas, "Período Factoring": la factura 1 factorizada el 18-12, la 2 el 10-11; noviembre: la 2; diciembre: la 1.
	@Test
	void facturasPorFechaDeFactoring() throws Exception {
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo, Factorizada) VALUES(1561, 33, 1561, 20261101, 1502, 476000, 476000, 1),"
			+ " (1562, 33, 1562, 20261101, 1502, 249900, 249900, 1)",
			"INSERT INTO Factoring(Id, Tipo, Fecha) VALUES(1561, 2, 20261218), (1562, 2, 20261110)",
			"INSERT INTO ItemFactoring(Id, IdFactoring, Orden, IdDocumento, Monto) VALUES(1561, 1561, 1, 1561, 476000), (1562, 1562, 1, 1562, 249900)");
		assertEquals("1562", columna(rs.listFactoredInvoices(admin, 0, 1502, -1, NOVIEMBRE, null, null, false, false), 3));
		assertEquals("1561", columna(rs.listFactoredInvoices(admin, 0, 1502, -1, new Periodo(12, 2026), null, null, false, false), 3));
	}

	// Listado de Depósitos, "ID Pago": el depósito 9101 tiene el pago 1571 y el 9102 el 1572; cada ID lista sólo su depósito.
	@Test
	void depositosPorPago() throws Exception {
		sql("INSERT INTO Deposito(Id, Fecha, Monto, NumeroComprobante) VALUES(1571, 20261218, 40000, 9101), (1572, 20261218, 60000, 9102)",
			"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto, IdDeposito) VALUES(1571, 1571, 20261218, 1502, 'CH', 40000, 1571),"
			+ " (1572, 1572, 20261218, 1502, 'CH', 60000, 1572)");
		assertEquals("9101", columna(rs.listadoDepositos(admin, 0, -1, null, -1, 1571, -1, false, -1, null), 1));
		assertEquals("9102", columna(rs.listadoDepositos(admin, 0, -1, null, -1, 1572, -1, false, -1, null), 1));
	}

	// Registro de Pagos de Clientes de un usuario sin los permisos 201, 221, 222 y 223 ("Boletas del día al Cliente:"): de la factura de hoy, la
	// boleta de hoy y la de ayer, sólo la boleta de hoy (salían las tres); sin restricción, las tres.
	@Test
	void deudaDelCajeroRestringido() throws Exception {
		int ayer = Integer.parseInt(java.time.LocalDate.now().minusDays(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
		sql("INSERT INTO Cliente(Id, Nombre, Rut) VALUES(1581, 'F15 Aridos', '79.345.678-6')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(1581, 33, 1581, " + HOY + ", 1581, 119000, 119000),"
			+ " (1582, 39, 1582, " + HOY + ", 1581, 11900, 11900), (1583, 39, 1583, " + ayer + ", 1581, 5950, 5950)");
		assertEquals("1582", numeros(cs.getDebtInfo(admin, 1581, true, true, true, -1)));
		assertEquals("1583 1581 1582", numeros(cs.getDebtInfo(admin, 1581, true, true, false, -1)));
	}

	static String numeros(facturacion.ent.DebtInfo d) {
		String s = "";
		for (Object o : d.debts) s += (s.isEmpty() ? "" : " ") + ((facturacion.ent.DebtItem) o).number;
		return s;
	}

	// Estado de Cuentas de Clientes, "Ordenar por": Alfa (RUT 20 millones, debe 50.000), Beta (9 millones, 10.000), Zeta (15 millones, 100.000).
	// Por nombre, por RUT y por lo pendiente dan tres órdenes distintos (salía siempre por id).
	@Test
	void estadoDeCuentaOrdenado() throws Exception {
		sql("INSERT INTO Cliente(Id, Nombre, Rut, IdRutaDespacho) VALUES(1593, 'F15 Zeta', '15.000.000-5', 15), (1591, 'F15 Alfa', '20.000.000-5', 15),"
			+ " (1592, 'F15 Beta', '9.000.000-3', 15)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(1591, 33, 1591, 20261201, 1591, 50000, 50000),"
			+ " (1592, 33, 1592, 20261201, 1592, 10000, 10000), (1593, 33, 1593, 20261201, 1593, 100000, 100000)");
		assertEquals("F15 Alfa F15 Beta F15 Zeta", columna(estado(0), 1));
		assertEquals("F15 Beta F15 Zeta F15 Alfa", columna(estado(1), 1));
		assertEquals("F15 Zeta F15 Alfa F15 Beta", columna(estado(2), 1));
	}

	static Informe estado(int orden) throws Exception {
		return rs.clientAccountStatement(admin, orden, -1, null, -1, false, false, true, 15, -1, -1, false);
	}

	// Listado de Vales de Traspaso, "Ordenamiento": vale 1 (20-11, de NORTE), 2 (19-11, de NORTE) y 3 (19-11, de CENTRO); por número 1 2 3,
	// por fecha y número 2 3 1, por fecha, bodega de origen y de destino 3 2 1, con y sin detalle (salía siempre por fecha y número).
	@Test
	void valesDeTraspasoOrdenados() throws Exception {
		sql("INSERT INTO Bodega(Id, Nombre) VALUES(1591, 'F15 NORTE'), (1592, 'F15 CENTRO')",
			"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(1591, 'F15T', 'Taladro')",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdBodega, IdBodegaDestino) VALUES(1594, 1008, 1, 20261120, 1591, 1592), (1595, 1008, 2, 20261119, 1591, 1592),"
			+ " (1596, 1008, 3, 20261119, 1592, 1591)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(1594, 1, 1591, 2, 5000, 10000), (1595, 1, 1591, 3, 5000, 15000),"
			+ " (1596, 1, 1591, 1, 5000, 5000)");
		String[] esperados = {"1 2 3", "2 3 1", "3 2 1"};
		for (int orden = 0; orden < 3; orden++) {
			assertEquals(esperados[orden], columna(rs.listTransfers(admin, orden, NOVIEMBRE, -1, -1, -1, -1, false), 1));
			assertEquals(esperados[orden], columna(rs.listTransfers(admin, orden, NOVIEMBRE, -1, -1, -1, -1, true), 1));
		}
	}

	// "Período Registro" de los documentos por pagar de proveedores y de clientes (Pago Masivo) y de Totales Descuadrados: el documento
	// registrado hoy (el día que guarda al registrarlo) y el registrado el 10-11; noviembre: sólo el segundo; hoy: sólo el primero.
	@Test
	void documentosPorPeriodoDeRegistro() throws Exception {
		sql("INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total, Saldo) VALUES(1601, 1, 33, 7001, 20261101, 1501, 50000, 9500, 59500, 59500)",
			"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total, Saldo, FechaRegistro) VALUES(1602, 1, 33, 7002, 20261101, 1501, 40000, 7600,"
			+ " 47600, 47600, 20261110)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(1603, 33, 1603, 20261101, 1503, 476000, 476000)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo, FechaRegistro) VALUES(1604, 33, 1604, 20261101, 1503, 249900, 249900, 20261110)");
		Periodo hoy = new Periodo(new Fecha(HOY), new Fecha(HOY));
		for (Periodo[] p : new Periodo[][] {{NOVIEMBRE}, {hoy}}) {
			boolean nov = p[0] == NOVIEMBRE;
			assertEquals(nov ? "7002" : "7001", columna(rs.listPurchaseDocuments(admin, 0, 1501, null, null, p[0], true, false, false, false, false), 1));
			assertEquals(nov ? "1604" : "1603", columna(rs.listarDocumentos(admin, 0, 1503, null, null, p[0], -1, true, false, false, false, -1, true, false, false, false, false), 3));
			assertEquals(nov ? "7002" : "7001", columna(rs.getUnreconciledTotals(admin, 0, 1501, -1, p[0], null, -1, -1, 1), 3));
		}
	}

	static void sql(String... sentencias) throws Exception {
		for (String s : sentencias) SCon.ejecutarAparte(admin, s);
	}

	static String columna(Informe inf, int col) {
		String s = "";
		for (int i = 0; i < inf.size(); i++) s += (s.isEmpty() ? "" : " ") + inf.get(i, col);
		return s;
	}
}
