package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.rmi.Naming;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.ent.BankDeposit;
import facturacion.ent.Client;
import facturacion.ent.Contact;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.EmployeePhoto;
import facturacion.ent.FolioRange;
import facturacion.ent.GoalEntry;
import facturacion.ent.Invoice;
import facturacion.ent.Observation;
import facturacion.ent.ObservationType;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PrintRequest;
import facturacion.ent.Warehouse;
import reutil.Archivo;
import reutil.CException;
import reutil.CosasNuevasCache;
import reutil.Periodo;
import reutil.SCon;
import reutil.Sucursal;
import reutil.Usuario;

// "DataAccess" como lo usa el cliente (Naming.lookup), contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class DataAccessTest {

	static final String RUT = "33.333.333-3";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static String url;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		url = p.url; da = p.da; admin = p.admin;
		p.opcionesDeStock(1, 1); // sus facturas y boletas mueven stock
		SCon.ejecutarAparte(admin, "MERGE INTO Cliente(Id, Nombre, LimiteCredito) VALUES(1, 'Juan Pérez', 100000)",
				"MERGE INTO Bodega(Id, Codigo, Nombre) VALUES(1, 'B1', 'Central')");
	}

	// Lo que StartupLoader lee al partir: las filas de catálogo del caché, con sus nombres.
	@Test
	void catalogosDelCacheYSusNombres() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Banco(Id, Codigo, Nombre) VALUES(7, '012', 'Banco Estado')");
		SCon.ejecutarAparte(admin, "INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'B2', 'Sala')");
		CosasNuevasCache c = da.getCosasNuevasCache(admin, 0, 0L);
		assertTrue(c.detalles.stream().anyMatch(d -> d.idTabla == 2 && d.id == 2));
		assertEquals("Banco Estado", da.getBankName(admin, 7));
		assertEquals("Banco Estado", da.getBankName(admin, "012"));
		assertEquals("Central", da.getWarehouseName(admin, 1));
		assertEquals("", da.getClientName(admin, 99));
		assertEquals(0, da.countSaleRequests(admin));
	}

	// Lo que la emisión de boleta lee al abrir: la sucursal y su formato (en puntos, carta mientras no se fija).
	@Test
	void opcionesDeBoletaDeEmpresaNueva() throws Exception {
		facturacion.ent.Settings s = da.getSettings(admin, 1);
		assertEquals("CASA MATRIZ", s.branch.name);
		s.format.prepare();
		assertEquals(612, s.format.pageWidth);
		assertEquals(791, s.format.pageHeight);
	}

	static Invoice factura(String cantidad, String precio) {
		return factura(cantidad, precio, 5);
	}

	static Invoice factura(String cantidad, String precio, int producto) {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		f.clientId = 1;
		f.warehouseId = 1;
		DocumentLine l = new DocumentLine();
		l.productId = producto;
		l.code = "P" + producto;
		l.description = "Tornillo";
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		f.lines.add(l);
		return f;
	}

	// Una factura se numera, se calculan sus totales, mueve stock, se encuentra de nuevo y se anula una sola vez.
	@Test
	void facturaGuardadaEncontradaYAnulada() throws Exception {
		Invoice compra = factura("10", "500", 6);
		compra.documentType = DocumentTypes.ELECTRONIC_PURCHASE_INVOICE;
		compra.supplierId = 3;
		compra.number = 777;
		da.savePurchaseInvoice(admin, compra, new Vector(), null);
		assertNotNull(da.findInvoice(admin, 777, DocumentTypes.ELECTRONIC_PURCHASE_INVOICE, 3));

		long saldo = da.getCreditBalance(admin, 1);
		long n = da.getNextFolio(admin, DocumentTypes.ELECTRONIC_INVOICE);
		assertEquals(n, da.saveInvoice(admin, factura("4", "1000", 6)).number);
		Invoice f = da.findDocument(admin, n, DocumentTypes.ELECTRONIC_INVOICE);
		assertEquals(4000, f.totals.net.intValue());
		assertEquals(760, f.totals.vat.intValue());
		assertEquals(4760, f.totals.total.intValue());
		assertEquals("Tornillo", ((DocumentLine) f.lines.get(0)).description);
		assertEquals(saldo - 4760, da.getCreditBalance(admin, 1));
		assertEquals(1190, ((BigDecimal) da.getLastPrices(admin, 1, 6, 1).get(0, 0)).intValue());
		assertEquals(0, da.checkStock(admin, factura("6", "1", 6).lines).size());
		assertEquals(1, da.checkStock(admin, factura("7", "1", 6).lines).size());
		assertNull(da.findDocument(admin, n + 1, DocumentTypes.ELECTRONIC_INVOICE));

		CException e = assertThrows(CException.class, () -> da.voidDocument(admin, (int) n, DocumentTypes.ELECTRONIC_INVOICE, -1));
		assertEquals("El usuario no tiene permiso para anular el documento.", e.getMessage());
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 131)");
		da.voidDocument(admin, (int) n, DocumentTypes.ELECTRONIC_INVOICE, -1);
		assertEquals(1, da.findDocument(admin, n, DocumentTypes.ELECTRONIC_INVOICE).status);
		assertEquals(saldo, da.getCreditBalance(admin, 1));
		assertEquals(0, da.checkStock(admin, factura("10", "1", 6).lines).size());
		Vector<Integer> p = new Vector<Integer>();
		p.add(6);
		da.deleteStock(admin, da.getWithStock(admin, p));
		assertEquals(0, da.getWithStock(admin, p).size());
		e = assertThrows(CException.class, () -> da.voidDocument(admin, (int) n, DocumentTypes.ELECTRONIC_INVOICE, -1));
		assertEquals("El documento N° " + n + " YA está ANULADO.", e.getMessage());
	}

	// Los precios de las últimas compras del producto a ese proveedor, la más reciente primero, sin las de otros proveedores.
	@Test
	void ultimosPreciosDeCompra() throws Exception {
		for (String[] c : new String[][] {{"300", "3", "901"}, {"350", "3", "902"}, {"100", "4", "903"}}) {
			Invoice compra = factura("2", c[0], 8);
			compra.documentType = DocumentTypes.ELECTRONIC_PURCHASE_INVOICE;
			compra.supplierId = Integer.parseInt(c[1]);
			compra.number = Integer.parseInt(c[2]);
			da.savePurchaseInvoice(admin, compra, new Vector(), new Vector());
		}
		reutil.Informe inf = da.getLastPurchasePrices(admin, 10, 8, 3);
		assertEquals(2, inf.size());
		assertEquals(350, ((BigDecimal) inf.get(0, 5)).intValue());
		assertEquals(2, ((BigDecimal) inf.get(0, 6)).intValue());
		assertEquals(1, da.getLastPurchasePrices(admin, 1, 8, 3).size());
	}

	// Una guía de despacho se guarda como los demás documentos y saca stock; una cotización no lo mueve.
	@Test
	void guiaYCotizacion() throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.documentType = DocumentTypes.DISPATCH_GUIDE;
		g.originWarehouseId = 1;
		g.lines = factura("2", "300").lines;
		g.lines.forEach(l -> ((DocumentLine) l).productId = 8);
		da.saveGuide(admin, g);
		Invoice f = da.findDocument(admin, 1, DocumentTypes.DISPATCH_GUIDE);
		assertEquals(714, f.totals.total.intValue());
		Invoice q = factura("5", "300");
		q.documentType = DocumentTypes.QUOTATION;
		q.lines.forEach(l -> ((DocumentLine) l).productId = 8);
		da.saveDocument(admin, q);
		assertEquals(1785, da.getQuote(admin, 1, DocumentTypes.QUOTATION).totals.total.intValue());
		Vector<DocumentLine> v = new Vector<DocumentLine>();
		DocumentLine l = new DocumentLine();
		l.productId = 8;
		l.quantity = new BigDecimal("-2");
		v.add(l);
		assertEquals(0, da.checkStock(admin, v).size());
		l.quantity = new BigDecimal("-1");
		assertEquals(1, da.checkStock(admin, v).size());
	}

	// Un documento renumerado deja anulado su folio anterior, y se relaciona con otro.
	@Test
	void renumeradoYRelacionado() throws Exception {
		int tipo = DocumentTypes.DEBIT_NOTE;
		Invoice nota = factura("1", "100");
		nota.documentType = tipo;
		nota.number = 50;
		da.saveDocument(admin, nota);
		CException e = assertThrows(CException.class, () -> da.changeDocumentNumber(admin, 50, tipo, 50, true));
		assertEquals("Ya existe el documento N° 50.", e.getMessage());
		da.changeDocumentNumber(admin, 50, tipo, 51, true);
		assertEquals(1, da.findDocument(admin, 50, tipo).status);
		Invoice f = da.findDocument(admin, 51, tipo);
		assertEquals(0, f.status);
		Invoice otra = factura("1", "100");
		otra.documentType = tipo;
		da.saveDocument(admin, otra);
		da.linkDocument(admin, 51, tipo, da.findDocument(admin, 52, tipo).id);
		assertEquals(52, ((Number) da.findRelatedDocuments(admin, f.id).get(0, 2)).intValue());
		da.deleteDocument(admin, 52, tipo);
		assertFalse(da.existsDocument(admin, 52, tipo));
		assertEquals(0, da.findRelatedDocuments(admin, f.id).size());
	}

	// Una bodega agregada llega al caché del cliente y se renombra; con stock movido no se puede eliminar.
	@Test
	void altasCambiosYBajasDeBodegas() throws Exception {
		Warehouse w = new Warehouse();
		w.code = "B9";
		w.name = "Norte";
		w.id = da.insertWarehouse(admin, w);
		int id = w.id;
		assertTrue(da.getCosasNuevasCache(admin, 0, 0L).detalles.stream().anyMatch(d -> d.idTabla == 2 && d.id == id));
		w.name = "Sur";
		da.updateWarehouse(admin, w);
		assertEquals("Sur", da.getWarehouseName(admin, "B9"));
		Invoice f = factura("1", "1");
		f.warehouseId = id;
		da.saveInvoice(admin, f);
		CException e = assertThrows(CException.class, () -> da.deleteWarehouse(admin, id));
		assertEquals("No se puede eliminar: está en uso.", e.getMessage());
		w.id = 0;
		int otra = da.insertWarehouse(admin, w);
		da.deleteWarehouse(admin, otra);
		assertNull(da.findWarehouse(admin, otra));
	}

	// El precio sale de la lista (fijo, con factor sobre la lista base o con margen sobre el costo); el especial del cliente manda.
	@Test
	void preciosDeListas() throws Exception {
		SCon.ejecutarAparte(admin, "MERGE INTO ListaPrecios(Id, Nombre) VALUES(1, 'Base')", "INSERT INTO ListaPrecios(Id, Nombre, IdListaBase) VALUES(2, 'Mayorista', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio) VALUES(20, 'P20', 'Martillo', 500)");
		Vector<Integer> p = new Vector<Integer>();
		p.add(20);
		da.savePrices(admin, p, 1, new BigDecimal("1000"), new BigDecimal("1190"), 0);
		da.saveDelta(admin, p, 2, new BigDecimal("1.1"), 0);
		// La lista que el cliente lee al entrar para las búsquedas de productos sin lista (DocumentTypes.DefaultPriceList): la primera vigente.
		SCon.ejecutarAparte(admin, "UPDATE ListaPrecios SET Activa=0 WHERE Id=1");
		assertEquals(2, da.loadPriceList(admin, false).id);
		SCon.ejecutarAparte(admin, "UPDATE ListaPrecios SET Activa=1 WHERE Id=1");
		assertEquals(1190, da.getPrice(admin, 0, 2, 20, 1, 0, 1, BigDecimal.ONE, false).unitPrice.intValue());
		assertEquals(1100, da.getPrice(admin, 0, 2, 20, 1, 2, 0, BigDecimal.ONE, false).unitPrice.intValue());
		da.saveMargin(admin, p, 1, new BigDecimal("40"), 0);
		assertEquals(700, da.getPrice(admin, 0, 2, 20, 1, 0, 0, BigDecimal.ONE, false).unitPrice.intValue());
		// margen "D" (el costo dividido por 1 - margen): sin recalcular precios el margen se convierte y el precio queda; recalculando, cambia
		facturacion.app.CatalogServiceI cs = (facturacion.app.CatalogServiceI) Naming.lookup(url + "CatalogService");
		cs.saveMarginTypes(admin, "D", "M", "M", false);
		assertEquals(700, da.getPrice(admin, 0, 2, 20, 1, 0, 0, BigDecimal.ONE, false).unitPrice.intValue());
		da.saveMargin(admin, p, 1, new BigDecimal("50"), 0);
		assertEquals(1000, da.getPrice(admin, 0, 2, 20, 1, 0, 0, BigDecimal.ONE, false).unitPrice.intValue());
		cs.saveMarginTypes(admin, "M", "M", "M", true);
		assertEquals(750, da.getPrice(admin, 0, 2, 20, 1, 0, 0, BigDecimal.ONE, false).unitPrice.intValue());
		da.addSpecialPrice(admin, 2, 20, new BigDecimal("650"), new BigDecimal("774"));
		assertEquals(650, da.getPrice(admin, 0, 2, 20, 1, 2, 0, BigDecimal.ONE, false).unitPrice.intValue());
		assertEquals(0, da.getPrice(admin, 0, 2, 21, 1, 0, 0, BigDecimal.ONE, false).unitPrice.intValue());
		assertEquals(650, da.getSpecialPrice(admin, 2, 20).price.net.intValue());
		// copiar a otra lista: los productos que no tiene se agregan; sus precios, sólo a los que ya tiene
		SCon.ejecutarAparte(admin, "INSERT INTO ListaPrecios(Id, Nombre) VALUES(3, 'Copia')");
		da.copiarPrecios(admin, 1, 3, p, false, false);
		assertEquals(0, da.getPrice(admin, 0, 3, 20, 3, 0, 0, BigDecimal.ONE, false).unitPrice.intValue());
		da.copiarProductos(admin, 1, 3, p, false, false, false);
		assertEquals(750, da.getPrice(admin, 0, 3, 20, 3, 0, 0, BigDecimal.ONE, false).unitPrice.intValue());
		da.deletePriceList(admin, 3);
		// la lista base de otra no se elimina; la otra sí, con sus precios
		assertThrows(CException.class, () -> da.deletePriceList(admin, 1));
		da.deletePriceList(admin, 2);
		assertEquals(1, da.getPriceLists(admin).size());
		assertEquals(0, da.getPrice(admin, 0, 3, 20, 2, 0, 0, BigDecimal.ONE, false).unitPrice.intValue());
	}

	// Con rangos de folios autorizados, la numeración salta al siguiente rango y se acaba al final del último.
	@Test
	void numeracionEnRangosDeFolios() throws Exception {
		int tipo = DocumentTypes.ELECTRONIC_EXEMPT_INVOICE;
		FolioRange r = new FolioRange();
		r.docType = tipo;
		r.from = 10;
		r.to = 10;
		da.addRange(admin, r);
		r.from = 20;
		r.to = 21;
		da.addRange(admin, r);
		CException e = assertThrows(CException.class, () -> da.addRange(admin, r));
		assertEquals("El rango 20 - 21 se cruza con otro ya asignado.", e.getMessage());
		Invoice f = factura("1", "100");
		f.documentType = tipo;
		assertEquals(10, da.saveInvoice(admin, f).number);
		assertEquals(20, da.saveInvoice(admin, f).number);
		assertEquals(21, da.saveInvoice(admin, f).number);
		e = assertThrows(CException.class, () -> da.saveInvoice(admin, f));
		assertTrue(e.getMessage().startsWith("No quedan folios autorizados"));
		assertEquals(0, da.findDocument(admin, 10, tipo).totals.vat.intValue());
		assertEquals(3, ((Number) da.getFolioSummary(admin).get(0, 3)).intValue());
	}

	// La ficha de un cliente trae su comuna, su casa matriz y su saldo; bloquearlo queda en su ficha; sus contactos se agregan y listan.
	@Test
	void fichaDeCliente() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Comuna(Id, Nombre) VALUES(3, 'Ñuñoa')",
				"INSERT INTO Cliente(Id, Nombre, Rut, IdComuna) VALUES(2, 'Ana Díaz', '9.999.999-9', 3)",
				"INSERT INTO SucursalCliente(Id, IdCliente, Nombre, CasaMatriz) VALUES(4, 2, 'Matriz', 1)");
		Client c = da.getClient(admin, 2);
		assertEquals("9.999.999-9", c.rut);
		assertEquals("Ñuñoa", c.commune);
		assertEquals("Matriz", ((Sucursal) c.branches.get(0)).nombre);
		assertEquals(4, da.getHeadOfficeBranchId(admin, 2));
		assertEquals(0, da.loadClientBalance(admin, 2, DocumentTypes.ELECTRONIC_INVOICE, 0).creditBalance);
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(2);
		da.setBlocked(admin, ids, true);
		assertEquals(1, da.getClient(admin, 2).accessType);
		assertEquals(Client.STATUS_LOCKED, da.loadClientBalance(admin, 2, DocumentTypes.DISPATCH_GUIDE, 0).client.status); // Despacho a Cliente no lo acepta
		assertNull(da.getClient(admin, 99));
		Contact k = new Contact();
		k.clientId = 2;
		k.name = "Pedro";
		k.email = "pedro@example.com";
		k.id = da.insertContact(admin, k);
		assertEquals("pedro@example.com", da.findContact(admin, k.id).email);
		assertEquals(k.id, da.getContacts(admin, 2, 0).getExtraInt(0, "id").intValue());
	}

	// La foto agregada a un empleado se lee de nuevo por su id; se elimina por su posición.
	@Test
	void fotosDeEmpleado() throws Exception {
		da.addEmployeePhoto(admin, 3, new Archivo("foto.png", new byte[] {1, 2, 3}));
		Vector fotos = da.getEmployeePhotos(admin, 3);
		assertEquals(1, fotos.size());
		assertArrayEquals(new byte[] {1, 2, 3}, da.loadImage(admin, ((EmployeePhoto) fotos.get(0)).imageId).datos);
		da.deleteEmployeePhoto(admin, 3, 1);
		assertEquals(0, da.getEmployeePhotos(admin, 3).size());
	}

	// Una observación de un empleado se guarda con su fecha y tipo; un tipo en uso no se elimina.
	@Test
	void observacionesDeEmpleados() throws Exception {
		ObservationType t = new ObservationType();
		t.name = "Atraso";
		t.id = da.addObservationType(admin, t);
		Observation o = new Observation();
		o.date = new reutil.Fecha(3, 2, 2026);
		o.employeeId = 4;
		o.text = "Llegó tarde";
		o.typeId = t.id;
		int id = da.insertObservation(admin, o);
		assertEquals(20260203, da.getObservation(admin, id).date.toInt());
		assertThrows(CException.class, () -> da.deleteObservationType(admin, t.id));
		da.deleteObservation(admin, id);
		da.deleteObservationType(admin, t.id);
		assertNull(da.getObservationType(admin, t.id));
	}

	// Un libro se crea por período sin cruces, se cierra, se declara y sólo con código de autorización se reabre; cerrado, bloquea sus documentos.
	@Test
	void cicloDeUnLibro() throws Exception {
		Periodo marzo = new Periodo(3, 2026);
		da.createSalesBook(admin, marzo);
		CException e = assertThrows(CException.class, () -> da.createSalesBook(admin, marzo));
		assertTrue(e.getMessage().startsWith("Ya existe un libro"));
		int id = da.listarLibrosVenta(admin, false, false).getExtraInt(0, "Id");
		da.closeBook(admin, id);
		da.declareBook(admin, id);
		assertEquals(2, da.findBook(admin, id).state);
		assertThrows(CException.class, () -> da.reopenBook(admin, id, false, "", false));
		da.reopenBook(admin, id, true, "AUT-77", false);
		assertEquals("AUT-77", da.findBook(admin, id).authCode);
		assertEquals(1, da.findBook(admin, id).state);
		assertNotNull(da.fetchEntityBackup(admin, id).datos);
		Invoice f = factura("1", "1");
		f.date = new reutil.Fecha(15, 3, 2026);
		f.clientId = 0;
		da.saveInvoice(admin, f);
		int doc = da.findDocument(admin, da.getNextFolio(admin, DocumentTypes.ELECTRONIC_INVOICE) - 1, DocumentTypes.ELECTRONIC_INVOICE).id;
		assertFalse(da.isLocked(admin, doc));
		da.closeBook(admin, id);
		assertTrue(da.isLocked(admin, doc));
	}

	// Una impresora agregada se lista; un pedido de impresión queda en la cola con su documento y quién lo pidió.
	@Test
	void impresorasYColaDeImpresion() throws Exception {
		reutil.Impresora i = new reutil.Impresora();
		i.nombre = "Caja";
		i.id = da.insertPrinter(admin, i);
		assertEquals("Caja", ((reutil.Impresora) da.getPrinters(admin).get(0)).nombre);
		PrintRequest r = new PrintRequest();
		r.number = 15;
		r.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		r.assigneeId = i.id;
		da.sendPrintRequest(admin, r);
		assertEquals("15 ADMIN", SCon.getAparte(admin, "SELECT Numero || ' ' || Usuario FROM IMPRESION").get(0, 0));
	}

	// Un alias de comuna no repite nombres; los nombres sin comuna ni alias se informan.
	@Test
	void aliasDeComunas() throws Exception {
		reutil.Comuna c = new reutil.Comuna();
		c.nombre = "Santiago";
		c.id = da.insertCommune(admin, c);
		da.addCommuneAlias(admin, new reutil.Alias(c.id, "Stgo"));
		assertThrows(CException.class, () -> da.addCommuneAlias(admin, new reutil.Alias(c.id, "SANTIAGO")));
		Vector<String> v = new Vector<String>();
		v.add("stgo");
		v.add("Maipú");
		assertEquals("[Maipú]", da.findUnregisteredCommunes(admin, v).toString());
		assertThrows(CException.class, () -> da.deleteCommune(admin, c.id));
	}

	// Una ciudad de la región 13 (de las que trae el esquema) y una comuna suya: la comuna lleva la región de su ciudad.
	@Test
	void ciudadYComunaEnUnaRegion() throws Exception {
		reutil.Ciudad ci = new reutil.Ciudad();
		ci.nombre = "Santiago";
		ci.idRegion = 13;
		ci.id = da.insertCity(admin, ci);
		reutil.Comuna c = new reutil.Comuna();
		c.nombre = "Providencia";
		c.idCiudad = ci.id;
		c.id = da.insertCommune(admin, c);
		assertEquals(13, da.getComuna(admin, c.id).idRegion);
		assertEquals("Metropolitana de Santiago", da.loadRegion(admin, 13).nombre);
		assertEquals("Providencia, Santiago, Metropolitana de Santiago", da.getUbigeoDescription(admin, c.id));
	}

	// Las metas del mes anterior se copian sólo a los vendedores sin meta; una meta no se repite.
	@Test
	void metasDeVenta() throws Exception {
		GoalEntry m = new GoalEntry();
		m.year = 2026;
		m.month = 1;
		m.sellerId = 1;
		m.amount = 100L;
		da.addGoal(admin, m);
		m.sellerId = 2;
		da.addGoal(admin, m);
		assertThrows(CException.class, () -> da.addGoal(admin, m));
		m.month = 2;
		m.amount = 500L;
		da.addGoal(admin, m);
		da.copyPreviousMonthGoals(admin, 2, 2026);
		assertEquals("1:100 2:500", SCon.getAparte(admin, "SELECT LISTAGG(IdVendedor || ':' || Monto, ' ') WITHIN GROUP (ORDER BY IdVendedor) FROM MetaVenta WHERE Mes=2").get(0, 0));
	}

	// Un depósito queda con quién lo registró y se cambia de cuenta.
	@Test
	void depositos() throws Exception {
		BankDeposit d = new BankDeposit();
		d.accountId = 1;
		d.amount = 5000;
		d.date = new reutil.Fecha(1, 3, 2026);
		int id = da.insertBankDeposit(admin, d);
		assertEquals("ADMIN", da.getBankDeposit(admin, id).user);
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(id);
		da.cambiarCuentaDepositos(admin, ids, 2);
		assertEquals(2, da.getBankDeposit(admin, id).accountId);
		assertEquals(20260301, da.getBankDeposit(admin, id).date.toInt());
	}

	// Una condición de pago nueva por defecto reemplaza a la anterior; asignada a un cliente no se puede eliminar.
	@Test
	void condicionesDePago() throws Exception {
		PaymentCondition c = new PaymentCondition();
		c.description = "30 días";
		c.days = 30;
		c.defaultForOtherDocs = c.defaultForNewSuppliers = 1;
		int id = da.insertPaymentCondition(admin, c);
		c.description = "Contado";
		c.days = 0;
		int id2 = da.insertPaymentCondition(admin, c);
		assertEquals(id2, da.getDefaultPaymentCondition(admin).id);
		assertEquals(30, da.getPaymentCondition(admin, id).days);
		Vector<Integer> clientes = new Vector<Integer>();
		clientes.add(1);
		da.setPaymentCondition(admin, clientes, id);
		CException e = assertThrows(CException.class, () -> da.deletePaymentCondition(admin, id));
		assertEquals("La condición de pago está asignada a clientes.", e.getMessage());
		da.deletePaymentCondition(admin, id2);
		assertEquals(2, da.getPaymentConditions(admin).size()); // y la de contado de la empresa nueva
	}

	// El respaldo de un período trae los log SQL escritos en él; el otro, sus documentos.
	@Test
	void respaldoDelPeriodo() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Marca(Id, Nombre) VALUES(1, 'Acme')");
		Archivo a = da.fetchBackup(admin, Periodo.hoy());
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(a.datos));
		assertNotNull(zip.getNextEntry());
		da.saveInvoice(admin, factura("1", "10"));
		zip = new ZipInputStream(new ByteArrayInputStream(da.fetchBackupAlt(admin, Periodo.hoy()).datos));
		java.util.Set<String> nombres = new java.util.TreeSet<String>();
		for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null;) nombres.add(e.getName().substring(e.getName().indexOf('/') + 1));
		assertEquals("[DetalleDocumento.csv, Documento.csv]", nombres.toString());
	}

	// Una tabla de mantención: la ficha se guarda, se modifica y se encuentra; su lista según vigencia.
	@Test
	void areasGuardadasYListadasPorVigencia() throws Exception {
		facturacion.ent.Area a = new facturacion.ent.Area();
		a.name = "Bodegaje";
		a.code = "A1";
		a.id = da.insertArea(admin, a);
		facturacion.ent.Area b = new facturacion.ent.Area();
		b.name = "Ventas";
		b.status = 1;
		b.id = da.insertArea(admin, b);
		b.name = "Ventas antiguas";
		da.updateArea(admin, b);
		assertEquals("Ventas antiguas", da.getArea(admin, b.id).name);
		assertEquals("A1", da.getArea(admin, a.id).code);
		assertEquals(1, da.getAreas(admin, DocumentTypes.ACTIVE).size());
		assertEquals(b.id, ((facturacion.ent.Area) da.getAreas(admin, DocumentTypes.INACTIVE).get(0)).id);
		assertEquals(2, da.getAreas(admin, DocumentTypes.BOTH).size());
		da.deleteArea(admin, a.id);
		assertNull(da.getArea(admin, a.id));
	}

	// Un día cerrado no recibe documentos hasta que se reabre; el informe cuenta sus cierres y reaperturas.
	@Test
	void diaCerradoNoRecibeDocumentos() throws Exception {
		reutil.Fecha dia = new reutil.Fecha(20250301);
		da.closeDay(admin, dia);
		assertThrows(CException.class, () -> da.closeDay(admin, dia));
		Invoice nota = factura("1", "100");
		nota.documentType = DocumentTypes.SALES_NOTE;
		nota.number = 900;
		nota.date = dia;
		assertThrows(CException.class, () -> da.saveInvoice(admin, nota));
		da.reopenDay(admin, dia);
		da.saveInvoice(admin, nota);
		reutil.Informe inf = ((facturacion.app.ReportServiceI) Naming.lookup(url + "ReportService")).closingsAndReopenings(admin, 0, new Periodo(dia, dia), null);
		assertEquals(2, inf.size());
		assertEquals("Reapertura", inf.get(0, 1));
		assertEquals(1L, inf.getInfTotales().get(0, 1));
	}

	// Un mensaje enviado se lista por destinatario y se lee; a un usuario que no existe no se envía.
	@Test
	void mensajesEnviadosListadosYEliminados() throws Exception {
		da.sendMessage(admin, new reutil.Mensaje("Revisar stock", "ADMIN"));
		assertThrows(CException.class, () -> da.sendMessage(admin, new reutil.Mensaje("Hola", "NADIE")));
		facturacion.app.ReportServiceI rs = (facturacion.app.ReportServiceI) Naming.lookup(url + "ReportService");
		reutil.Informe inf = rs.listMessages(admin, 0, null, null, "ADMIN");
		assertEquals(1, inf.size());
		int id = inf.getExtraInt(0, "id");
		assertEquals("Revisar stock", da.findMessage(admin, id).mensaje);
		da.deleteMessages(admin, new Vector<Integer>(java.util.List.of(id)));
		assertEquals(0, rs.listMessages(admin, 0, null, "ADMIN", null).size());
	}

	// Las boletas registradas en el período del libro se suman por tipo (las nulas sólo se cuentan); copiadas, quedan como lo declarado.
	@Test
	void boletasRegistradasYDeclaradasEnElLibro() throws Exception {
		da.createSalesBook(admin, new Periodo(new reutil.Fecha(20230101), new reutil.Fecha(20230131)));
		reutil.Informe libros = da.listarLibrosVenta(admin, false, false);
		int libro = libros.getExtraInt(libros.size() - 1, "Id");
		for (int n = 1; n <= 2; n++) {
			Invoice b = factura("2", "1000");
			b.documentType = DocumentTypes.BOLETA;
			b.number = 700 + n;
			b.date = new reutil.Fecha(20230110);
			da.saveInvoice(admin, b);
		}
		SCon.ejecutarAparte(admin, "UPDATE Documento SET Nula=1 WHERE Numero=702 AND Tipo=" + DocumentTypes.BOLETA);
		facturacion.ent.BoletaSummary r = (facturacion.ent.BoletaSummary) da.registeredTotals(admin, libro).get(0);
		assertEquals(DocumentTypes.BOLETA, r.documentType);
		assertEquals(1, r.count);
		assertEquals(1, r.voidedCount);
		assertEquals(2380, r.total);
		assertEquals(0, ((facturacion.ent.BoletaSummary) da.declaredTotals(admin, libro).get(0)).total);
		da.saveSummary(admin, r);
		assertEquals(380, da.getBoletaSummary(admin, libro, DocumentTypes.BOLETA).iva);
		da.deleteBoletaSummary(admin, libro, DocumentTypes.BOLETA);
		assertNull(da.getBoletaSummary(admin, libro, DocumentTypes.BOLETA));
	}

	// Hojas de etiquetas: se guardan con todos sus valores y sólo una queda por defecto, la que se usa.
	@Test
	void hojasDeEtiquetasYLaPorDefecto() throws Exception {
		reutil.ConfigImpCB a = new reutil.ConfigImpCB();
		a.nombre = "Carta 3x10";
		a.nCols = 3;
		a.porDefecto = 1;
		a.id = da.insertPrintSettings(admin, a);
		reutil.ConfigImpCB b = new reutil.ConfigImpCB();
		b.nombre = "Rollo";
		b.porDefecto = 1;
		b.id = da.insertPrintSettings(admin, b);
		assertEquals(3, da.findPrintSettings(admin, a.id).nCols);
		assertEquals(0, da.findPrintSettings(admin, a.id).porDefecto);
		assertEquals("Rollo", da.loadPrintSettings(admin).nombre);
		assertEquals(2, da.listBarcodePrintConfigs(admin).size());
	}

	// Un período contable por mes; se encuentra por fecha; los documentos pasan a él salvo que esté cerrado para su clase.
	@Test
	void periodosContablesYSusDocumentos() throws Exception {
		facturacion.ent.AccountingPeriod p = new facturacion.ent.AccountingPeriod();
		p.year = 2022;
		p.month = 5;
		p.purchasesClosed = 1;
		p.id = da.insertAccountingPeriod(admin, p);
		assertThrows(CException.class, () -> da.insertAccountingPeriod(admin, p));
		facturacion.app.CatalogServiceI cs = (facturacion.app.CatalogServiceI) Naming.lookup(url + "CatalogService");
		assertEquals(p.id, cs.getAccountingPeriod(admin, new reutil.Fecha(20220517)).id);
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha) VALUES(801, 0, 33, 8001, 20220510)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(802, 1, 46, 8002, 20220510, 4)");
		facturacion.ent.CreditNote venta = new facturacion.ent.CreditNote(), compra = new facturacion.ent.CreditNote();
		venta.id = 8001; // su número y su tipo, como los da InvoiceListDialog5
		venta.type = 33;
		compra.number = 8002;
		compra.docType = 46;
		compra.supplierId = 4;
		cs.changeAccountingPeriod(admin, new Vector<Object>(java.util.List.of(venta)), p.id);
		assertThrows(CException.class, () -> cs.changeAccountingPeriod(admin, new Vector<Object>(java.util.List.of(compra)), p.id));
		assertThrows(CException.class, () -> da.deleteAccountingPeriod(admin, p.id));
	}

	// Una línea agregada a un documento guardado, o quitada, rehace sus totales.
	@Test
	void lineasAgregadasYQuitadasDeUnDocumento() throws Exception {
		Invoice nota = factura("1", "100");
		nota.documentType = DocumentTypes.SALES_NOTE;
		nota.number = 950;
		da.saveInvoice(admin, nota);
		DocumentLine l = new DocumentLine();
		l.numeroNota = 950;
		l.tipoNota = DocumentTypes.SALES_NOTE;
		l.code = "S1";
		l.quantity = new BigDecimal("2");
		l.unitPrice = new BigDecimal("50");
		da.addLine(admin, l);
		assertEquals(238, da.getSalesNote(admin, 950, DocumentTypes.SALES_NOTE).totals.total.intValue());
		da.deleteLine(admin, 950, DocumentTypes.SALES_NOTE, 1);
		assertEquals(119, da.getSalesNote(admin, 950, DocumentTypes.SALES_NOTE).totals.total.intValue());
		assertThrows(CException.class, () -> da.deleteLine(admin, 950, DocumentTypes.SALES_NOTE, 5));
	}

	// Un CAF de la empresa (comprimido, como lo mandan las ventanas) carga su rango de folios (y la numeración lo sigue); uno de otro RUT se rechaza.
	@Test
	void cafCargaSuRangoDeFolios() throws Exception {
		String caf = "<?xml version=\"1.0\"?><AUTORIZACION><CAF version=\"1.0\"><DA><RE>" + RUT + "</RE><RS>PRUEBA</RS><TD>61</TD>"
				+ "<RNG><D>301</D><H>350</H></RNG><FA>2026-11-02</FA></DA></CAF></AUTORIZACION>";
		facturacion.ent.FolioRange2 r = da.saveFolioRange(admin, reutil.ZIP.getComprimido(caf.getBytes("ISO-8859-1")));
		assertEquals(301, r.fromNumber);
		assertEquals(301, da.getNextFolio(admin, 61));
		reutil.Informe inf = da.listFolioRanges(admin, 0, new Periodo(new reutil.Fecha(20261101), new reutil.Fecha(20261130)), 61);
		assertEquals(1, inf.size());
		assertEquals(350L, inf.get(0, 2));
		assertThrows(CException.class, () -> da.saveFolioRange(admin, reutil.ZIP.getComprimido(caf.replace(RUT, "1-9").getBytes("ISO-8859-1"))));
	}

	// Un feriado por día.
	@Test
	void feriadoUnoPorDia() throws Exception {
		facturacion.ent.Holiday h = new facturacion.ent.Holiday();
		h.date = new reutil.Fecha(20261225);
		h.observation = "Navidad";
		int id = da.insertHoliday(admin, h);
		assertEquals("Navidad", da.getHoliday(admin, id).observation);
		h.id = 0;
		assertThrows(CException.class, () -> da.insertHoliday(admin, h));
	}

	// Los modos de contacto se listan y leen como la ficha que las ventanas de cobranza toman (ClientSummary), con el nombre corto por nombre.
	@Test
	void modosDeContactoComoSuFicha() throws Exception {
		facturacion.ent.ClientSummary m = new facturacion.ent.ClientSummary();
		m.shortName = "TEL";
		m.description = "Llamada";
		int id = da.insertContactItem(admin, m);
		facturacion.ent.ClientSummary listado = (facturacion.ent.ClientSummary) da.getContactModes(admin, 1).get(0);
		assertEquals("TEL", listado.nombre);
		assertEquals("Llamada", da.getContactItem(admin, id).description);
	}

	// Fundir clientes: los documentos y precios del eliminado pasan al que queda (sin repetir precios) y el eliminado deja de existir.
	@Test
	void clientesFundidos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(50, 'Duplicado')", "INSERT INTO Cliente(Id, Nombre) VALUES(51, 'Original')");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(850, 33, 8500, 20260101, 50, 100, 100)",
				"INSERT INTO PrecioEspecial(IdCliente, IdProducto, PrecioNeto, PrecioBruto) VALUES(50, 7, 10, 12)");
		SCon.ejecutarAparte(admin, "INSERT INTO PrecioEspecial(IdCliente, IdProducto, PrecioNeto, PrecioBruto) VALUES(51, 7, 20, 24)");
		da.deleteAndMergeClients(admin, 50, 51);
		assertNull(da.getClient(admin, 50));
		assertEquals(51, da.findCreditNote(admin, 850).clientId);
		assertEquals(20, da.getSpecialPrice(admin, 51, 7).price.net.intValue());
		assertThrows(CException.class, () -> da.deleteAndMergeClients(admin, 51, 51));
	}

	// Las cartas de presentación se numeran desde el inicio y con el incremento de sus opciones; un número usado no se registra nulo.
	@Test
	void cartasNumeradasYNulas() throws Exception {
		facturacion.app.CatalogServiceI cs = (facturacion.app.CatalogServiceI) Naming.lookup(url + "CatalogService");
		cs.setFolioStart(admin, 100);
		cs.setFolioIncrement(admin, 5);
		facturacion.ent.CartaPresentacion c = new facturacion.ent.CartaPresentacion();
		c.idCliente = 1;
		assertEquals(100, da.saveCoverLetter(admin, c));
		c.numero = 0;
		assertEquals(105, da.saveCoverLetter(admin, c));
		assertThrows(CException.class, () -> da.registrarCartaNula(admin, 105, new reutil.Fecha()));
		da.registrarCartaNula(admin, 106, new reutil.Fecha());
		assertEquals(1, da.getCoverLetter(admin, 106).estado);
		reutil.Informe inf = ((facturacion.app.ReportServiceI) Naming.lookup(url + "ReportService")).listCoverLetters(admin, 0, 1, null, 0);
		assertEquals(2, inf.size());
	}

	// Un movimiento de grúa grabado se lista con los gastos de grúa, no con los de publicidad; una comisión se lee como producto.
	@Test
	void itemsDeLiquidacion() throws Exception {
		facturacion.ent.MovementInfo m = new facturacion.ent.MovementInfo();
		m.description = "Grúa";
		m.type = facturacion.ent.MovementInfo.TYPE_MOVEMENT;
		m.ammount = new java.math.BigDecimal("15000");
		int id = da.saveAndLinkMovement(admin, m, null);
		assertEquals(facturacion.ent.MovementInfo.TYPE_MOVEMENT, da.findMovement(admin, id).type);
		assertEquals(1, da.listProducts(admin, facturacion.ent.Product2.TYPE_CRANE_EXPENSE, 1).size());
		assertEquals(0, da.listProducts(admin, facturacion.ent.Product2.ADVERTISING_TYPE, 1).size());
		facturacion.ent.Product2 c = new facturacion.ent.Product2();
		c.description = "Comisión martillo";
		c.percent = new java.math.BigDecimal("10");
		int idC = da.insert(admin, c, null);
		assertEquals(10, da.getProduct(admin, idC).percent.intValue());
	}

	// Las facturas importadas crean al cliente que falta y quedan con su saldo; una repetida se salta o, si no se pide, detiene todo.
	@Test
	void facturasImportadasYFacturadoresElectronicos() throws Exception {
		facturacion.ent.InvoiceData f = new facturacion.ent.InvoiceData();
		f.number = 9100;
		f.type = 33;
		f.rut = "12.345.678-5";
		f.client = "Importado";
		f.net = 1000;
		f.vat = 190;
		f.total = 1190;
		f.purchaseOrder = "OC-7";
		Vector v = new Vector();
		v.add(f);
		da.importInvoices(admin, v, true);
		da.importInvoices(admin, v, true);
		assertThrows(CException.class, () -> da.importInvoices(admin, v, false));
		facturacion.ent.CreditNote n = da.findCreditNote(admin, 9100L, 33);
		assertEquals(1190, n.balance.intValue());
		assertEquals(9100, ((facturacion.ent.CreditNote) da.findInvoicesByPurchaseOrder(admin, "OC-7").get(0)).number);
		reutil.Informe lista = new reutil.Informe();
		lista.agregarComoFila(new Object[] {12345678, "dte@importado.cl"});
		da.updateElectronicBillers(admin, lista);
		assertEquals("dte@importado.cl", da.getClientDteEmail(admin, n.clientId));
	}

	// Una cotización grabada desde su ventana toma el número siguiente de su tipo y se encuentra de nuevo.
	@Test
	void cotizacionGrabadaYEncontrada() throws Exception {
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.clientId = 1;
		DocumentLine l = new DocumentLine();
		l.quantity = new BigDecimal("2");
		l.unitPrice = new BigDecimal("500");
		q.initSections(0, 0, 0, 0); // la primera sección lleva sus descuentos y recargos, no sus líneas (Quote.getLines)
		((facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) q.sections.get(1)).tables.get(0)).lines.add(l);
		facturacion.ent.SaveResult r = da.saveQuote(admin, q, false);
		assertEquals(1000, da.getQuote(admin, r.number, DocumentTypes.QUOTATION).totals.net.intValue());
	}

	// Una solicitud de nota de venta respondida deja de estar pendiente.
	@Test
	void solicitudDeNotaDeVentaRespondida() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO SolicitudVenta(Id, Estado, Numero, IdLocal) VALUES(9001, 2, 77, 'A')");
		int pendientes = da.countSaleRequests(admin);
		da.respondNotaVenta(admin, 77, "A", facturacion.ent.DocumentKind.AUTHORIZE, "ok");
		assertEquals(pendientes - 1, da.countSaleRequests(admin));
	}

	// Una guía del proveedor sin facturar se ofrece para facturar; relacionada con una factura que la deja facturada, se ofrece sólo como referencia de ella.
	@Test
	void guiasPorFacturarYRelacionadas() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(960, 1, 52, 4400, 20260101, 77, 500, 500)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(961, 1, 33, 4401, 20260102, 77, 500, 500)");
		Vector v = da.listGuides(admin, 77);
		assertEquals(1, v.size());
		assertEquals(52, ((facturacion.ent.CreditNote) v.get(0)).type);
		assertEquals(500, da.loadGuide(admin, 4400, 52).guide.totals.total.intValue());
		assertEquals(4400, da.getFactura(admin, 960).number);
		SCon.ejecutarAparte(admin, "INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(961, 960)", "UPDATE Documento SET Facturada=1 WHERE Id=960");
		assertEquals(0, da.listGuides(admin, 77).size());
		assertEquals(4400, ((facturacion.ent.CreditNote) da.listRelatedGuides(admin, da.findCreditNote(admin, 961)).get(0)).number);
	}

	// Una guía de venta marcada facturada se lee así; su PDF guardado se lee de nuevo, y el cedible aparte.
	@Test
	void guiaFacturadaYSuPdf() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(970, 52, 4500, 20260101, 1, 100, 100)");
		da.setInvoiced(admin, 4500, 52, 1);
		assertEquals(1, da.loadGuide(admin, 4500, 52).guide.invoiced);
		reutil.Archivo pdf = new reutil.Archivo();
		pdf.nombre = "guia.pdf";
		da.storePdf(admin, 1, 970, pdf);
		assertEquals("guia.pdf", da.getStoredPdf(admin, 1, 970).nombre);
		assertNull(da.getStoredPdf(admin, 2, 970));
	}

	// Un lugar de entrega grabado se encuentra con su comuna, que las ventanas leen como comunaId o locationId.
	@Test
	void lugarDeEntregaGrabadoYEncontrado() throws Exception {
		facturacion.ent.DeliveryPlace l = new facturacion.ent.DeliveryPlace();
		l.name = "Bodega norte";
		l.clientId = 1;
		l.comunaId = 5;
		int id = da.insertDeliveryPlace(admin, l);
		facturacion.ent.DeliveryPlace x = da.findDeliveryPlace(admin, id);
		assertEquals("Bodega norte", x.name);
		assertEquals(5, x.locationId);
	}

	// Una condición de pago marcada exenta de crédito se lista como tal hasta que se le quita.
	@Test
	void condicionesExentasDeCredito() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO CondicionPago(Id, Descripcion, Dias) VALUES(980, 'Contado', 0)");
		da.setCreditExempt(admin, 980, true);
		assertEquals(1, da.getCreditExemptConditions(admin).size());
		da.setCreditExempt(admin, 980, false);
		assertEquals(0, da.getCreditExemptConditions(admin).size());
	}

	// El último precio de venta al cliente del producto de ese código, hasta la fecha del documento.
	@Test
	void ultimoPrecioHastaUnaFecha() throws Exception {
		for (String[] v : new String[][] {{"100", "20260110"}, {"200", "20260210"}}) {
			Invoice f = factura("1", v[0], 31);
			f.date = new reutil.Fecha(Integer.parseInt(v[1]));
			da.saveInvoice(admin, f);
		}
		assertEquals(100, ((BigDecimal) da.findLastPrice(admin, 1, "P31", new reutil.Fecha(20260131)).get(0, 0)).intValue());
		assertEquals(200, ((BigDecimal) da.findLastPrice(admin, 1, "P31", new reutil.Fecha(20260301)).get(0, 0)).intValue());
		assertEquals(0, da.findLastPrice(admin, 1, "P31", new reutil.Fecha(20260101)).size());
	}

	// Una boleta pasa de efectivo a tarjeta con el siguiente folio de tarjeta; su folio de efectivo queda nulo.
	@Test
	void boletaCambiadaDeTipo() throws Exception {
		Invoice b = factura("1", "100", 5);
		b.documentType = DocumentTypes.CASH_RECEIPT;
		long n = da.saveInvoice(admin, b).number;
		long esperado = da.getNextFolio(admin, DocumentTypes.CARD_RECEIPT);
		assertEquals("" + esperado, da.changeDocumentType(admin, "" + n, DocumentTypes.CASH_RECEIPT, DocumentTypes.CARD_RECEIPT, 1, true));
		assertEquals(1, da.findDocument(admin, n, DocumentTypes.CASH_RECEIPT).status);
		assertEquals(100, da.findDocument(admin, esperado, DocumentTypes.CARD_RECEIPT).totals.net.intValue());
	}

	// La nota de venta abre con las opciones que guardó su ventana de opciones.
	@Test
	void notaDeVentaAbreConSusOpciones() throws Exception {
		facturacion.app.CatalogServiceI cs = (facturacion.app.CatalogServiceI) Naming.lookup(url + "CatalogService");
		assertEquals(0, da.getStoreSettings(admin).confirmCostCenter);
		cs.saveSalesNoteOptions(admin, 1, 1, 1, 0, 0, 1, 0, 0, new Vector(), 0, 1, 1, 0, 1);
		facturacion.ent.StoreSettings s = da.getStoreSettings(admin);
		assertEquals(1, s.confirmPaymentTerms);
		assertEquals(1, s.useCurrency);
		assertEquals(1, s.allowNoClient);
		assertEquals(1, s.confirmCostCenter);
		assertEquals(1, s.checkStock);
		assertNotNull(s.previewLayout);
	}

	// Antes de grabar: la línea bajo el precio de la lista del cliente menos el descuento permitido pide autorización; la que pide más que el stock, también.
	@Test
	void revisionDePreciosYStock() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO ListaPrecios(Id, Nombre) VALUES(90, 'Revisión')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(90, 'P90', 'Serrucho', 1)");
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, IdListaPrecios) VALUES(90, 'Revisado', 90)",
				"INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20261201, 1, 90, 3)");
		Vector<Integer> p = new Vector<Integer>();
		p.add(90);
		da.savePrices(admin, p, 90, new BigDecimal("1000"), new BigDecimal("1190"), 0);
		assertEquals(1190, da.getItemLine(admin, 90, 90).grossPrice.intValue());
		assertNull(da.getItemLine(admin, 90, 91));
		facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
		l.productId = 90;
		l.quantity = new BigDecimal("2");
		l.unitPrice = new BigDecimal("1000");
		l.discountPercent = new BigDecimal("10");
		Vector lineas = new Vector();
		lineas.add(new facturacion.ent.PriceCheckLine(l));
		facturacion.ent.Cobranza c = da.checkPrices(admin, 33, 0, lineas, 90, 0, null, new BigDecimal("5"));
		assertTrue(c.requiereAutorizacion());
		assertEquals(2000, c.normalTotal.intValue());
		assertEquals(1900, c.minimumTotal.intValue());
		assertEquals(90, c.details.getExtraInt(0, "idProducto").intValue());
		l.discountPercent = new BigDecimal("5");
		lineas.set(0, new facturacion.ent.PriceCheckLine(l));
		assertFalse(da.checkPrices(admin, 33, 0, lineas, 90, 0, null, new BigDecimal("5")).requiereAutorizacion());
		Vector detalles = new Vector();
		detalles.add(new facturacion.ent.DetalleSolicitud(l));
		assertFalse(da.verificarStock(admin, 33, 0, detalles, 90, 0, BigDecimal.ZERO).hayFaltantes());
		detalles.add(new facturacion.ent.DetalleSolicitud(l));
		facturacion.ent.Cobranza s = da.verificarStock(admin, 33, 0, detalles, 90, 0, BigDecimal.ZERO);
		assertEquals(1, s.details.size());
		assertEquals(1, new BigDecimal("" + s.details.get(0, 4)).intValue());
	}

	// Una guía desde una factura trae lo que las guías relacionadas con ella no despacharon aún; la factura muestra su movimiento de stock.
	@Test
	void guiaDesdeFacturaConLoQueFaltaDespachar() throws Exception {
		int n = da.saveInvoice(admin, factura("5", "100", 91)).number;
		Invoice f = da.findDocument(admin, n, DocumentTypes.ELECTRONIC_INVOICE);
		assertEquals(1, ((facturacion.app.CatalogServiceI) Naming.lookup(url + "CatalogService")).movimientoStock(admin, f.idMovimientoStock).size());
		Invoice g = factura("2", "100", 91);
		g.documentType = DocumentTypes.DISPATCH_GUIDE;
		g.number = 9100;
		da.saveDocument(admin, g);
		da.addRelatedDocument(admin, 9100, DocumentTypes.DISPATCH_GUIDE, f.id);
		Vector v = da.detallesSinGuia(admin, f.getKey(), false);
		assertEquals(1, v.size());
		assertEquals(3, ((DocumentLine) v.get(0)).quantity.intValue());
		Vector sel = new Vector();
		sel.add(new facturacion.ent.CreditNote(n, DocumentTypes.ELECTRONIC_INVOICE));
		da.changeDate(admin, sel, new reutil.Fecha(20261130));
		assertEquals(20261130, da.findDocument(admin, n, DocumentTypes.ELECTRONIC_INVOICE).date.toInt());
	}

	// Un canal de venta se guarda, se lista entre los vigentes, deja de estarlo y se elimina.
	@Test
	void canalesDeVenta() throws Exception {
		facturacion.ent.SalesChannel c = new facturacion.ent.SalesChannel();
		c.name = "Web";
		c.boletaDefault = 1;
		int id = da.addSalesChannel(admin, c);
		assertEquals(1, da.getSalesChannel(admin, id).boletaDefault);
		assertEquals(1, da.getSalesChannels(admin, DocumentTypes.ACTIVE).size());
		c.id = id;
		c.status = 1;
		da.updateSalesChannel(admin, c);
		assertEquals(0, da.getSalesChannels(admin, DocumentTypes.ACTIVE).size());
		assertEquals("Web", da.getSalesChannelName(admin, id));
		da.deleteSalesChannel(admin, id);
		assertEquals(0, da.getSalesChannels(admin, DocumentTypes.ALL).size());
	}

	// Conceptos contables, retenciones e impuestos: se guardan, se encuentran y se listan según su vigencia.
	@Test
	void conceptosYRetenciones() throws Exception {
		facturacion.ent.Concept c = new facturacion.ent.Concept();
		c.name = "Arriendo";
		int id = da.insertConcept(admin, c);
		assertEquals("Arriendo", da.getConcept(admin, id).name);
		assertEquals(id, da.listConcepts(admin, DocumentTypes.STATUS_ACTIVE).getExtraInt(0, "id").intValue());
		c.id = id;
		c.status = 1;
		da.updateConcept(admin, c);
		assertEquals(0, da.listConcepts(admin, DocumentTypes.STATUS_ACTIVE).size());
		facturacion.app.CatalogServiceI cs = (facturacion.app.CatalogServiceI) Naming.lookup(url + "CatalogService");
		facturacion.ent.Retention r = new facturacion.ent.Retention();
		r.siiCode = "15";
		r.name = "Honorarios";
		r.percentage = new BigDecimal("13.75");
		int idr = cs.insertRetention(admin, r);
		assertEquals(0, new BigDecimal("13.75").compareTo(cs.getRetention(admin, idr).percentage));
		assertEquals("15", cs.listRetentions(admin, DocumentTypes.FILTER_ACTIVE).get(0, 0));
		facturacion.ent.Tax t = new facturacion.ent.Tax();
		t.code = "ILA";
		t.kind = facturacion.ent.Tax.ADDITIONAL;
		t.rate = new BigDecimal("31.5");
		int idt = da.insertTax(admin, t);
		assertEquals(idt, da.getTaxes(admin, DocumentTypes.ALL, facturacion.ent.Tax.ADDITIONAL).getExtraInt(0, "Id").intValue());
		assertEquals(0, da.getTaxes(admin, DocumentTypes.ALL, facturacion.ent.Tax.SPECIFIC).size());
		assertEquals(0, new BigDecimal("31.5").compareTo(da.getTax(admin, idt).rate));
	}

	// Búsquedas por código de bodega y por RUT de empleado, como se escriben en las ventanas.
	@Test
	void bodegaPorCodigoYEmpleadoPorRut() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(95, 'B95', 'Patio')",
				"INSERT INTO Empleado(Id, Nombre, Rut) VALUES(95, 'Rosa', '12.345.678-5')");
		assertEquals("Patio", ((Warehouse) da.findWarehouseByCode(admin, "b95")).name);
		assertNull(da.findWarehouseByCode(admin, "B96"));
		assertEquals(95, da.findEmployeeByRut(admin, "123456785").id);
		assertEquals("Rosa", da.searchEmployees(admin, 2, "ros", facturacion.ent.Employee.KIND_EMPLOYEE, false).get(0, 1)); // no es vendedor
	}
}
