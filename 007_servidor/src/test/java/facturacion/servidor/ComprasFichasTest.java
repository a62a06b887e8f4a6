package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.MarginRule;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Fichas de clientes, productos y listas de precios, y lo que los informes de compras dan a sus ventanas, con el servidor sobre H2 temporal.
class ComprasFichasTest {

	@TempDir static Path carpeta;
	static Usuario admin;
	static DataAccess_ datos = new DataAccess_();
	static CatalogService_ catalogo = new CatalogService_();
	static ReportService_ informes = new ReportService_();

	@BeforeAll
	static void prender() throws Exception {
		admin = new Prueba(carpeta, "77.777.777-7").admin;
		for (String c : new String[] {"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Id<>300",
				"INSERT INTO Ciudad(Id, Nombre, IdRegion) VALUES(1, 'SANTIAGO', 13)", "INSERT INTO Comuna(Id, Nombre, IdCiudad) VALUES(1, 'Providencia', 1)",
				"INSERT INTO Proveedor(Id, Nombre, Rut, IdComuna) VALUES(1, 'Aceros', '96.512.340-7', 1)"}) SCon.ejecutarAparte(admin, c);
	}

	static Invoice compra(int tipo, long numero, int idProducto, String cantidad, String precio) {
		Invoice f = new Invoice();
		f.documentType = tipo;
		f.number = (int) numero;
		f.supplierId = 1;
		f.date = new Fecha(20260310);
		DocumentLine l = new DocumentLine();
		l.productId = idProducto;
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		f.lines.add(l);
		return f;
	}

	// La ficha del cliente vuelve con su fax, contacto y la ciudad de su comuna; la del proveedor con su comuna, ciudad y RUT de ficha.
	@Test
	void fichasDeClienteYProveedor() throws Exception {
		Client c = new Client();
		c.name = "Constructora";
		c.rut = "12.345.678-5";
		c.commune = "providencia";
		c.fax = "22000000";
		c.contact = "Juan";
		Client leido = datos.getClient(admin, datos.createClient(admin, c));
		assertEquals("22000000", leido.fax);
		assertEquals("Juan", leido.contact);
		assertEquals("SANTIAGO", leido.city);
		facturacion.ent.Supplier2 p = catalogo.getSupplier(admin, 1);
		assertEquals("Providencia", p.commune);
		assertEquals("SANTIAGO", p.city);
		assertEquals("96.512.340-7", p.taxId);
		assertEquals(1, datos.loadSupplierData(admin, 1, 33).supplier.rutKind);
	}

	// Un solo costo: el que fija la ficha (updateCost) es el que se lee como costo y costo promedio; una compra lo recalcula desde su precio
	// neto y su stock entra a la bodega por defecto; el código se busca sin distinguir mayúsculas.
	@Test
	void costoDelProductoYSuCompra() throws Exception {
		Product2 p = new Product2();
		p.code = "FE-12";
		p.description = "Fierro";
		p.stockControlled = 1; // ¿Llevará Stock? Sí
		int id = catalogo.insertProduct(admin, p, 0, 0);
		catalogo.updateCost(admin, id, new BigDecimal("1500"));
		assertEquals(0, new BigDecimal("1500").compareTo(catalogo.getProduct(admin, id).averageCost));
		assertEquals(0, new BigDecimal("1500").compareTo(catalogo.getProduct(admin, id).cost));
		assertEquals(0, new BigDecimal("1500").compareTo(catalogo.getProductPrice(admin, id)));
		datos.savePurchaseInvoice(admin, compra(33, 501, id, "10", "2000"), new Vector(), null, new Vector());
		assertEquals(0, new BigDecimal("2000").compareTo(catalogo.getProduct(admin, id).averageCost));
		assertEquals(1, SCon.getAparte(admin, "SELECT IdBodega FROM MovimientoStock WHERE IdProducto=" + id).getInt(0, 0));
		assertEquals(id, catalogo.findProductByCode(admin, "fe-12").id);
	}

	// Una lista global se guarda con su tipo, márgenes, descuento y reglas por código; un producto nuevo entra a ella con su margen.
	@Test
	void listaGlobalYProductoNuevo() throws Exception {
		PriceList l = new PriceList();
		l.name = "MAYORISTA";
		l.appliesTo = PriceList.PRODUCTS;
		l.productMargin = new BigDecimal("20");
		l.maxDiscount = new BigDecimal("5");
		l.priorityMode = PriceList.PRIORITY_PRICE;
		l.marginRules.add(new MarginRule());
		int idLista = datos.insertPriceList(admin, l);
		PriceList leida = datos.getPriceList(admin, idLista, false);
		assertEquals(PriceList.PRODUCTS, leida.type);
		assertEquals(0, new BigDecimal("20").compareTo(leida.productMargin));
		assertEquals(0, new BigDecimal("5").compareTo(leida.maxDiscount));
		assertEquals(PriceList.PRIORITY_PRICE, leida.priorityMode);
		assertEquals(1, leida.marginRules.size());
		Product2 p = new Product2();
		p.code = "CEM";
		p.description = "Cemento";
		int id = catalogo.insertProduct(admin, p, 0, 0);
		assertEquals(0, new BigDecimal("20").compareTo(datos.getItemLine(admin, idLista, id).margin));
		Informe editor = informes.queryPriceList(admin, 0, idLista, -1, -1, -1, "CEM", 0, false, false, false, -1, -1, false, false, null, -1, 1);
		assertEquals("Ítem", editor.getPC(3).titulo); // PriceListEditorDialog: sin % Delta en una lista base, el precio s/IVA
		assertEquals(-1, editor.getNCol("% Delta"));
		assertEquals(id, (int) editor.getExtraInt(0, "idProducto"));
		assertEquals("M", editor.get(0, editor.getNCol("Manda")));
	}

	// Los informes de compras dan a sus ventanas lo que leen: el detalle (número en la columna 2 y sus extras), las categorías (también los
	// productos sin una), los recibidos (también las boletas de honorarios), la deuda (su suma primero), las órdenes (número en la columna 1)
	// y las asignaciones de listas (el cliente como Long).
	@Test
	void informesDeCompras() throws Exception {
		Product2 p = new Product2();
		p.code = "CLV";
		p.description = "Clavo";
		int id = catalogo.insertProduct(admin, p, 0, 0);
		datos.savePurchaseInvoice(admin, compra(33, 777, id, "4", "500"), new Vector(), new Vector(), new Vector());
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(1, 1016, 55, 20260310, 1, 1000, 1000)");
		Informe det = informes.getPurchaseDetails(admin, 0, -1, null, -1, -1, id, null, false, 0, false, null, -1, -1, -1, -1, false, false, false);
		assertEquals(777L, det.getLong(0, 2));
		assertEquals(33, (int) det.getExtraInt(0, "tipoDoc"));
		assertEquals(1, (int) det.getExtraInt(0, "nItem"));
		Informe cat = informes.buildReport(admin, 0, 1, 1, new reutil.Periodo(new Fecha(20260310), new Fecha(20260310)), 0);
		assertEquals("(sin categoría)", cat.get(0, 0));
		Informe recibidos = informes.listReceivedDocuments(admin, 0, 1, null, -1, -1, -1, false, null, -1);
		Vector<Integer> tipos = new Vector<>();
		for (int i = 0; i < recibidos.size(); i++) tipos.add(recibidos.getExtraInt(i, "tipo"));
		assertTrue(tipos.contains(1016) && tipos.contains(33));
		Informe deuda = informes.getDebts(admin, 1);
		assertEquals(deuda.getTotalColumna("Saldo"), ((Number) deuda.getTotal(0)).longValue());
		datos.guardar(admin, compra(801, 0, id, "1", "500"));
		assertEquals(Integer.class, informes.listPurchaseOrders(admin, 0, 1, null, -1, false, false, false, false).get(0, 1).getClass());
		assertEquals("Aceros", catalogo.getPurchaseOrder(admin, 1, 801).supplier.name);
		Client c = new Client();
		c.name = "Ferretería";
		int idCliente = datos.createClient(admin, c);
		datos.assignPriceList(admin, 1, new Vector<Object>(java.util.List.of(idCliente)));
		Informe asignadas = informes.buildReport(admin, 0, -1, idCliente, -1, false);
		assertEquals(1, asignadas.size());
		assertEquals(idCliente, asignadas.getExtraInt(0, "IdCliente"));
	}

	// Una factura-de-compra guarda la fecha de emisión que trae su ventana (issueDate); una boleta de honorarios su total por el valor de sus
	// detalles, su retención y lo que se debe (el líquido); un DIN vuelve con sus montos del libro.
	@Test
	void fechaDeEmisionHonorariosYDin() throws Exception {
		Invoice f = compra(46, 0, 0, "1", "1000");
		f.date = null;
		f.issueDate = new Fecha(20260305);
		datos.guardar(admin, f);
		assertEquals(20260305, datos.getPurchaseDocument(admin, f.number, 46).date.toInt());
		facturacion.ent.Boleta b = new facturacion.ent.Boleta();
		b.tipoDocumento = 1017;
		b.number = 56;
		b.supplierId = 1;
		DocumentLine l = new DocumentLine();
		l.value = new BigDecimal("100000");
		b.agregarDetalle(l);
		b.impuesto = 15250;
		b.liquido = 84750;
		datos.saveReceipt(admin, b);
		facturacion.ent.Boleta leida = datos.getReceipt(admin, 56, 1017, 1);
		assertEquals(100000, leida.total);
		assertEquals(15250, leida.impuesto);
		assertEquals(84750, leida.liquido);
		assertEquals(84750, SCon.getAparte(admin, "SELECT Saldo FROM Documento WHERE Tipo=1017 AND Numero=56").getLong(0, 0));
		Invoice din = compra(facturacion.ent.DocumentTypes.DIN, 9, 0, "0", "0");
		din.lines.clear();
		din.issueDate = din.date;
		din.bookData.netAmount = din.bookData.totalAmount = new BigDecimal("5000");
		int id = datos.insertDocument(admin, din);
		assertEquals(0, new BigDecimal("5000").compareTo(datos.getFactura(admin, id).bookData.netAmount));
	}

	// Los listados que parten de la primera clasificación muestran también los productos sin categoría; el de clientes con crédito filtra
	// por activos (ClienteListDialog manda el estado donde estaba el sector).
	@Test
	void productosSinCategoriaYClientesActivos() throws Exception {
		Product2 p = new Product2();
		p.code = "SC-1";
		p.description = "Sin categoría";
		catalogo.insertProduct(admin, p, 0, 0);
		assertTrue(informes.listProductsWithCosts(admin, 0, null, null, 1, -1, -1, "SC-1", null, false, false, false).size() == 1);
		Client c = new Client();
		c.name = "Activo";
		datos.createClient(admin, c);
		assertTrue(informes.queryClients(admin, 0, null, false, null, -1, -1, facturacion.ent.DocumentTypes.ACTIVE, -1, -1).size() > 0);
	}

	// El giro que escribe la ficha del proveedor (business) es el que listan; compras por ítem dan el producto y su tipo (la ventana abre su
	// ficha o sus compras), '(sin categoría)' el id -1 (todas) y la deuda con el proveedor el tipo de cada documento, que la consulta abre.
	@Test
	void proveedorComprasPorItemYDeuda() throws Exception {
		facturacion.ent.Supplier2 s = new facturacion.ent.Supplier2();
		s.name = "Maderas";
		s.business = "Aserradero";
		int idProv = datos.createSupplier(admin, s).id;
		assertEquals("Aserradero", informes.listSuppliers(admin, 0, null, "Maderas", false, false).get(0, 3));
		Product2 p = new Product2();
		p.code = "TAB";
		p.description = "Tabla";
		int id = catalogo.insertProduct(admin, p, 0, 0);
		Invoice f = compra(33, 901, id, "3", "700");
		f.supplierId = idProv;
		datos.savePurchaseInvoice(admin, f, new Vector(), new Vector(), new Vector());
		Informe items = informes.buildReport(admin, 0, idProv, null, -1, -1, null, 0, -1, -1);
		assertEquals(id, (int) items.getExtraInt(0, "IdProducto"));
		assertEquals(0, (int) items.getExtraInt(0, "Tipo"));
		Informe cat = informes.buildReport(admin, 0, 1, idProv, null, 0);
		assertEquals(-1, (int) cat.getExtraInt(0, "IdCategoria"));
		Informe deuda = informes.getDebts(admin, idProv);
		assertEquals(33, (int) deuda.getExtraInt(0, "tipo"));
		assertEquals(901L, deuda.getLong(0, 1));
	}

	// Las facturas-de-compra las numera la empresa, sea cual sea el proveedor (la segunda proponía el número de la primera y la reemplazaba).
	@Test
	void facturaDeCompraNumeradaPorLaEmpresa() throws Exception {
		int n = datos.getNextNumber(admin, 45);
		datos.guardar(admin, compra(45, n, 0, "1", "100"));
		assertEquals(n + 1, datos.getNextNumber(admin, 45));
	}

	// Los precios especiales dan a SpecialPriceListDialog sus columnas (cliente, RUT, vendedor, código, producto, los precios de la vista) y
	// los extras con que quita, modifica y abre el producto (quitar uno lanzaba).
	@Test
	void preciosEspeciales() throws Exception {
		Client c = new Client();
		c.name = "Especial";
		int idCliente = datos.createClient(admin, c);
		Product2 p = new Product2();
		p.code = "ESP";
		p.description = "Especial";
		int id = catalogo.insertProduct(admin, p, 0, 0);
		datos.addSpecialPrice(admin, idCliente, id, new BigDecimal("100"), new BigDecimal("119"));
		Informe neto = informes.specialPrices(admin, 0, idCliente, -1, 1, -1, -1, -1, null, facturacion.ent.DocumentTypes.PRICES_WITHOUT_TAX);
		assertEquals(6, neto.getNCols());
		assertEquals("ESP", neto.get(0, 3));
		assertEquals(idCliente, (int) neto.getExtraInt(0, "idCliente"));
		assertEquals(id, (int) neto.getExtraInt(0, "idProducto"));
		assertEquals(id, (int) neto.getExtraInt(0, "IdProducto"));
		assertEquals(7, informes.specialPrices(admin, 0, idCliente, -1, 1, -1, -1, -1, null, facturacion.ent.DocumentTypes.BOTH_PRICES).getNCols());
	}

	// Listado de Correcciones de Costos lista las correcciones que graba Corrección de Costos (buscaba vales 1021 y no mostraba ninguna).
	@Test
	void listadoDeCorrecciones() throws Exception {
		Product2 p = new Product2();
		p.code = "COR";
		p.description = "Corregido";
		int id = catalogo.insertProduct(admin, p, 0, 0);
		facturacion.ent.Correccion c = new facturacion.ent.Correccion();
		c.title = "Ajuste";
		facturacion.ent.CorrectionDetail d = new facturacion.ent.CorrectionDetail();
		d.productId = id;
		d.costoUnitario = new BigDecimal("1600");
		c.details.add(d);
		int numero = (Integer) datos.insertCostCorrection(admin, c).get(0);
		Informe inf = informes.listCostCorrections(admin, 0, null, -1, -1, id, null);
		assertEquals(1, inf.size());
		assertEquals(numero, inf.getInt(0, 1));
		assertEquals(numero, (int) (Integer) inf.getExtra(0, "numero"));
		assertEquals(id, ((facturacion.ent.CorrectionDetail) datos.getCostCorrection(admin, numero).details.get(0)).itemId); // el detalle que muestra
	}

	// Lista de Precios, para Generar PDF: categoría, subcategoría, código, ítem, unidad, los precios de la vista y O (la ventana daba por
	// sentadas esas columnas y lanzaba con las seis de precios()).
	@Test
	void listaDePreciosParaPdf() throws Exception {
		Product2 p = new Product2();
		p.code = "PDF";
		p.description = "Para PDF";
		int id = catalogo.insertProduct(admin, p, 0, 0);
		Informe inf = informes.getPriceListReport(admin, 0, 1, -1, -1, -1, -1, false, "PDF", facturacion.ent.DocumentTypes.PRICES_NET, true, true, false, -1, -1, false, null);
		assertEquals(7, inf.getNCols());
		assertEquals("Ítem", inf.getPC(3).titulo);
		assertEquals(5, inf.getNCol("$ s/IVA"));
		assertEquals("* sin clasificar *", inf.get(0, 0));
		assertEquals(id, (int) inf.getExtraInt(0, "idProducto"));
	}
}
