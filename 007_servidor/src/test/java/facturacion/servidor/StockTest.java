/*
 * Exercises stock vouchers, costs, price lists and product reports through the remote interfaces:
 * the CatalogServiceI taken from the Prueba fixture, plus DataAccessI and ReportServiceI that each
 * test looks up with java.rmi.Naming from the stored url. All tests share one database prepared
 * once in @BeforeAll, so products, warehouses and movements pile up across tests in whatever order
 * JUnit runs them. For that reason most assertions compare against a stock read before the action,
 * use product ids of their own, or scan a listing for their own row instead of trusting a fixed
 * position. The stock helper reads MovimientoStock directly with SQL, so the tests check the
 * stored movements and not only what the services report back.
 */
package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.rmi.Naming;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.AlternativeValue;
import facturacion.ent.Characteristic;
import facturacion.ent.DetalleToma;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.AdjustmentVoucher;
import facturacion.ent.AuthRequest;
import facturacion.ent.BomComponent;
import facturacion.ent.AuthResponse;
import facturacion.ent.InventoryCount;
import facturacion.ent.Invoice;
import facturacion.ent.ItemLine;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.ProductData;
import facturacion.ent.ProductRow;
import facturacion.ent.ProductStock;
import facturacion.ent.QuantityEntry;
import facturacion.ent.StockLevel;
import facturacion.ent.ProductionOrder;
import facturacion.ent.TransferVoucher;
import facturacion.ent.ValeEntrada;
import facturacion.ent.Voucher;
import facturacion.ent.VoucherDetail;
import facturacion.ent.WorkOrder;
import reutil.CException;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Vales de stock por "CatalogService" como los usa el cliente, contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class StockTest {

	@TempDir static Path carpeta;
	/**
	 * The catalog service used directly by most tests; the other two interfaces are fetched per
	 * test from url instead of being kept here.
	 */
	static CatalogServiceI servicio;
	static Usuario admin;
	/**
	 * Base naming URL; tests append "DataAccess" or "ReportService" to it for Naming.lookup, and
	 * the returned stub is cast to the matching interface.
	 */
	static String url;

	/**
	 * Runs once for the class, so every row inserted here is visible to every test, and nothing a
	 * test inserts is ever rolled back.
	 */
	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "44.444.444-4");
		url = p.url; servicio = p.cs; admin = p.admin;
		// The pack test relies on this setting, because its invoice must leave MovimientoStock
		// rows for the equivalent product.
		p.opcionesDeStock(1, 1); // sus facturas y boletas mueven stock
		// Grants ADMIN permission ids 130 and 103 and inserts products 1 and 2; product 1 is the
		// default of linea, and product 2 must be named Tuerca because the line-reassignment test
		// reads that description back.
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 130)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(1, 'P1', 'Perno')");
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 103)", "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(2, 'P2', 'Tuerca')");
		// los productos nuevos (id: el mayor más uno) quedan después de los que las pruebas insertan con su id
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(1000, 'Z1000', 'Reserva')");
		// MERGE with KEY(Id) inserts warehouse 1 or overwrites it if it already exists, while
		// warehouse 2 is a plain INSERT; the names Central and Sala are asserted later by the
		// entry-voucher and storekeeper listings.
		SCon.ejecutarAparte(admin, "MERGE INTO Bodega(Id, Codigo, Nombre) KEY(Id) VALUES(1, 'B1', 'Central')", "INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'B2', 'Sala')");
	}

	/**
	 * Builds a detail for product 1 in the given warehouse at unit cost 100, so an entry of 10
	 * units totals 10 × 100 = 1000. Warehouse 0 is passed for transfer lines, whose origin and
	 * destination come from the voucher header.
	 */
	static VoucherDetail linea(int bodega, String cantidad) {
		VoucherDetail d = new VoucherDetail();
		d.productId = 1;
		d.warehouseId = bodega;
		d.quantity = new BigDecimal(cantidad);
		d.unitCost = new BigDecimal("100");
		return d;
	}

	// El stock del producto 1 en la bodega: sus movimientos en documentos vigentes.
	static BigDecimal stock(int bodega) throws Exception {
		// COALESCE turns the empty sum of a warehouse with no movements into 0, and the Nula=0
		// join drops annulled documents, which is why annulling a voucher brings this value back
		// to what it was before.
		return SCon.getAparte(admin, "SELECT COALESCE(SUM(m.Cantidad), 0) FROM MovimientoStock m JOIN Documento d ON d.Id=m.IdDocumento WHERE d.Nula=0 AND m.IdProducto=1 AND m.IdBodega="
				+ bodega).getBigDecimal(0, 0);
	}

	/**
	 * Saves, reads, revises and annuls an entry voucher, checking its header, its total and its
	 * effect on stock.
	 */
	@Test
	void valeDeEntradaGuardadoLeidoYAnulado() throws Exception {
		// Baseline stock, because other tests also move product 1 in warehouse 1 and the absolute
		// value is not known here.
		BigDecimal antes = stock(1);
		ValeEntrada v = new ValeEntrada();
		v.observaciones = "compra local";
		v.lines.add(linea(1, "10"));
		int n = servicio.saveStockEntry(admin, v);
		ValeEntrada leido = servicio.obtenerValeEntrada(admin, n);
		assertEquals("compra local", leido.observaciones);
		assertEquals("P1", ((VoucherDetail) leido.lines.get(0)).code);
		// One line of 10 units at cost 100 gives the expected total of 1000.
		assertEquals(0, new BigDecimal("1000").compareTo(leido.total));
		assertEquals(0, antes.add(BigDecimal.TEN).compareTo(stock(1)));
		// The revision adds a line in warehouse 2, which does not affect the warehouse 1 checks
		// that follow.
		leido.lines.add(linea(2, "1"));
		assertEquals(1, servicio.guardarValeEntrada(admin, leido)); // guardarlo de nuevo es su revisión 1
		servicio.anularValeEntrada(admin, n);
		// The assertion expects estado 1 on the voucher once it has been annulled.
		assertEquals(1, servicio.obtenerValeEntrada(admin, n).estado);
		// Back to the baseline: the 10 units entered no longer count because their document is now
		// marked Nula.
		assertEquals(0, antes.compareTo(stock(1)));
		// A second annulment of the same voucher must be rejected.
		assertThrows(CException.class, () -> servicio.anularValeEntrada(admin, n));
		// Saving the already numbered and annulled voucher again through saveStockEntry is also
		// expected to throw.
		assertThrows(CException.class, () -> servicio.saveStockEntry(admin, leido));
	}

	/**
	 * Entry of 8 in warehouse 1, then a transfer of 3 to warehouse 2: warehouse 1 ends 8 − 3 = 5
	 * above its baseline and warehouse 2 ends 3 above its own.
	 */
	@Test
	void traspasoMueveDeUnaBodegaALaOtraYLaTomaDejaLoContado() throws Exception {
		BigDecimal antes1 = stock(1), antes2 = stock(2);
		ValeEntrada v = new ValeEntrada();
		v.lines.add(linea(1, "8"));
		servicio.saveStockEntry(admin, v);
		TransferVoucher t = new TransferVoucher();
		// A fixed number so that getTransferVoucher can read the voucher back by that number.
		t.number = 5;
		t.originId = 1;
		t.destinationId = 2;
		t.details.add(linea(0, "3"));
		servicio.saveTransferVoucher(admin, t);
		assertEquals(2, servicio.getTransferVoucher(admin, 5).destinationWarehouse);
		assertEquals(0, antes1.add(new BigDecimal("5")).compareTo(stock(1)));
		assertEquals(0, antes2.add(new BigDecimal("3")).compareTo(stock(2)));
		// The count sets warehouse 2 to an absolute 2 whatever stock it held before, so the final
		// check compares with 2 and not with a baseline.
		InventoryCount toma = new InventoryCount();
		DetalleToma d = new DetalleToma();
		d.productId = 1;
		d.warehouseId = 2;
		d.quantity = new BigDecimal("2");
		toma.details.add(d);
		servicio.saveTomaInventario(admin, toma);
		assertEquals(0, new BigDecimal("2").compareTo(stock(2)));
	}

	/**
	 * Two entries of 10 units of product 2 at 100 and 200 give an average of (1000 + 2000) / 20 =
	 * 150; after changeCostMethod returns 0, the current cost is expected to be the last cost,
	 * 200.
	 */
	@Test
	void costoActualPromedioOUltimoSegunElMetodo() throws Exception {
		for (String costo : new String[] {"100", "200"}) {
			ValeEntrada v = new ValeEntrada();
			VoucherDetail d = linea(1, "10");
			d.productId = 2;
			d.unitCost = new BigDecimal(costo);
			v.lines.add(d);
			servicio.saveStockEntry(admin, v);
		}
		Vector<Integer> ids = new Vector<>(List.of(2));
		assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) servicio.getCurrentCosts(admin, ids).get(0)));
		assertEquals(0, servicio.changeCostMethod(admin, ids, 1));
		assertEquals(0, new BigDecimal("200").compareTo((BigDecimal) servicio.getCurrentCosts(admin, ids).get(0)));
		// The assertion reads row 1, column 6 of the cost-changes report and expects the new cost
		// of 200 there.
		Informe cambios = ((ReportServiceI) Naming.lookup(url + "ReportService")).costChanges(admin, 0, null, -1, -1, 2, null, false);
		assertEquals(0, new BigDecimal("200").compareTo(cambios.getBigDecimal(1, 6)));
	}

	/**
	 * Creates a characteristic with two values, assigns one to a product in category 9, and checks
	 * the classified listing, a product move and a delete that must be refused.
	 */
	@Test
	void productosDeUnaCategoriaConElValorDeSuCaracteristica() throws Exception {
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		Characteristic c = new Characteristic();
		c.code = "COLOR";
		c.name = "Color";
		int idC = datos.insertCharacteristic(admin, c);
		for (String valor : new String[] {"Rojo", "Azul"}) {
			AlternativeValue v = new AlternativeValue();
			v.characteristicId = idC;
			v.value = valor;
			datos.insertAlternativeValue(admin, v);
		}
		Informe valores = datos.getAlternativeValues(admin, idC);
		// The test expects Azul at row 1 and takes that row's id extra as the value to assign.
		assertEquals("Azul", valores.get(1, 0));
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria) VALUES(3, 'P3', 'Polera', 9)");
		Vector<Integer> ids = new Vector<>(List.of(3));
		servicio.setCharacteristicValue(admin, ids, idC, valores.getExtraInt(1, "id"));
		Informe productos = servicio.getClassifiedProducts(admin, 9, 0, 2, false, new Vector<>(List.of(idC)));
		assertEquals(1, productos.size());
		assertEquals("Azul", productos.get(0, 2));
		// After this move, category 9 is queried again and must come back empty.
		servicio.moveProducts(admin, ids, 0, 8, 0);
		assertEquals(0, servicio.getClassifiedProducts(admin, 9, 0, 2, false, new Vector<>()).size());
		assertThrows(CException.class, () -> datos.deleteCharacteristic(admin, idC)); // la usa un producto
	}

	/**
	 * A 25% margin on an average cost of 1000 gives a list price of 1000 × 1.25 = 1250, driven by
	 * margin, with a 5% maximum discount.
	 */
	@Test
	void precioDeUnProductoEnLaListaSegunSuMargenYSuDescuentoMaximo() throws Exception {
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		SCon.ejecutarAparte(admin, "INSERT INTO ListaPrecios(Id, Nombre) VALUES(4, 'Mayorista')", "INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio) VALUES(4, 'P4', 'Clavo', 1000)");
		Vector<Integer> ids = new Vector<>(List.of(4));
		datos.saveMargin(admin, ids, 4, new BigDecimal("25"), 0);
		datos.setMaxDiscount(admin, 4, ids, new BigDecimal("5"));
		ItemLine item = datos.getItemLine(admin, 4, 4);
		assertEquals(0, new BigDecimal("1250").compareTo(item.priceWithoutIva));
		assertEquals(0, new BigDecimal("5").compareTo(item.maxDiscount));
		assertEquals(PriceList.DRIVEN_BY_MARGIN, item.drivenBy);
		// Client 4 uses price list 4, so the price found for that client must be the same 1250.
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, IdListaPrecios) VALUES(4, 'Mayorista SA', 4)");
		assertEquals(0, new BigDecimal("1250").compareTo(datos.findCustomerPrice(admin, 0, 4, 4, 0, BigDecimal.ONE, false).unitPrice));
		// Once the product is removed from list 4, getItemLine returns null for it.
		datos.removeProducts(admin, 4, ids);
		assertNull(datos.getItemLine(admin, 4, 4));
	}

	/**
	 * The search words are given in a different order than the description, and product 6 carries
	 * Inactivo=1.
	 */
	@Test
	void busquedaDeProductosPorCodigoOPalabrasDeLaDescripcion() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'X5', 'Perno hexagonal largo')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, Inactivo) VALUES(6, 'X6', 'Perno largo viejo', 1)");
		// Only X5 is expected back with these flags, which also shows that X6, inactive, is left
		// out.
		Informe r = servicio.searchProducts(admin, 0, 1, false, false, false, -1, "largo perno", -1, -1);
		assertEquals(1, r.size());
		assertEquals("X5", r.get(0, 0));
		assertEquals(5, r.getExtraInt(0, "id"));
		// With these arguments the search for "x" is expected to return exactly two rows.
		assertEquals(2, servicio.search(admin, 0, -1, true, false, false, 0, "x").size());
	}

	/**
	 * A request carries the document total of 5000 as requestedAmount, has no response until
	 * respondRequest is called, and then reports STATUS_ACCEPTED.
	 */
	@Test
	void solicitudDePrecioBajoEsperaHastaQueLaAutorizan() throws Exception {
		Invoice doc = new Invoice();
		doc.totals.total = new BigDecimal("5000");
		AuthRequest pedida = new AuthRequest();
		pedida.documento = doc;
		pedida.observacion = "cliente frecuente";
		int id = servicio.sendAuthRequest(admin, pedida);
		assertNull(servicio.getAuthResponse(admin, id));
		assertEquals(5000, servicio.getAuthorizationRequest(admin, id).requestedAmount);
		AuthResponse r = new AuthResponse();
		r.idSolicitud = id;
		r.respuesta = AuthRequest.AUTHORIZE;
		r.mensaje = "ok";
		servicio.respondRequest(admin, r);
		assertEquals(AuthRequest.STATUS_ACCEPTED, servicio.getAuthResponse(admin, id).status);
		assertEquals("cliente frecuente", servicio.getAuthRequest(admin, id).observacion);
	}

	/**
	 * Price list 7 gets net 100 and gross 119, and an entry puts 6 units in warehouse 2, which is
	 * also the whole stock since the product has no other movements.
	 */
	@Test
	void fichaDelProductoConSuStockPorBodegaYSuPrecioEnCadaLista() throws Exception {
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(7, 'P7', 'Arandela')", "INSERT INTO ListaPrecios(Id, Nombre) VALUES(7, 'Detalle')");
		datos.savePrices(admin, new Vector<>(List.of(7)), 7, new BigDecimal("100"), new BigDecimal("119"), 0);
		ValeEntrada v = new ValeEntrada();
		VoucherDetail d = linea(2, "6");
		d.productId = 7;
		v.lines.add(d);
		servicio.saveStockEntry(admin, v);
		ProductData ficha = datos.loadProductData(admin, 7);
		assertEquals(0, new BigDecimal("6").compareTo(ficha.product.stockIn(2)));
		assertEquals(0, new BigDecimal("6").compareTo(ficha.product.totalStock));
		// Picks row 0 when its idLista extra is 7 and otherwise row 1, so the check does not
		// depend on the order in which the lists come back.
		int fila = ficha.priceLists.getExtraInt(0, "idLista") == 7 ? 0 : 1;
		assertEquals(0, new BigDecimal("119").compareTo(ficha.priceLists.getBigDecimal(fila, 2)));
	}

	/**
	 * A production order is saved, given status 1 and listed with filters; a second save with one
	 * line makes it the last row of the details report.
	 */
	@Test
	void ordenesDeProduccionGuardadasYListadasPorBodegaYEstado() throws Exception {
		ReportServiceI informes = (ReportServiceI) Naming.lookup(url + "ReportService");
		ProductionOrder o = new ProductionOrder();
		o.rawWarehouseId = 1;
		o.productionWarehouseId = 2;
		int n = servicio.saveProductionOrder(admin, o);
		servicio.setProductionOrderStatus(admin, n, 1);
		assertEquals(2, servicio.getProductionOrder(admin, n).productionWarehouseId);
		// The filtered listing must hold just this order, with its number in column 1; the same
		// query with status 2 must return nothing.
		Informe lista = informes.listarOrdenesProduccion(admin, 0, null, -1, 1, 2, 1);
		assertEquals(1, lista.size());
		assertEquals(n, lista.get(0, 1));
		assertEquals(0, informes.listarOrdenesProduccion(admin, 0, null, -1, 2, -1, -1).size());
		ProductionOrder conLinea = servicio.getProductionOrder(admin, n);
		DocumentLine l = new DocumentLine();
		l.productId = 1;
		l.quantity = new BigDecimal("5");
		conLinea.lines.add(l);
		servicio.saveProductionOrder(admin, conLinea);
		Informe detalle = informes.productionOrderDetails(admin, 0, null, -1, 1, -1, false, false);
		// The order just saved is expected as the last row of the details report, with its line
		// quantity of 5 in column 3.
		assertEquals(n, detalle.get(detalle.size() - 1, 0));
		assertEquals(0, new BigDecimal("5").compareTo(detalle.getBigDecimal(detalle.size() - 1, 3)));
	}

	/**
	 * Adds a client code for product 8, reads it back, deletes it, and queries again with the
	 * eighth argument false and then true.
	 */
	@Test
	void codigoDeUnProductoParaUnCliente() throws Exception {
		ReportServiceI informes = (ReportServiceI) Naming.lookup(url + "ReportService");
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(8, 'Ferretería Norte')", "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(8, 'P8', 'Broca')");
		servicio.addClientCode(admin, 8, 8, "FN-001");
		assertEquals("Ferretería Norte", servicio.loadClientCodes(admin, 8).get(0, 1));
		Informe codigos = informes.queryClientProductCodes(admin, 0, 8, -1, -1, -1, "P8", false, false);
		assertEquals("FN-001", codigos.get(0, 3));
		servicio.deleteClientCode(admin, 8, 8);
		assertEquals(0, informes.queryClientProductCodes(admin, 0, 8, -1, -1, -1, "P8", false, false).size());
		// With the eighth argument true, the product still comes back as one row after its code is
		// deleted.
		assertEquals(1, informes.queryClientProductCodes(admin, 0, 8, -1, -1, -1, "P8", true, false).size());
	}

	/**
	 * Raw materials saved with the product come back with the component code resolved to P1;
	 * updating the product with an empty list leaves it with no components.
	 */
	@Test
	void materiasPrimasDeUnProductoGuardadasConElProducto() throws Exception {
		Product2 mesa = new Product2();
		mesa.code = "MESA";
		mesa.description = "Mesa";
		BomComponent c = new BomComponent();
		c.productId = 1;
		c.quantity = new BigDecimal("4");
		mesa.rawMaterials.add(c);
		int id = servicio.insertProduct(admin, mesa, 0, 0);
		BomComponent leido = (BomComponent) servicio.getComponents(admin, id).get(0);
		assertEquals("P1", leido.code);
		assertEquals(0, new BigDecimal("4").compareTo(leido.quantity));
		Product2 p = servicio.getProduct(admin, id);
		p.rawMaterials.clear();
		servicio.updateProduct(admin, p);
		assertEquals(0, servicio.getComponents(admin, id).size());
	}

	// Equivalencia en Stock (ficha del producto): el pack se guarda con sus equivalentes, que vuelven con su ficha (se perdían), y una factura de 2 packs
	// de 5 discos saca 10 discos de la bodega en su lugar.
	@Test
	void packMueveElStockDeSusEquivalentes() throws Exception {
		// Id 950 sits apart from the small ids the other tests use, and it stays below the reserve
		// product 1000 inserted in setup.
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(950, 'DIS-02', 'Disco')");
		Product2 pack = new Product2();
		pack.code = "PCK-05";
		pack.description = "Pack 5 discos";
		pack.stockControlled = 1; // ¿Llevará Stock? Sí
		facturacion.ent.StockEquivalence e = new facturacion.ent.StockEquivalence();
		e.productId = 950;
		e.quantity = new BigDecimal("5");
		pack.stockEquivalences.add(e);
		int id = servicio.insertProduct(admin, pack, 0, 0);
		assertEquals("DIS-02", ((facturacion.ent.StockEquivalence) servicio.getProduct(admin, id).stockEquivalences.get(0)).code);
		Invoice f = new Invoice();
		f.documentType = 33;
		DocumentLine l = new DocumentLine();
		l.productId = id;
		l.quantity = new BigDecimal("2");
		l.unitPrice = new BigDecimal("5000");
		f.lines.add(l);
		((DataAccessI) Naming.lookup(url + "DataAccess")).saveInvoice(admin, f);
		// Grouping by product over the pack and its equivalent must return a single row: 2 packs ×
		// 5 = −10 of product 950, and no movement for the pack itself. The expected string also
		// depends on the stored scale of four decimals and on how getFila renders the row.
		Informe m = SCon.getAparte(admin, "SELECT IdProducto, SUM(Cantidad) FROM MovimientoStock WHERE IdProducto IN (950, " + id + ") GROUP BY IdProducto");
		assertEquals("1 [950, -10.0000]", m.size() + " " + m.getFila(0));
	}

	/**
	 * Product 9 has ControlStock 1 and StockMin 5; its alert row is found by scanning up from the
	 * last row, and column 5 is expected to show the minimum of 5.
	 */
	@Test
	void alarmaDeStockBajoPasaALaListaDeVistas() throws Exception {
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock, StockMin) VALUES(9, 'P9', 'Tarugo', 1, 5)");
		Informe arriba = datos.getLowStockAlerts(admin, true);
		int fila = arriba.size() - 1;
		while (arriba.getExtraLong(fila, "id") != 9) fila--;
		assertEquals(0, new BigDecimal("5").compareTo(arriba.getBigDecimal(fila, 5)));
		// After the move, the product is expected as the last row of the first annexed report, not
		// among the rows at the top.
		datos.moveToLowerList(admin, new Vector<>(List.of(9L)));
		Informe vistas = (Informe) datos.getLowStockAlerts(admin, true).getInfAnexos().get(0);
		assertEquals(9L, vistas.getExtraLong(vistas.size() - 1, "id"));
	}

	/**
	 * List 3 is the default and uses rule General; giving product 10 rule Especial must show only
	 * P10 with Especial while P11 keeps General, with P10 in row 0.
	 */
	@Test
	void reglaDeDescuentoPropiaDeUnProductoEnLaListaDeComisiones() throws Exception {
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		ReportServiceI informes = (ReportServiceI) Naming.lookup(url + "ReportService");
		SCon.ejecutarAparte(admin, "INSERT INTO ListaComisionesSP(Id, Nombre, IdReglaDescuento, PorDefecto) VALUES(3, 'Vendedores', 1, 1)",
				"INSERT INTO ReglaComision(Id, Nombre) VALUES(1, 'General')");
		SCon.ejecutarAparte(admin, "INSERT INTO ReglaComision(Id, Nombre) VALUES(2, 'Especial')", "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(10, 'P10', 'Lija')");
		SCon.ejecutarAparte(admin, "INSERT INTO ListaPrecios(Id, Nombre) VALUES(10, 'Comisiones')", "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(11, 'P11', 'Masilla')");
		datos.savePrices(admin, new Vector<>(List.of(10, 11)), 10, new BigDecimal("100"), new BigDecimal("119"), 0);
		assertEquals(3, datos.loadCommissionDefaults(admin).commissionList.id);
		datos.assignDiscountRule(admin, 3, new Vector<>(List.of(10)), 2);
		Informe r = informes.queryProductCommissions(admin, 1, 3, 10, -1, -1, -1, "", 0, true, true);
		assertEquals("P10", r.get(0, 0));
		assertEquals("Especial", r.get(0, r.getNCol("Regla Descuento"))); // vista s/IVA: sin la columna Bruto
		assertEquals("General", r.get(1, r.getNCol("Regla Descuento")));
	}

	/**
	 * Two quantities of 2 and 3 for product 112 are merged into one entry of 5, which also carries
	 * its name and its stock per warehouse.
	 */
	@Test
	void cantidadesPorProductoConSuStockPorBodega() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(112, 'P112', 'Remache')");
		ValeEntrada v = new ValeEntrada();
		VoucherDetail d = linea(2, "7");
		d.productId = 112;
		v.lines.add(d);
		servicio.saveStockEntry(admin, v);
		Vector<QuantityEntry> cantidades = new Vector<>();
		for (String c : new String[] {"2", "3"}) {
			QuantityEntry q = new QuantityEntry();
			q.productId = 112;
			q.quantity = new BigDecimal(c);
			cantidades.add(q);
		}
		ProductStock g = (ProductStock) servicio.groupByProduct(admin, cantidades).get(0);
		assertEquals(0, new BigDecimal("5").compareTo(g.quantity));
		assertEquals("Remache", g.productName);
		// stockLevels index 1 is warehouse 2, which holds the 7 units entered above.
		assertEquals(0, new BigDecimal("7").compareTo(((StockLevel) g.stockLevels.get(1)).available)); // la bodega 2 (la 1, sin movimientos, tiene 0)
	}

	/**
	 * Saves an invoice line for product 1, reassigns the saved line to product 2 and reads it
	 * back.
	 */
	@Test
	void cambioDelProductoDeUnaLineaGuardada() throws Exception {
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		Invoice f = new Invoice();
		f.documentType = 33;
		DocumentLine l = new DocumentLine();
		l.productId = 1;
		l.code = "P1";
		l.description = "Perno";
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal("100");
		f.lines.add(l);
		f.number = datos.saveInvoice(admin, f).number;
		DocumentLine guardada = (DocumentLine) datos.findInvoice(admin, f.number, 33).lines.get(0);
		datos.assignInvoiceProduct(admin, guardada, 2, true);
		DocumentLine cambiada = (DocumentLine) datos.findInvoice(admin, f.number, 33).lines.get(0);
		assertEquals(2, cambiada.productId);
		// The description must change to the new product's name, so it comes from product 2 and
		// not from the old line.
		assertEquals("Tuerca", cambiada.description);
		Informe anteriores = datos.queryPrices(admin, null, 0, 2, 0, null, false);
		// The price query for product 2 is expected to show 100, the unit price of the reassigned
		// line, in column 6.
		assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) anteriores.get(0, 6)));
	}

	/**
	 * The pending work order for client 4 must appear with its number in column 1 and the client
	 * id as an extra.
	 */
	@Test
	void ordenesDeTrabajoPendientesParaSeleccionar() throws Exception {
		WorkOrder o = new WorkOrder();
		o.clientId = 4;
		int n = servicio.insertWorkOrder(admin, o);
		Informe lista = servicio.listWorkOrders(admin, 0, 4, -1, null, -1, null, true);
		assertEquals((long) n, lista.getLong(0, 1));
		assertEquals(4L, lista.getExtraLong(0, "idCliente"));
	}

	/**
	 * An adjustment of −2 in warehouse 1 must appear in the voucher listing and report its
	 * movement of −2.
	 */
	@Test
	void valeDeAjusteEnElListadoDeValesConSuMovimiento() throws Exception {
		ReportServiceI informes = (ReportServiceI) Naming.lookup(url + "ReportService");
		AdjustmentVoucher a = new AdjustmentVoucher();
		a.details.add(linea(1, "-2"));
		int n = servicio.saveAdjustment(admin, a);
		Informe vales = informes.listVouchers(admin, 0, null, null, null, -1, -1, false, false, null);
		// The scan only stops on this adjustment's row, so reaching it is itself the check that
		// the voucher is listed.
		int fila = vales.size() - 1;
		while (!(vales.getExtraInt(fila, "tipoVale") == DocumentTypes.ADJUSTMENT_VOUCHER && (Integer) vales.getExtra(fila, "nVale") == n)) fila--;
		assertEquals(0, new BigDecimal("-2").compareTo(servicio.getAdjustmentMovements(admin, n).getBigDecimal(0, 4)));
	}

	/**
	 * An imported row with price 1190 and stock 3 goes into list 20 and into warehouse 1.
	 */
	@Test
	void importacionDeProductosConPrecioYStock() throws Exception {
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		SCon.ejecutarAparte(admin, "INSERT INTO ListaPrecios(Id, Nombre) VALUES(20, 'Importada')");
		ProductRow f = new ProductRow();
		f.code = "IMP1";
		f.description = "Importado";
		f.price = new BigDecimal("1190");
		f.stock = new BigDecimal("3");
		servicio.importProducts(admin, new Vector<>(List.of(f)), 0, -1, -1, 20, 1, false, true, false, false, true, false, false, false);
		Product2 p = servicio.findProductByCode(admin, "IMP1");
		assertEquals("Importado", p.description);
		// The imported price is treated as gross: 1190 / 1.19 = 1000 net.
		assertEquals(0, new BigDecimal("1000").compareTo(datos.getItemLine(admin, 20, p.id).netPrice));
		assertEquals(0, new BigDecimal("3").compareTo(datos.loadProductData(admin, p.id).product.stockIn(1)));
	}

	/**
	 * A sales note of 6 units of product 1 must show a total of 6 for that product in column 2,
	 * and no rows at all when the query asks for product 2.
	 */
	@Test
	void totalesPedidosPorProductoSegunElDiaDeLaSemana() throws Exception {
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		ReportServiceI informes = (ReportServiceI) Naming.lookup(url + "ReportService");
		Invoice nv = new Invoice();
		nv.documentType = DocumentTypes.SALES_NOTE;
		nv.date = new reutil.Fecha(20261214); // un lunes
		DocumentLine l = linea(0, "6").toDocumentLine();
		l.productId = 1;
		l.unitPrice = BigDecimal.TEN;
		nv.lines.add(l);
		datos.saveInvoice(admin, nv);
		Informe lunes = informes.queryProductOrderTotals(admin, 0, -1, -1, -1, new Vector<>(List.of(1)), false, false);
		assertEquals(0, new BigDecimal("6").compareTo(lunes.getBigDecimal(0, 2)));
		assertEquals(1, lunes.getExtra(0, "idProducto"));
		assertEquals(0, informes.queryProductOrderTotals(admin, 0, -1, -1, -1, new Vector<>(List.of(2)), false, false).size());
	}

	/**
	 * Numbering runs separately for each kind: the second voucher of kind 1 gets n + 1, and the
	 * first one of kind 2 starts at 1.
	 */
	@Test
	void comprobantesDePagosNumeradosPorClase() throws Exception {
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		Voucher v = new Voucher();
		v.kind = 1;
		v.paymentIds.add(5);
		int n = datos.insertVoucher(admin, v);
		assertEquals(n + 1, datos.insertVoucher(admin, v));
		v.kind = 2;
		assertEquals(1, datos.insertVoucher(admin, v));
	}

	// Emisión de Vale de Toma de Inventario: la toma (con su título) deja el stock en lo contado con su vale de ajuste (el que InventoryCountDialog muestra), al costo
	// del producto (no lo baja a 0); la consulta muestra lo contado; anulada, el stock vuelve.
	@Test
	void tomaMueveConSuValeDeAjusteAlCostoDelProducto() throws Exception {
		// An entry of 4 in warehouse 2 guarantees stock there; the counted quantity is the current
		// stock plus 6, so the count must generate an adjustment of exactly 6.
		ValeEntrada v = new ValeEntrada();
		v.lines.add(linea(2, "4"));
		servicio.saveStockEntry(admin, v);
		BigDecimal antes = stock(2), costo = servicio.getProduct(admin, 1).unitCost, contado = antes.add(new BigDecimal("6"));
		facturacion.ent.NuevoDetalleToma linea = new facturacion.ent.NuevoDetalleToma();
		linea.productoId = 1;
		linea.bodegaId = 2;
		linea.cantidad = contado;
		linea.unitCost = costo;
		InventoryCount toma = new InventoryCount();
		toma.title = "TOMA DE FIN DE MES";
		toma.addDetalle(linea.toDetalle());
		int n = servicio.saveTomaInventario(admin, toma);
		assertEquals(0, contado.compareTo(stock(2)));
		InventoryCount leida = servicio.getInventoryCount(admin, n);
		assertEquals("TOMA DE FIN DE MES", leida.title);
		assertEquals(0, contado.compareTo(((DetalleToma) leida.details.get(0)).stock));
		// The voucher number returned for the count is used to find its adjustment and the
		// document that adjustment is related to.
		facturacion.ent.CreditNote ajuste = servicio.getVoucher(admin, n);
		assertEquals(0, new BigDecimal("6").compareTo(((VoucherDetail) servicio.findAdjustment(admin, ajuste.number).details.get(0)).quantity));
		assertEquals(DocumentTypes.INVENTORY_COUNT, servicio.findRelatedDocument(admin, ajuste.number).docType);
		assertTrue(costo.signum() > 0);
		assertEquals(0, costo.compareTo(servicio.getProduct(admin, 1).averageCost));
		servicio.annulInventoryCount(admin, n);
		// Annulling the count removes its adjustment from the stock, leaving warehouse 2 at its
		// value from before the count.
		assertEquals(0, antes.compareTo(stock(2)));
	}

	// Movimiento Total de Stock por Producto: los vales de consumo cuentan en "vales de ent/sal/tras" y las tomas (por su vale de ajuste) en "de ajus/t.i.";
	// el vale de entrada se lista con su bodega y total, el de consumo guarda su obra; la búsqueda de productos muestra el stock de la bodega y el total.
	@Test
	void movimientoPorProductoConValesDeConsumoYTomas() throws Exception {
		// Product 20: entries of 10 in warehouse 1 and 4 in warehouse 2 make 14 units worth 1400
		// at cost 100. Consuming 3 in warehouse 1 leaves 7, and counting 9 there adjusts by +2, so
		// the final total is 9 + 4 = 13.
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(20, 'P20', 'Clavo')");
		ValeEntrada v = new ValeEntrada();
		VoucherDetail d = linea(1, "10");
		d.productId = 20;
		v.lines.add(d);
		d = linea(2, "4");
		d.productId = 20;
		v.lines.add(d);
		int nEntrada = servicio.saveStockEntry(admin, v);
		ReportServiceI informes = (ReportServiceI) Naming.lookup(url + "ReportService");
		Informe entradas = informes.listEntryVouchers(admin, null, -1, -1, false); // el vale con la bodega (la de sus líneas) y el total
		int fila = 0;
		while ((Integer) entradas.get(fila, 1) != nEntrada) fila++; // el número con que EntryVoucherListDialog abre el vale
		assertEquals("Central", entradas.get(fila, 2));
		assertEquals(1400, entradas.getLong(fila, 3));
		facturacion.ent.ConsumptionVoucher consumo = new facturacion.ent.ConsumptionVoucher();
		d = linea(1, "3");
		d.productId = 20;
		consumo.details.add(d);
		consumo.projectId = 7; // la obra que ConsumoMaterialesDialog pide
		assertEquals(7, servicio.findVoucher(admin, servicio.saveVoucher(admin, consumo)).projectId);
		InventoryCount toma = new InventoryCount();
		DetalleToma t = new DetalleToma();
		t.productId = 20;
		t.warehouseId = 1;
		t.quantity = new BigDecimal("9");
		toma.details.add(t);
		servicio.saveTomaInventario(admin, toma);
		Informe consumos = informes.listConsumptionVouchers(admin, -1, null, -1, -1, -1); // los de consumo, no los de salida
		assertEquals(1, consumos.size());
		assertEquals(3, consumos.getLong(0, 4));
		assertEquals(0, informes.listReturnVouchers(admin, -1, null, -1, -1, -1).size()); // ninguno de devolución
		Informe materiales = informes.getMaterialConsumption(admin, 0, -1, -1, -1, "Clavo", false); // Informe de Consumo de Materiales
		assertEquals(3, materiales.getLong(0, 2));
		assertEquals(20, materiales.getExtra(0, "IdProducto"));
		Informe vales = informes.stockMovementByProduct(admin, 1, 0, -1, null, -1, -1, -1, "P20", true, true, false, false, false, false, true, false);
		// Column 4 holds the 14 units entered and column 5 the 3 consumed.
		assertEquals(14, vales.getLong(0, 4));
		assertEquals(3, vales.getLong(0, 5));
		Informe ajustes = informes.stockMovementByProduct(admin, 1, 0, -1, null, -1, -1, -1, "P20", true, true, false, false, false, false, false, true);
		// With only the adjustment flag set, column 4 shows the +2 that the count produced.
		assertEquals(2, ajustes.getLong(0, 4));
		Informe todo = informes.stockMovementByProduct(admin, 1, 0, -1, null, -1, -1, -1, "P20", true, true, true, true, true, true, true, true);
		assertEquals(9, todo.getNCols()); // StockMovementDialog quita las 2 últimas (el stock antes y después) si no toma todos los tipos
		assertEquals(13, todo.getLong(0, todo.getNCol("Stock Final")));
		// la búsqueda de productos: el stock en la bodega de la sucursal (1) y el total
		Informe busqueda = servicio.searchProducts(admin, 1, 1, false, false, false, -1, "P20", -1, -1);
		// Column 2 is warehouse 1 after the count (9) and column 3 the total over both warehouses
		// (13).
		assertEquals(9, busqueda.getBigDecimal(0, 2).intValue());
		assertEquals(13, busqueda.getBigDecimal(0, 3).intValue());
	}

	// Stock de Productos y Listado de Productos, vista c/Costos: con la clasificación elegida muestran los productos sin categoría ("* sin clasificar *"),
	// el listado con su id (con que cambia sus costos), el precio de venta el de la lista elegida aunque no se haya vendido (c/IVA: por 1,19 al peso);
	// los vales de stock leen su papel en puntos.
	@Test
	void productosSinCategoriaEnLaClasificacionYPapelDeLosVales() throws Exception {
		// Product 21 has no category, so it appears under the unclassified label; after an entry
		// of 3 and a net list price of 12000, the stock report shows price and value with and
		// without VAT.
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(21, 'P21', 'Tarugo')");
		ReportServiceI informes = (ReportServiceI) Naming.lookup(url + "ReportService");
		Informe stock = informes.generateStock(admin, 0, -1, 1, -1, -1, "P21", false, false, false, false, false, -1, false, false, false, 0, false, 1,
				false, false, false, 3, 0, false, false, false, false);
		assertEquals("* sin clasificar *", stock.get(0, 2));
		ValeEntrada v = new ValeEntrada();
		v.lines.add(linea(1, "3"));
		((VoucherDetail) v.lines.get(0)).productId = 21;
		servicio.saveStockEntry(admin, v);
		SCon.ejecutarAparte(admin, "INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto) VALUES(1, 21, " + PriceList.MODE_PRICE + ", 12000)");
		for (int conIva = 0; conIva < 2; conIva++) {
			stock = informes.generateStock(admin, 0, -1, 1, -1, -1, "P21", false, false, false, false, false, 1, false, false, true, conIva, false, 1,
					false, false, false, 3, 0, false, false, false, false);
			// With VAT 12000 × 1.19 = 14280; the value is stock 3 times the price, 36000 net or
			// 42840 with VAT.
			assertEquals(conIva == 1 ? 14280 : 12000, stock.getBigDecimal(0, stock.getNCol("Precio Venta")).intValue());
			assertEquals(conIva == 1 ? 42840 : 36000, stock.getBigDecimal(0, stock.getNCol("Valor Venta")).intValue());
		}
		Informe costos = informes.listProductsWithCosts(admin, 0, null, null, 1, -1, -1, "P21", null, true, true, false);
		assertEquals(21, costos.getExtraInt(0, "id"));
		// Both print formats are expected to come back with a positive height.
		assertTrue(((DataAccessI) Naming.lookup(url + "DataAccess")).getInitialData(admin).formatoImpresion.height > 0);
		assertTrue(servicio.loadReturnVoucherConfig(admin).height > 0);
	}

	// Stock Histórico valorizado a precio de venta: el precio de la lista elegida, neto o con IVA, por el stock.
	@Test
	void stockHistoricoAPrecioDeVenta() throws Exception {
		// Net 700 and gross 833 on list 1, with 3 units in stock: the value is 3 × 700 = 2100 net
		// or 3 × 833 = 2499 with VAT.
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(22, 'P22', 'Broca')", "INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) "
				+ "VALUES(1, 22, " + PriceList.MODE_PRICE + ", 700, 833)");
		ValeEntrada v = new ValeEntrada();
		VoucherDetail d = linea(1, "3");
		d.productId = 22;
		v.lines.add(d);
		servicio.saveStockEntry(admin, v);
		ReportServiceI informes = (ReportServiceI) Naming.lookup(url + "ReportService");
		for (boolean conIva : new boolean[] {false, true}) {
			Informe h = informes.getStockHistorico(admin, 0, null, -1, -1, 1, -1, -1, 22, null, false, 1, false, false, !conIva, conIva, -1, -1);
			assertEquals(conIva ? 833 : 700, h.getBigDecimal(0, h.getNCol("Precio Unit.")).intValue());
			assertEquals(conIva ? 2499 : 2100, h.getBigDecimal(0, h.getNCol("Valor Venta")).intValue());
		}
	}

	// Datos de Bodegueros guarda un bodeguero (empleado, código y bodega) y el Listado de Bodegueros lo muestra con ellos.
	@Test
	void bodegueroGuardadoYListado() throws Exception {
		// Storekeeper B01 for employee 31 in warehouse 2; the listing must show the code in column
		// 1 and the warehouse name Sala in column 4.
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre, Rut) VALUES(31, 'Juan Pérez', '12.345.678-5')");
		facturacion.ent.Storekeeper b = new facturacion.ent.Storekeeper();
		b.employee.id = 31;
		b.code = "B01";
		b.warehouseId = 2;
		((DataAccessI) Naming.lookup(url + "DataAccess")).insertStorekeeper(admin, b);
		Informe lista = ((ReportServiceI) Naming.lookup(url + "ReportService")).listarBodegueros(admin, 0, -1);
		assertEquals(1, lista.size());
		assertEquals("B01", lista.get(0, 1));
		assertEquals("Sala", lista.get(0, 4));
	}

	// Mantención de Bodegas > Buscar (WarehouseSelectDialog): la bodega inactiva sale en Inactivas y en Ambas, no en Activas (salía sólo la activa).
	@Test
	void bodegaInactivaEnInactivasYAmbas() throws Exception {
		// The new warehouse is created with status 1, and the test expects it to be hidden under
		// ACTIVE and shown under INACTIVE and ALL.
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		facturacion.ent.Warehouse w = new facturacion.ent.Warehouse();
		w.code = "OBM";
		w.name = "BODEGA OBRA MAIPU";
		w.status = 1;
		int id = datos.insertWarehouse(admin, w);
		String vistas = "";
		for (int nivel : new int[] {DocumentTypes.ACTIVE, DocumentTypes.INACTIVE, DocumentTypes.ALL})
			vistas += datos.getWarehouses(admin, nivel).stream().anyMatch(b -> ((facturacion.ent.Warehouse) b).id == id) + " ";
		assertEquals("false true true ", vistas);
	}

	// Listado de Tomas de Inventario abre la toma de la fila por el número (Integer) de la columna 0.
	@Test
	void listadoDeTomasDaElNumeroConQueSeAbre() throws Exception {
		// The last row of the counts listing must hold this count's number as an Integer in column
		// 0, and the count must read back with its single detail.
		InventoryCount toma = new InventoryCount();
		DetalleToma d = new DetalleToma();
		d.productId = 1;
		d.warehouseId = 1;
		d.quantity = new BigDecimal("4");
		toma.details.add(d);
		int n = servicio.saveTomaInventario(admin, toma);
		Informe lista = ((ReportServiceI) Naming.lookup(url + "ReportService")).listInventoryCounts(admin, 0, -1, null, -1, -1, 1);
		assertEquals(n, ((Integer) lista.get(lista.size() - 1, 0)).intValue());
		assertEquals(1, servicio.getInventoryCount(admin, n).getDetails().size());
	}

	// Un vale sin costo entra al de referencia (sin promedio aún, como las ventas); el costo promedio pondera el stock que había con la compra
	// (6 a 900 y 10 a 1.000), sin el traspaso entre bodegas.
	@Test
	void costoPromedioPonderaElStockAlCostoDeReferenciaConLaCompra() throws Exception {
		// Product 40 has reference cost 900. The entry of 9 at cost 0 is taken at 900, the exit of
		// 3 leaves 6, and the transfer keeps the total at 6. The purchase of 10 at 1000 then gives
		// (6 × 900 + 10 × 1000) / 16 = 15400 / 16 = 962.5.
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, CostoReferencia) VALUES(40, 'P40', 'Martillo', 900)");
		ValeEntrada e = new ValeEntrada();
		e.lines.add(linea(40, 1, "9", "0"));
		servicio.saveStockEntry(admin, e);
		facturacion.ent.ValeSalida s = new facturacion.ent.ValeSalida();
		s.details.add(linea(40, 1, "3", "0"));
		servicio.saveExitVoucher(admin, s);
		TransferVoucher t = new TransferVoucher();
		t.originId = 1;
		t.destinationId = 2;
		t.details.add(linea(40, 0, "2", "0"));
		servicio.saveVoucher(admin, t);
		e = new ValeEntrada();
		e.lines.add(linea(40, 1, "10", "1000"));
		servicio.saveStockEntry(admin, e);
		assertEquals(0, new BigDecimal("962.5").compareTo((BigDecimal) servicio.getCurrentCosts(admin, new Vector<>(List.of(40))).get(0)));
	}

	// Historial de Movimientos de Stock (lista vales): cada línea con lo que movió y el stock de su bodega y total antes y después; el traspaso con
	// su bodega de destino; la toma de inventario (getCorrection) con sus productos y su costo.
	@Test
	void historialDeValesConSuMovimientoYElStockAntesYDespues() throws Exception {
		// Product 41, reference cost 400: entry 9 (0 → 9), exit 3 (9 → 6), transfer 2 (warehouse 1
		// ends at 4, warehouse 2 at 2), then a count of 5 in warehouse 1.
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, CostoReferencia) VALUES(41, 'P41', 'Serrucho', 400)");
		ValeEntrada e = new ValeEntrada();
		e.lines.add(linea(41, 1, "9", "0"));
		// The line is read back right after saving so that its movement and its before and after
		// stock can be checked.
		VoucherDetail d = (VoucherDetail) servicio.obtenerValeEntrada(admin, servicio.saveStockEntry(admin, e)).lines.get(0);
		assertEquals(0, new BigDecimal("9").compareTo(d.movementType));
		assertEquals("0", d.stockBefore);
		assertEquals("9", d.totalStockAfter);
		facturacion.ent.ValeSalida s = new facturacion.ent.ValeSalida();
		s.details.add(linea(41, 1, "3", "0"));
		d = (VoucherDetail) servicio.getVale(admin, servicio.saveExitVoucher(admin, s)).details.get(0);
		assertEquals(0, new BigDecimal("-3").compareTo(d.movementType));
		assertEquals("9", d.stockBefore);
		assertEquals("6", d.stockAfter);
		TransferVoucher t = new TransferVoucher();
		t.originId = 1;
		t.destinationId = 2;
		t.details.add(linea(41, 0, "2", "0"));
		d = (VoucherDetail) servicio.getTransferVoucher(admin, servicio.saveVoucher(admin, t)).details.get(0);
		assertEquals(2, d.destinationWarehouseId);
		assertEquals("4", d.stockAfter);
		assertEquals("2", d.destinationStockAfter);
		InventoryCount toma = new InventoryCount();
		toma.details.add(linea(41, 1, "5", "0"));
		// The count's correction must list product 41 at its reference cost of 400, even though
		// the line was given a cost of 0.
		facturacion.ent.Correccion c = ((DataAccessI) Naming.lookup(url + "DataAccess")).getCorrection(admin, servicio.saveTomaInventario(admin, toma));
		assertEquals(41, ((facturacion.ent.CorrectionDetail) c.details.get(0)).productId);
		assertEquals(0, new BigDecimal("400").compareTo(((facturacion.ent.CorrectionDetail) c.details.get(0)).costoUnitario));
	}

	// Los vales se nombran como en DocumentTypes (el de devolución como su ventana): el listado de vales da su prefijo, no su código.
	@Test
	void tiposDeValesPorSuNombre() throws Exception {
		// The entry voucher's row is found by type and number, scanning up from the end, and its
		// Tipo column must show the VE prefix.
		ValeEntrada e = new ValeEntrada();
		e.lines.add(linea(1, "1"));
		int n = servicio.saveStockEntry(admin, e);
		Informe vales = ((ReportServiceI) Naming.lookup(url + "ReportService")).listVouchers(admin, 0, null, null, null, -1, -1, false, false, null);
		int fila = vales.size() - 1;
		while (!(vales.getExtraInt(fila, "tipoVale") == DocumentTypes.ENTRY_VOUCHER && (Integer) vales.getExtra(fila, "nVale") == n)) fila--;
		assertEquals("VE", vales.get(fila, vales.getNCol("Tipo")));
		servicio.markVoucherNull(admin, 901, new reutil.Fecha()); // Registro de Vale de Devolución Nulo, dos veces el mismo número
		CException x = assertThrows(CException.class, () -> servicio.markVoucherNull(admin, 901, new reutil.Fecha()));
		// The message must name the repeated voucher, so the duplicate is reported by its number.
		assertTrue(x.getMessage().contains("Vale de Devolución N° 901"), x.getMessage());
	}

	/**
	 * Overload for any product and cost: it starts from linea(bodega, cantidad), which sets
	 * product 1 and cost 100, and then overwrites both.
	 */
	static VoucherDetail linea(int producto, int bodega, String cantidad, String costo) {
		VoucherDetail d = linea(bodega, cantidad);
		d.productId = producto;
		d.unitCost = new BigDecimal(costo);
		return d;
	}
}
