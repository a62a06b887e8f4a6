package facturacion.servidor;

import static facturacion.servidor.Filtros15Test.columna;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Como las ventanas piden al servidor prendido en puertos libres. Clientes Constructora (2401) y Aridos (2402), proveedor
// Aceros (2401); C10 Tornillo y B30 Alambre. Centros de costo M5 Casa Central (cliente relacionado Constructora) y N7 Obra Norte.
class Informes24Test {

	@TempDir static Path carpeta;
	static ReportServiceI rs;
	static DataAccessI da;
	static CatalogServiceI cs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "46.464.646-4");
		rs = p.rs; da = p.da; cs = p.cs; admin = p.admin;
		for (String sql : new String[] {"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2401, 'Constructora', '76.100.100-1'), (2402, 'Aridos', '76.200.200-2')",
			"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2401, 'Aceros', '76.300.300-3')",
			"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(2411, 'C10', 'Tornillo'), (2412, 'B30', 'Alambre')",
			"INSERT INTO CentroCosto(Id, Codigo, Nombre, IdCliente) VALUES(2421, 'M5', 'Casa Central', 2401), (2422, 'N7', 'Obra Norte', 0)",
			"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 130)"})
			SCon.ejecutarAparte(admin, sql);
	}

	static void sql(String... sqls) throws Exception {
		for (String s : sqls) SCon.ejecutarAparte(admin, s);
	}

	// 173.1. Lista de Precios: un producto exento por margen (costo 2.000, 100 %) y por delta de esa lista (1,1) lleva su neto como bruto; uno afecto, con IVA.
	@Test
	void exentoPorMargenSinIva() throws Exception {
		sql("INSERT INTO Producto(Id, Codigo, Descripcion, TipoIVA, CostoPromedio) VALUES(2413, 'X1', 'Manual tecnico', 1, 2000), (2414, 'T1', 'Taladro', 0, 2000)",
			"INSERT INTO ListaPrecios(Id, Nombre, IdListaBase) VALUES(2431, 'DELTA', 1)",
			"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, Margen) VALUES(1, 2413, " + PriceList.MARGIN_MODE + ", 100), (1, 2414, " + PriceList.MARGIN_MODE + ", 100)",
			"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, Factor) VALUES(2431, 2413, " + PriceList.MODE_DELTA + ", 1.1)");
		facturacion.ent.Product2 margen = da.loadProductPrice(admin, 1, 2413), delta = da.loadProductPrice(admin, 2431, 2413), afecto = da.loadProductPrice(admin, 1, 2414);
		assertEquals("4000 4000 4400 4400 4000 4760", margen.netPrice.intValue() + " " + margen.grossPrice.intValue() + " " + delta.netPrice.intValue() + " "
			+ delta.grossPrice.intValue() + " " + afecto.netPrice.intValue() + " " + afecto.grossPrice.intValue());
	}

	// 173.2. Listado de Productos, vista c/Costos: "Última Compra" es la de la factura (320), no la de una orden de compra posterior (999).
	@Test
	void ultimaCompraNoEsUnaOrden() throws Exception {
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdProveedor, Compra, Neto) VALUES(2441, 30, 500, 20261210, 2401, 1, 3200), (2442, 801, 7, 20261215, 2401, 1, 3996)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(2441, 1, 2411, 'Tornillo', 10, 320, 3200),"
			+ " (2442, 1, 2411, 'Tornillo', 4, 999, 3996)");
		Informe inf = rs.listProductsWithCosts(admin, 0, null, null, -1, -1, -1, "C10", null, false, false, true);
		assertEquals(320, inf.getBigDecimal(0, inf.getNCol("Última Compra")).intValue());
	}

	// 173.3. Listado de Cheques y Vales Vista Recibidos: un anticipo no lista en "Documentos" su documento interno (numerado con el id del cliente); el pago
	// de una factura, su número.
	@Test
	void anticipoSinDocumentoInterno() throws Exception {
		int aFavor = cs.getAdvanceDebtId(admin, 2402);
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, Total) VALUES(2451, 30, 31, 20261210, 2401, 5000, 5000)",
			"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto, NumeroCheque) VALUES(2451, 1, 20261211, 2402, 'CH', 7000, '801'), (2452, 2, 20261212, 2401, 'CH', 5000, '802')",
			"INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(2451, " + aFavor + ", 7000), (2452, 2451, 5000)");
		Informe inf = rs.queryChecks(admin, 0, -1, -1, null, null, -1, -1, null, null, null, -1, false);
		int doc = inf.getNCol("Documentos"), cheque = inf.getNCol("N° Cheque");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < inf.size(); i++) if (("" + inf.get(i, cheque)).startsWith("80")) s.append(inf.get(i, cheque)).append(':').append(inf.get(i, doc) == null ? "" : inf.get(i, doc)).append(' ');
		assertEquals("801: 802:31 ", s.toString());
	}

	// 173.4. Totales por Centro de Costo: las compras del centro, no sus ventas; "Cliente relacionado" es el del centro. Su "ver detalles" (Informe de
	// Detalles de Compras del centro, "sin invoices": sin las de importación) lista la FE 9500 (no listaba facturas: leía "invoices" como las de compra).
	@Test
	void centroDeCostoTotalizaSusCompras() throws Exception {
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdProveedor, Compra, IdCentroCosto, Neto, IVA, Total) VALUES(2461, 33, 9500, 20261219, 2401, 1, 2421, 7000, 1330, 8330),"
			+ " (2462, 33, 9501, 20261219, 2401, 1, 2422, 3000, 570, 3570)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdCentroCosto, Neto, IVA, Total) VALUES(2463, 35, 61, 20261219, 2402, 2421, 2000, 380, 2380)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(2461, 1, 2412, 'Alambre', 14, 500, 7000)");
		Periodo diciembre = new Periodo(new reutil.Fecha(20261219));
		Informe todos = rs.getCostCenterTotals(admin, 0, -1, -1, -1, diciembre, null, true), deConstructora = rs.getCostCenterTotals(admin, 0, -1, 2401, -1, diciembre, null, true);
		assertEquals("M5 N7 7000 3000 | M5 7000", columna(todos, 0) + " " + columna(todos, todos.getNCol("Total")) + " | " + columna(deConstructora, 0) + " "
			+ columna(deConstructora, deConstructora.getNCol("Total")));
		Informe detalles = rs.getPurchaseDetails(admin, 0, -1, null, -1, -1, -1, null, false, 0, false, null, todos.getExtraInt(0, "id"), -1, -1, -1, false, true, false);
		assertEquals("1 9500", detalles.size() + " " + detalles.get(0, 2));
	}

	// 173.5. Lista de Productos, vista c/Códigos dados por Cliente, con los sin código: el código vacío (la ventana ofrece "" + la celda al modificarlo).
	@Test
	void sinCodigoDeClienteVacio() throws Exception {
		sql("INSERT INTO CodigoCliente(IdProducto, IdCliente, Codigo) VALUES(2411, 2401, 'M1')");
		Informe inf = rs.queryClientProductCodes(admin, 2, 2401, -1, -1, -1, null, true, false);
		assertEquals("B30 , C10 M1, ", inf.get(0, 0) + " " + inf.get(0, 3) + ", " + inf.get(1, 0) + " " + inf.get(1, 3) + ", ");
	}

	// 174.3. Líneas de ítem libre (sin producto): Informe de Detalles de Ventas las lista, y con "I.L." (producto 0) sólo ellas; Informe de Ventas por Ítem
	// las agrupa por su descripción; Informe de Detalles de Compras igual con "I.L.".
	@Test
	void lineasDeItemLibre() throws Exception {
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(2471, 35, 3, 20261105, 2401, 1833, 348, 2181)",
			"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdProveedor, Compra, Neto, IVA, Total) VALUES(2472, 30, 7500, 20261105, 2401, 1, 1500, 285, 1785)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(2471, 1, 2412, 'Alambre', 2, 500, 1000),"
			+ " (2471, 2, 0, 'Flete', 1, 833, 833), (2472, 1, 2412, 'Alambre', 2, 500, 1000), (2472, 2, 0, 'Flete compra', 1, 500, 500)");
		Periodo noviembre = new Periodo(new reutil.Fecha(20261105));
		Informe todas = rs.getSalesDetails(admin, 4, -1, -1, noviembre, -1, -1, -1, -1, null, false, -1, 0, false, null, false),
			libres = rs.getSalesDetails(admin, 4, -1, -1, noviembre, -1, -1, -1, 0, null, false, -1, 0, false, null, false),
			porItem = rs.getItemSales(admin, 1, -1, -1, noviembre, -1, -1, -1, null, 0, -1, -1),
			compras = rs.getPurchaseDetails(admin, 0, -1, noviembre, -1, -1, 0, null, false, 0, false, null, -1, -1, -1, -1, false, false, false);
		int d = todas.getNCol("Descripción");
		assertEquals("Alambre Flete | 1 Flete | Alambre 1000 Flete 833 | 1 Flete compra", todas.get(0, d) + " " + todas.get(1, d) + " | " + libres.size() + " "
			+ libres.get(0, d) + " | " + porItem.get(0, 1) + " " + porItem.get(0, 3) + " " + porItem.get(1, 1) + " " + porItem.get(1, 3) + " | " + compras.size() + " "
			+ compras.get(0, compras.getNCol("Descripción")));
	}

	// 174.4. Listado de Facturas y NC/ND (c/Período Contable) y Listado de Facturas y Notas de Crédito y Débito: la nota de crédito resta en los totales.
	@Test
	void notaDeCreditoRestaEnLosTotales() throws Exception {
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(2481, 30, 41, 20261001, 2401, 10000, 1900, 11900, 11900),"
			+ " (2482, 30, 42, 20261001, 2402, 20000, 3800, 23800, 23800), (2483, 60, 41, 20261001, 2401, 1000, 190, 1190, 1190)");
		Periodo octubre = new Periodo(new reutil.Fecha(20261001));
		Informe pdfs = rs.createReport(admin, 0, -1, octubre, -1, -1, false),
			notas = rs.getInvoiceListing(admin, 0, -1, octubre, null, null, -1, null, false, false, false, true, -1, -1, false, true);
		assertEquals("29000 5510 34510 | 34510 34510", pdfs.getTotal("Neto") + " " + pdfs.getTotal("IVA") + " " + pdfs.getTotal("Total") + " | " + notas.getTotal("Total")
			+ " " + notas.getTotal("Saldo"));
	}

	// 174.5. Documentos Tributarios Anulados y Eliminados: la FAC 51 anulada y la 52 eliminada se listan con su fecha, hora y usuario, y se filtran por ellos;
	// el detalle de la eliminada dice quién y cuándo, y su eliminación definitiva la saca de la lista.
	@Test
	void anuladosYEliminadosConFechaYUsuario() throws Exception {
		sql("INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Neto, Total, Saldo) VALUES(30, 51, 20260901, 2401, 100, 100, 100), (30, 52, 20260901, 2402, 200, 200, 200)");
		int id52 = SCon.getAparte(admin, "SELECT Id FROM Documento WHERE Tipo=30 AND Numero=52").getInt(0, 0);
		sql("INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(" + id52 + ", 1, 2411, 'Tornillo', 1, 200, 200)");
		da.voidDocument(admin, 51, DocumentTypes.INVOICE, 0);
		da.deleteInvoice(admin, 52, DocumentTypes.INVOICE, 2402);
		Periodo hoy = new Periodo(new reutil.Fecha()), antes = new Periodo(new reutil.Fecha(20260901));
		Informe ambos = rs.listDeletedDocuments(admin, 0, -1, -1, antes, hoy, -1, null, "ADMIN", true, false);
		assertEquals("51 52 | A E | ADMIN ADMIN", nulos(ambos));
		assertEquals(new reutil.Fecha().toString(), "" + ambos.get(0, 0));
		assertEquals(0, rs.listDeletedDocuments(admin, 0, -1, -1, antes, antes, -1, null, null, true, false).size() + rs.listDeletedDocuments(admin, 0, -1, -1, antes, hoy, -1,
			null, "VENDE2", true, false).size());
		facturacion.ent.SalesDocument eliminada = da.getVoidedDocument(admin, id52);
		assertEquals("0 ADMIN " + new reutil.Fecha() + " 1", eliminada.removalType + " " + eliminada.deletedBy + " " + eliminada.deletedDate + " " + eliminada.lines.size());
		da.deleteDocuments(admin, new Vector<Object>(java.util.List.of(id52)));
		assertEquals("51 | A | ADMIN", nulos(rs.listDeletedDocuments(admin, 0, -1, -1, antes, null, -1, null, null, true, false)));
	}

	// Número, Fue y Usuario de los documentos del listado.
	static String nulos(Informe inf) {
		return columna(inf, inf.getNCol("Número")) + " | " + columna(inf, inf.getNCol("Fue")) + " | " + columna(inf, inf.getNCol("Usuario"));
	}

	// 174.6. Emisión de Orden de Trabajo de Vehículo: la orden guarda su sucursal y su Encargado (vuelven al reabrirla), y Listado de OT de Vehículos filtra
	// y ordena por el Encargado, no por el vendedor.
	@Test
	void ordenDeVehiculoConSucursalYEncargado() throws Exception {
		sql("INSERT INTO Vehiculo(Id, Patente, IdCliente) VALUES(2491, 'KJTR45', 2401)", "INSERT INTO Empleado(Id, Nombre) VALUES(2491, 'Zamora'), (2492, 'Alvarez')");
		int[][] ordenes = {{2491, 1}, {2492, 2491}, {2491, 2492}}; // Encargado y vendedor de cada una
		int primera = 0;
		for (int[] e : ordenes) {
			facturacion.ent.WorkOrder5 o = new facturacion.ent.WorkOrder5();
			o.clientId = 2401;
			o.vehicleId = 2491;
			o.fechaEmision = new reutil.Fecha();
			o.idSucursal = 1;
			o.idEncargado = e[0];
			o.sellerId = e[1];
			int n = cs.guardarOrdenTrabajo(admin, o, false);
			if (primera == 0) primera = n;
		}
		facturacion.ent.WorkOrder5 leida = cs.getWorkOrder(admin, primera, DocumentTypes.ORDEN_TRABAJO);
		Informe porEncargado = rs.listWorkOrders(admin, 1, 2491, -1, null, -1, null, false, false, false, true), deZamora = rs.listWorkOrders(admin, 0, 2491, -1, null, 2491,
			null, false, false, false, true);
		StringBuilder s = new StringBuilder(leida.idSucursal + " " + leida.idEncargado + " |");
		for (int i = 0; i < porEncargado.size(); i++) s.append(' ').append(((Number) porEncargado.get(i, 1)).intValue() - primera).append(porEncargado.get(i, porEncargado.getNCol("Sucursal")) == null ? "" : "s");
		s.append(" |");
		for (int i = 0; i < deZamora.size(); i++) s.append(' ').append(((Number) deZamora.get(i, 1)).intValue() - primera);
		assertEquals("1 2491 | 1s 0s 2s | 0 2", s.toString());
	}
}
