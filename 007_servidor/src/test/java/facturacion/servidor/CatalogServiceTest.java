/*
 * Exercises the remote catalog service end to end, calling it through the interface a client would
 * use against a live server and database. One @BeforeAll step starts the server, builds two
 * sessions (ADMIN and CAJERO) and seeds rows and permission grants with raw SQL through SCon.
 * Every test then shares that one server and database, so data written by one test stays visible
 * to the others. Each test therefore checks values right after writing them. Calls made as CAJERO,
 * who is given no permission rows, are expected to fail with CException wherever the service
 * checks permissions.
 */
package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.rmi.Naming;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.ent.Employee;
import facturacion.ent.OrderPrintConfig;
import facturacion.ent.PrintConfig3;
import facturacion.ent.ExpenseType;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Vehicle;
import reutil.AlarmEntry;
import reutil.CException;
import reutil.Fecha;
import reutil.Periodo;
import reutil.SCon;
import reutil.Sucursal;
import reutil.Usuario;

// "CatalogService" como lo usa el cliente (Naming.lookup), contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class CatalogServiceTest {

	static final String RUT = "33.333.333-3";
	/**
	 * Being static, JUnit creates this directory once for the whole class and shares it with every
	 * test, so the database kept in it lives across all tests.
	 */
	@TempDir static Path carpeta;
	/**
	 * Filled once in prender and reused by every test, so no test may reassign it.
	 */
	static CatalogServiceI servicio;
	static String url;
	static Usuario admin, cajero;

	/**
	 * Builds a client session for the company RUT. Whatever setPassword leaves in the password
	 * field is also what prender writes into the CAJERO user row, so stored and sent credentials
	 * match by construction.
	 */
	static Usuario sesion(String nick, String clave) throws Exception {
		Usuario u = new Usuario();
		u.nick = nick;
		u.setPassword(clave);
		// An empty ip is enough for these calls; sesion sets no other fields and leaves idEmpleado
		// untouched.
		u.ip = "";
		// Ties the session to the same company id Prueba was built with; a different value would
		// point the calls at another company's data.
		u.idEmpresa = RUT;
		return u;
	}

	@BeforeAll
	static void prender() throws Exception {
		// Prueba receives the same folder and RUT, and exposes the server url and the looked-up
		// service used below.
		Prueba p = new Prueba(carpeta, RUT);
		url = p.url; servicio = p.cs;
		admin = sesion("ADMIN", "admin99");
		cajero = sesion("CAJERO", "cajero1");
		// Employee 7 and the CAJERO user linked to it are created here; later tests rely on that
		// id for sellers, storekeepers and branches.
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(7, 'Cajero')",
				"INSERT INTO Usuario(Nick, Password, Nombre, IdEmpleado) VALUES('CAJERO', '" + cajero.password + "', 'Cajero', 7)");
		// Grants are added to ADMIN only, by nick; the ADMIN user row itself is not inserted here.
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 2)",
				"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 702)");
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 103)",
				"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 2003)");
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 1102)",
				"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 735)");
		// CAJERO gets no grant at all, which is what makes every assertThrows on a cajero call
		// below expect a permission failure.
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 4)");
	}

	@Test
	void opcionesConSusValoresInicialesYGuardadas() throws Exception {
		// Options with no saved value come back with their starting values, and a key nothing in
		// this class ever saves reads as 0.
		assertEquals(1, servicio.getIntOption(cajero, "showPrices"));
		assertEquals(0, servicio.getIntOption(cajero, "posMode"));
		assertEquals(0, servicio.getIntOption(cajero, "modulo99"));
		// Traced by the asserts below: the first argument becomes the work-order numbering start
		// and the second the poderImpOTSinValores flag.
		servicio.saveWorkOrderOptions(admin, 500, 1, 0);
		assertEquals(500, servicio.getWorkOrderNumberingStart(cajero));
		assertEquals(1, servicio.getIntOption(cajero, "poderImpOTSinValores"));
		// The failed cajero save must write nothing: the next line still reads 500, not 1.
		assertThrows(CException.class, () -> servicio.saveWorkOrderOptions(cajero, 1, 0, 0));
		assertEquals(500, servicio.getWorkOrderNumberingStart(cajero));
		Vector<Integer> avisados = new Vector<Integer>();
		avisados.add(7);
		// Traced by the asserts: 52 becomes the default guide type, the vector holding employee 7
		// ends up as a single EmpleadoGuiaPendiente row, and one of the flags shows up as
		// colCodigoEnPantallaGV.
		servicio.saveDespatchGuideOptions(admin, 25, avisados, 52, 1, 0, 1, 0);
		assertEquals(52, servicio.getDefaultGuideType(cajero));
		assertEquals(1, servicio.getIntOption(cajero, "colCodigoEnPantallaGV"));
		assertEquals(1, SCon.getAparte(admin, "SELECT IdEmpleado FROM EmpleadoGuiaPendiente").size());
		reutil.Valores credito = servicio.getCreditOptions(cajero);
		// 5000000000 is above the int maximum of 2147483647, so this checks that the credit limit
		// is saved and read back as a long without being truncated.
		credito.set("creditoPD", Long.valueOf(5000000000L));
		servicio.saveCreditOptions(admin, credito);
		assertEquals(5000000000L, servicio.getCreditOptions(cajero).getLong("creditoPD"));
	}

	// El inicio de folios de las órdenes de trabajo es el de sus opciones; el IVA parte en el legal (19) hasta que se guarda otro.
	@Test
	void inicioDeFoliosYTasaDeIVA() throws Exception {
		// Both getters return 42, so the folio start and the work-order start are the same stored
		// setting; whichever test writes it last wins.
		servicio.setFolioNumberingStart(admin, 42);
		assertEquals(42, servicio.getFolioNumberingStart(cajero));
		assertEquals(42, servicio.getWorkOrderNumberingStart(cajero));
		assertThrows(CException.class, () -> servicio.setFolioNumberingStart(cajero, 1));
		// BigDecimal.equals compares scale as well as value, so the rate must come back as 19 with
		// scale 0 and later as 19.5 with scale 1.
		assertEquals(new java.math.BigDecimal("19"), servicio.getIvaRate(cajero));
		servicio.saveIvaRate(admin, new java.math.BigDecimal("19.5"));
		assertEquals(new java.math.BigDecimal("19.5"), servicio.getIvaRate(cajero));
	}

	// Una empresa nueva tiene su casa matriz (la sucursal de un usuario que no es empleado) con su bodega principal, que es la bodega por
	// defecto, una lista de precios base, la clasificación 1 y la condición de pago por defecto. Sólo un empleado registrado como bodeguero lo es.
	@Test
	void loQueTraeUnaEmpresaNueva() throws Exception {
		// DataAccess is looked up on the same registry url, so it reads the same company database
		// the service writes to.
		DataAccessI datos = (DataAccessI) Naming.lookup(url + "DataAccess");
		Sucursal cm = servicio.getUserBranch(admin, false);
		assertEquals("CASA MATRIZ", cm.nombre);
		// With -1 as the id, the warehouse returned must be the matrix branch's own warehouse and
		// must belong to that branch.
		assertEquals(cm.idBodega, datos.findWarehouse(admin, -1).id);
		assertEquals(cm.id, datos.findWarehouse(admin, -1).branchId);
		assertNotNull(datos.findPriceListSelection(admin, -1).priceList);
		assertNotNull(datos.getClassification(admin, 1));
		// The default payment condition of a new company has 0 days.
		assertEquals(0, datos.getDefaultPaymentCondition(admin).days);
		// sesion never sets idEmpleado, so this asks about whatever employee id the session
		// carries by default.
		assertNull(datos.getStorekeeper(admin, admin.idEmpleado));
		// Registering employee 7 in Bodeguero is what turns it into a storekeeper; the name is
		// then read through the Empleado row.
		SCon.ejecutarAparte(admin, "INSERT INTO Bodeguero(IdEmpleado, Codigo, IdBodega) VALUES(7, 'B7', " + cm.idBodega + ")");
		assertEquals("Cajero", datos.getStorekeeper(admin, 7).person.name);
	}

	@Test
	void sucursalDelUsuarioYListaPorEstado() throws Exception {
		// Employee 7 was inserted without a branch, so CAJERO starts with none.
		assertNull(servicio.getUserBranch(cajero, false));
		Sucursal s = new Sucursal();
		// The padded name comes back trimmed on the next reads, so insertBranch strips the spaces.
		s.nombre = " Sucursal Norte ";
		s.direccion = "Calle 1";
		s.id = servicio.insertBranch(admin, s);
		int id = s.id;
		assertThrows(CException.class, () -> servicio.insertBranch(cajero, s));
		// The employee is linked to the new branch straight in SQL; the service has no call here
		// for that.
		SCon.ejecutarAparte(admin, "UPDATE Empleado SET IdSucursal=" + id + " WHERE Id=7");
		assertEquals("Sucursal Norte", servicio.getUserBranch(cajero, false).nombre);
		// getBranch returns a different type from Sucursal, with address where Sucursal has
		// direccion.
		assertEquals("Calle 1", servicio.getBranch(cajero, id).address);
		assertEquals("Sucursal Norte", servicio.getBranchName(cajero, id));
		// Once the branch is saved as inactive it no longer counts as the user's branch, though
		// the employee row still points at it.
		s.inactiva = 1;
		servicio.updateBranch(admin, s);
		assertNull(servicio.getUserBranch(cajero, false));
		// With 0 the list holds just the branch made inactive above; with 1 it holds just the
		// matrix, as asserted two lines down.
		Vector v = servicio.listarSucursales(cajero, 0);
		assertEquals(1, v.size());
		assertEquals(id, ((Sucursal) v.get(0)).id);
		assertEquals(1, servicio.listarSucursales(cajero, 1).size()); // la casa matriz de la empresa nueva
	}

	@Test
	void vendedorDeUnEmpleado() throws Exception {
		// Employee 7 is not a seller until insertSeller runs.
		assertNull(servicio.getSeller(cajero, 7));
		Seller s = new Seller();
		s.employee = new Employee();
		s.employee.id = 7;
		s.code = "V7";
		s.commissionPercent = new java.math.BigDecimal("2.5");
		assertThrows(CException.class, () -> servicio.insertSeller(cajero, s));
		// The seller's id is the employee id passed in, not a new sequence number.
		assertEquals(7, servicio.insertSeller(admin, s).id);
		// The nick resolves through the user's IdEmpleado to employee 7, whose Empleado name is
		// returned.
		assertEquals("Cajero", servicio.getSellerForUser(cajero, "CAJERO").person.name);
		// compareTo ignores scale, so 2.5 matches even if the database returns it as 2.50.
		assertEquals(0, new java.math.BigDecimal("2.5").compareTo(servicio.findSeller(cajero, "V7").commissionPercent));
		assertEquals(7, servicio.getSellers(cajero).getExtraInt(1, "id")); // tras la oficina (id 1)
		assertTrue(servicio.isActiveSeller(cajero, 7));
		// After deletion isSeller turns false for the same employee id.
		servicio.deleteSeller(admin, 7);
		assertFalse(servicio.isSeller(cajero, 7));
	}

	@Test
	void valoresUFPorPeriodoYUTMPorAno() throws Exception {
		// Two values on different days are accepted; a second value for an existing day is refused
		// below.
		servicio.addUfValue(admin, new Fecha(20240131), new java.math.BigDecimal("36789.50"));
		servicio.addUfValue(admin, new Fecha(20240201), new java.math.BigDecimal("36800.10"));
		assertThrows(CException.class, () -> servicio.addUfValue(admin, new Fecha(20240201), java.math.BigDecimal.ONE));
		Periodo febrero = new Periodo(2, 2024);
		// The month filter keeps only the later of the two entries, read as the Fecha in row 0,
		// column 0.
		assertEquals(new Fecha(20240201).toInt(), servicio.queryUfValues(cajero, febrero).getFecha(0, 0).toInt());
		// Passing null as the value leaves just one row in the unfiltered query (a null period),
		// so the earlier entry no longer counts.
		servicio.updateUfValue(admin, new Fecha(20240131), null);
		assertEquals(1, servicio.queryUfValues(cajero, null).size());
		// Anomes packs year × 100 + month, which is why the value of a single day lists under its
		// month and under no other year.
		servicio.addUtmValue(admin, new Fecha(20240315), 64793);
		assertEquals(202403, servicio.queryUtmValues(cajero, 2024).getExtraInt(0, "Anomes"));
		assertEquals(0, servicio.queryUtmValues(cajero, 2023).size());
	}

	@Test
	void productoConCodigoAutomatico() throws Exception {
		// Traced by the codes below: these options turn on automatic product codes that start at
		// 1000.
		servicio.saveProductOptions(admin, 0, 0, 1, 1000, 0, 0);
		Product2 p = new Product2();
		// "[auto]" asks the server to assign the next code instead of storing the text.
		p.code = "[auto]";
		p.description = "Tornillo 3mm";
		p.id = servicio.insertProduct(admin, p, 0, 0);
		assertEquals("1000", servicio.getProductCode(cajero, p.id));
		// Set again before reusing p, so the second insert also asks for a generated code whatever
		// the first insert left in the field.
		p.code = "[auto]";
		// The refused cajero insert must not use up a code: the next admin insert still receives
		// 1001.
		assertThrows(CException.class, () -> servicio.insertProduct(cajero, p, 0, 0));
		int id2 = servicio.insertProduct(admin, p, 0, 0);
		// The change feed is read from a DataAccess_ built right here instead of through RMI, and
		// must list the new product's id.
		assertTrue(new DataAccess_().getCosasNuevasCache(admin, 0, 0L).detalles.stream().anyMatch(d -> d.idTabla == 24 && d.id == id2));
		Product2 p2 = servicio.findProductByCode(cajero, "1001");
		assertEquals(id2, p2.id);
		p2.description = "Tornillo 4mm";
		facturacion.ent.Tax ila = new facturacion.ent.Tax();
		ila.name = "ILA";
		// The tax is created through the same local DataAccess_ before being attached to the
		// product.
		ila.id = new DataAccess_().insertTax(admin, ila);
		p2.taxes.additionalTaxes.add(ila); // la ficha del producto: su impuesto adicional se guarda y se lee con él, y se le quita desde el listado
		servicio.updateProduct(admin, p2);
		assertEquals("Tornillo 4mm", servicio.getProductName(cajero, "1001"));
		// The additional tax is saved with the product and read back from the product itself.
		assertEquals(ila.id, ((facturacion.ent.Tax) servicio.getProduct(cajero, id2).taxes.additionalTaxes.get(0)).id);
		java.util.Vector<Integer> sinIla = new java.util.Vector<Integer>(java.util.List.of(id2));
		// Removing the tax from a list of product ids empties the product's additional taxes.
		new DataAccess_().unassignTax(admin, sinIla, ila.id);
		assertEquals(0, servicio.getProduct(cajero, id2).taxes.additionalTaxes.size());
		java.util.Vector<Integer> ids = new java.util.Vector<Integer>();
		ids.add(p.id);
		ids.add(id2);
		// One image is assigned to both products; the three-byte payload comes back whole for the
		// second one, and the first one has exactly one image.
		servicio.assignImage(admin, ids, new reutil.Archivo("tornillo.png", new byte[] {1, 2, 3}));
		assertEquals(3, servicio.getProductImage(cajero, id2).datos.length);
		assertEquals(1, servicio.loadImages(cajero, p.id).size());
	}

	@Test
	void tiposDeGastoPorEstado() throws Exception {
		// The same ExpenseType object is reused: Fletes keeps its default status, and Viáticos is
		// saved with status 1.
		ExpenseType t = new ExpenseType();
		t.name = "Fletes";
		int fletes = servicio.insertExpenseType(admin, t);
		t.name = "Viáticos";
		t.status = 1;
		servicio.insertExpenseType(admin, t);
		assertThrows(CException.class, () -> servicio.insertExpenseType(cajero, t));
		// Traced through the asserts: filter 1 returns Fletes first, filter 0 returns Viáticos
		// first, and filter 2 returns both types.
		assertEquals(fletes, servicio.getExpenseTypes(cajero, 1).getExtraInt(0, "id"));
		assertEquals("Viáticos", servicio.getExpenseTypes(cajero, 0).get(0, 0));
		assertEquals(2, servicio.getExpenseTypes(cajero, 2).size());
	}

	@Test
	void proveedorConSusSucursales() throws Exception {
		// Supplier 40 exists only as a raw row; the service is used just for its branches and
		// prices.
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(40, 'Ferretería Sur', '76.000.000-0')");
		Sucursal s = new Sucursal();
		// Setting idPersona makes insertBranch store a branch of supplier 40 instead of a company
		// branch.
		s.idPersona = 40;
		s.direccion = "Los Aromos 12";
		s.compraAqui = 1;
		s.id = servicio.insertBranch(admin, s);
		assertEquals("Los Aromos 12", ((Sucursal) servicio.getSupplier(cajero, 40).branches.get(0)).direccion);
		assertEquals("Ferretería Sur", servicio.getSupplier(cajero, 40).name);
		// Supplier branches stay out of the company branch list.
		assertTrue(servicio.listarSucursales(cajero, 2).stream().noneMatch(x -> ((Sucursal) x).id == s.id));
		// After deletion the supplier has no branches left.
		servicio.deleteBranch(admin, s.id);
		assertEquals(0, servicio.getSupplierBranches(cajero, 40).size());
		facturacion.ent.PrecioProveedor pp = new facturacion.ent.PrecioProveedor();
		pp.productId = 900;
		pp.supplierId = 40;
		pp.price = new java.math.BigDecimal("120");
		pp.code = "FS-9";
		servicio.insertSupplierPrice(admin, pp);
		pp.price = new java.math.BigDecimal("135");
		// The price update is accepted from CAJERO, so this call needs no permission.
		servicio.updatePurchasePrice(cajero, pp);
		reutil.Informe precios = servicio.loadSupplierPrices(cajero, 900);
		assertEquals(40, precios.getExtraInt(0, "idProveedor"));
		// Column 1 of the supplier price report holds the price, and it must show the updated 135,
		// not the first 120.
		assertEquals(0, new java.math.BigDecimal("135").compareTo(precios.getBigDecimal(0, 1)));
		assertEquals("FS-9", servicio.supplierProductCode(cajero, 900, 40));
	}

	@Test
	void formatoDeImpresionGuardadoPorClase() throws Exception {
		// Before anything is saved, the print configuration reads with adjustX 0.
		assertEquals(0, servicio.loadOrderPrintConfig(cajero).adjustX);
		OrderPrintConfig c = new OrderPrintConfig();
		c.additionalText = "Entregar en bodega";
		PrintConfig3 c3 = new PrintConfig3();
		c3.adjustX = 15;
		assertThrows(CException.class, () -> servicio.saveOrderPrintConfig(cajero, c));
		// The two configs are saved separately: the additional text is read from OrderPrintConfig
		// and the 15 offset from PrintConfig3, so neither save overwrites the other.
		servicio.saveOrderPrintConfig(admin, c);
		servicio.saveOrderPrintConfig(admin, c3);
		assertEquals("Entregar en bodega", servicio.getOrderPrintConfig(cajero).additionalText);
		assertEquals(15, servicio.loadOrderPrintConfig(cajero).adjustX);
		facturacion.ent.UserPreferences preferencias = servicio.loadUserOptions(cajero);
		preferencias.costCenterId = 4;
		// CAJERO may save his own preferences; they are per user, since ADMIN still reads 0.
		servicio.saveUserOptions(cajero, preferencias);
		assertEquals(4, servicio.loadUserOptions(cajero).costCenterId);
		assertEquals(0, servicio.loadUserOptions(admin).costCenterId);
	}

	@Test
	void vehiculosSegunElEstadoDeSuCliente() throws Exception {
		// The owning client is saved as inactive, which decides which status filter finds the
		// vehicle.
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, Inactivo) VALUES(50, 'Taxis Ltda', 1)");
		Vehicle v = new Vehicle();
		v.plate = "AB1234";
		v.clientId = 50;
		v.year = 2019;
		v.id = servicio.insertVehicle(admin, v);
		assertThrows(CException.class, () -> servicio.insertVehicle(cajero, v));
		// With filter 1 the plate fragment finds nothing; with filter 0 the lowercase "taxis"
		// matches the client name "Taxis Ltda", so the text match ignores case.
		assertEquals(0, servicio.searchClientVehicles(cajero, 1, "ab12").size());
		assertEquals(v.id, servicio.searchClientVehicles(cajero, 0, "taxis").getExtraInt(0, "Id"));
		assertEquals(2019, servicio.findVehicleByPlate(cajero, "AB1234").year);
	}

	@Test
	void opcionesDeDocumentosElectronicosConSusAvisos() throws Exception {
		// Alarm entries exist before any save; the first one starts with threshold -1.
		Vector alarmas = servicio.loadAlarms(cajero);
		AlarmEntry factura = (AlarmEntry) alarmas.get(0);
		assertEquals(-1, factura.threshold);
		factura.threshold = 20;
		// The alarms vector is saved in the same call as the e-mail settings, so the changed
		// threshold of 20 is read back through loadAlarms.
		servicio.saveSettings(admin, 1, 0, 1, "ventas@localhost", "", "Gracias por su compra", "admin@localhost", "admin@localhost", 0, alarmas);
		assertEquals("Gracias por su compra", servicio.getString(cajero, "firmaPDFFacturas"));
		assertEquals(1, servicio.getStampFlag(cajero));
		assertEquals(20, ((AlarmEntry) servicio.loadAlarms(cajero).get(0)).threshold);
	}

	@Test
	void otrasEmpresasConAccesoAStock() throws Exception {
		reutil.OtraEmpresa oe = new reutil.OtraEmpresa();
		oe.rut = "77.777.777-7";
		oe.nombre = " Sucursal Norte Ltda ";
		// The padded name is stored trimmed, as the read below shows.
		int id = servicio.insertPriceListAccess(admin, oe);
		assertThrows(CException.class, () -> servicio.insertPriceListAccess(cajero, oe));
		// Having price-list access does not put a company in the stock list; addStockCompany does,
		// and removeStockCompany takes it out again while the price-list access stays.
		assertEquals(0, servicio.getStockCompanies(cajero).size());
		servicio.addStockCompany(admin, id);
		assertEquals("Sucursal Norte Ltda", ((reutil.OtraEmpresa) servicio.getStockCompanies(cajero).get(0)).nombre);
		servicio.removeStockCompany(admin, id);
		assertEquals(0, servicio.getStockCompanies(cajero).size());
		assertEquals(1, servicio.getPriceListAccess(cajero).size());
	}

	@Test
	void preciosPorCantidadConSusRangosEnOrden() throws Exception {
		facturacion.ent.AssignmentTarget t = new facturacion.ent.AssignmentTarget();
		t.name = "Mayorista";
		// Ranges are added from 100 then 10, and this insert is accepted from CAJERO.
		for (String desde : new String[] {"100", "10"}) {
			facturacion.ent.FactorRange r = new facturacion.ent.FactorRange();
			r.fromQuantity = new java.math.BigDecimal(desde);
			r.factor = new java.math.BigDecimal("0.9");
			t.ranges.add(r);
		}
		t.id = servicio.insertPriceFactorTable(cajero, t);
		// Dropping the first range (from 100) and updating must leave only the range from 10
		// stored.
		t.ranges.remove(0);
		servicio.updatePriceFactorTable(cajero, t);
		facturacion.ent.AssignmentTarget leida = servicio.getPriceFactorTable(cajero, t.id);
		assertEquals(1, leida.ranges.size());
		assertEquals(0, new java.math.BigDecimal("10").compareTo(((facturacion.ent.FactorRange) leida.ranges.get(0)).fromQuantity));
		assertEquals("Mayorista", servicio.getQuantityPriceName(cajero, t.id));
	}

	// Las semanas no se cruzan; su lista por estado y año.
	@Test
	void semanasSinCruceYListadasPorEstadoYAnio() throws Exception {
		facturacion.ent.WeeklyPeriod w = new facturacion.ent.WeeklyPeriod();
		w.startDate = new Fecha(20261207);
		w.endDate = new Fecha(20261213);
		// The first week is saved closed; the second reuses the object and starts on the day the
		// first one ends.
		w.status = facturacion.ent.WeeklyPeriod.CLOSED;
		w.id = servicio.addWeeklyPeriod(admin, w);
		// Clearing the id makes the same object describe a new week.
		w.id = 0;
		w.startDate = new Fecha(20261213);
		w.endDate = new Fecha(20261219);
		// Weeks sharing even one day are refused.
		assertThrows(CException.class, () -> servicio.addWeeklyPeriod(admin, w));
		// Starting one day later removes the overlap, so this week is accepted as open.
		w.startDate = new Fecha(20261214);
		w.status = facturacion.ent.WeeklyPeriod.OPEN;
		w.note = "en curso";
		w.id = servicio.addWeeklyPeriod(admin, w);
		reutil.Informe abiertas = servicio.listWeeks(admin, facturacion.ent.WeeklyPeriod.OPEN, 2026);
		assertEquals(1, abiertas.size());
		// getExtra returns an Object, so this only passes if the id is stored as an Integer that
		// equals the boxed w.id.
		assertEquals(w.id, abiertas.getExtra(0, "id"));
		// -1 lists weeks of every status for the year; a year with none gives an empty list.
		assertEquals(2, servicio.listWeeks(admin, -1, 2026).size());
		assertEquals(0, servicio.listWeeks(admin, -1, 2025).size());
		assertEquals("en curso", ((facturacion.ent.WeeklyPeriod) servicio.getWeek(admin, w.id)).note);
	}

	// Una orden de compra se anula una vez, con permiso, y no si su pago abarca otros documentos (un pago sólo suyo queda nulo con ella);
	// un número nuevo se registra nulo, uno ya usado no.
	@Test
	void ordenesDeCompraAnuladasYNumerosNulos() throws Exception {
		int oc = facturacion.ent.DocumentTypes.PURCHASE_ORDER;
		// Both documents use the type code that findDocument with PURCHASE_ORDER then finds, with
		// numbers 50 and 51.
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(501, 1, 801, 50, 20260101, 3, 1000, 0)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(502, 1, 801, 51, 20260101, 3, 500, 0)");
		// Payment 901 of 1500 covers 1000 of document 501 and, on the next line, 500 of document
		// 502, so it spans two documents.
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, Monto) VALUES(901, 901, 20260101, 3, 1500)",
				"INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(901, 501, 1000)");
		SCon.ejecutarAparte(admin, "INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(901, 502, 500)",
				"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 1150)");
		// paidAmount is the 1000 allocated to this document, not the full 1500.
		assertEquals(1000, servicio.findDocument(admin, 50, oc).paidAmount.intValue());
		assertEquals(facturacion.ent.PaymentStatus.SHARED_PAYMENT, servicio.getPaymentStatus(admin, 501));
		// A payment shared with another document blocks voiding.
		assertThrows(CException.class, () -> servicio.voidDocument(admin, 50, oc));
		// With the link to 502 gone the payment only covers 501, so its status drops to
		// HAS_PAYMENTS and voiding becomes possible.
		SCon.ejecutarAparte(admin, "DELETE FROM PagoDocumento WHERE IdDocumento=502");
		assertEquals(facturacion.ent.PaymentStatus.HAS_PAYMENTS, servicio.getPaymentStatus(admin, 501));
		assertThrows(CException.class, () -> servicio.voidDocument(cajero, 50, oc));
		servicio.voidDocument(admin, 50, oc);
		assertEquals(1, servicio.findDocument(admin, 50, oc).voided);
		// Voiding leaves the document with a payment status of 0, because the payment that was
		// only its own is voided with it.
		assertEquals(0, servicio.getPaymentStatus(admin, 501));
		assertThrows(CException.class, () -> servicio.voidDocument(admin, 50, oc));
		// Number 51 is already used by document 502, so it cannot be registered as a void number.
		assertThrows(CException.class, () -> servicio.registerVoidDocument(admin, 51, oc, new Fecha()));
		// A work-order number nobody has used is stored as a voided work order.
		servicio.registerNullWorkOrder(admin, 7, new Fecha());
		assertEquals(1, servicio.findDocument(admin, 7, facturacion.ent.DocumentTypes.WORK_ORDER).voided);
	}

	// Una regla de comisión por margen se guarda con sus rangos y se encuentra con ellos; se lista según vigencia.
	@Test
	void reglaDeMargenConSusRangos() throws Exception {
		facturacion.ent.MarginRule2 r = new facturacion.ent.MarginRule2();
		r.name = "Mesón";
		r.ranges = new Vector();
		facturacion.ent.MarginRange m = new facturacion.ent.MarginRange();
		m.margin = new java.math.BigDecimal("20");
		m.commission = new java.math.BigDecimal("3");
		r.ranges.add(m);
		// The rule is saved together with its one margin range, and both come back from
		// getMarginRule.
		r.id = servicio.insertMarginRule(admin, r);
		facturacion.ent.MarginRule2 leida = servicio.getMarginRule(admin, r.id);
		assertEquals("Mesón", leida.name);
		// equals is scale sensitive here, so the commission must come back as 3 with no decimals.
		assertEquals(new java.math.BigDecimal("3"), ((facturacion.ent.MarginRange) leida.ranges.get(0)).commission);
		leida.active = 1;
		// Updating with active set to 1 moves the rule between the two listings as asserted.
		servicio.updateMarginRule(admin, leida);
		assertEquals(0, servicio.listMarginRules(admin, facturacion.ent.DocumentTypes.ACTIVE).size());
		assertEquals(1, servicio.listMarginRules(admin, facturacion.ent.DocumentTypes.INACTIVE).size());
	}

	// Una orden de trabajo se numera desde el inicio de sus opciones, se encuentra, se anula; anulada sólo se elimina como anulada.
	@Test
	void ordenDeTrabajoNumeradaAnuladaYEliminada() throws Exception {
		// The rules are saved with 500 as numbering start, so the first order gets 500 and the
		// next free number is 501.
		servicio.saveWorkOrderRules(admin, new facturacion.ent.WorkOrderRules(), 500);
		facturacion.ent.WorkOrder5 o = new facturacion.ent.WorkOrder5();
		o.clientId = 1;
		int n = servicio.guardarOrdenTrabajo(admin, o, false);
		assertEquals(500, n);
		assertEquals(501, servicio.getNextWorkOrderNumber(admin));
		assertEquals(1, servicio.getWorkOrder(admin, n).clientId);
		assertEquals(1, servicio.listOpenWorkOrders(admin).size());
		// An annulled order leaves the open list.
		servicio.annulWorkOrder(admin, n);
		assertEquals(0, servicio.listOpenWorkOrders(admin).size());
		// deleteWorkOrder refuses an annulled order; only deleteAnnulledWorkOrder removes it.
		assertThrows(CException.class, () -> servicio.deleteWorkOrder(admin, n));
		servicio.deleteAnnulledWorkOrder(admin, n);
		assertNull(servicio.getWorkOrder(admin, n));
	}

	// Un pago imputa a documentos y baja sus saldos (no más que el saldo); modificado, rehace lo imputado; eliminado, lo devuelve.
	@Test
	void pagoImputadoModificadoYEliminado() throws Exception {
		// Two invoices of client 1 with balances 1000 and 500.
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(601, 33, 60, 20260101, 1, 1000, 1000)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(602, 33, 61, 20260101, 1, 500, 500)");
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.clientId = 1;
		p.type = "EF";
		// The payment's 1200 is split into 1000 for the first invoice and 200 for the second,
		// neither above its balance.
		p.amount = new java.math.BigDecimal("1200");
		p.allocations.add(imputacion(601, "1000"));
		p.allocations.add(imputacion(602, "200"));
		p.id = servicio.savePayment(admin, p);
		// Los listados filtran por el código de medio de pago que el cliente ofrece (Payment.typeCodes: EF el primero, CH el segundo).
		assertEquals(2, servicio.paymentDetail(admin, 0, -1, null, facturacion.ent.Payment.typeCodes[0], false, false, true).size());
		// No CH payment exists here, so the second code lists nothing.
		assertEquals(0, servicio.paymentDetail(admin, 0, -1, null, facturacion.ent.Payment.typeCodes[1], false, false, true).size());
		// Row 1, column 4 of the payment's document list is the 200 allocated to the second
		// invoice.
		assertEquals(200L, ((Number) servicio.getPaymentDocuments(admin, p.id).get(1, 4)).longValue());
		assertEquals(1000, servicio.obtenerTotalPagado(admin, 60, 33).intValue());
		// Covering two invoices makes the payment shared.
		assertEquals(facturacion.ent.PaymentStatus.SHARED_PAYMENT, servicio.getPaymentStatus(admin, 601));
		facturacion.ent.Payment leido = servicio.getPayment(admin, p.id);
		assertEquals(2, leido.allocations.size());
		assertEquals("EF", leido.type);
		// Dropping the second allocation and lowering the amount to 1000 redoes what was
		// allocated: the second invoice goes back to 0 paid and the first is no longer shared.
		leido.allocations.remove(1);
		leido.amount = new java.math.BigDecimal("1000");
		servicio.savePayment(admin, leido);
		assertEquals(0, servicio.obtenerTotalPagado(admin, 61, 33).intValue());
		assertEquals(facturacion.ent.PaymentStatus.HAS_PAYMENTS, servicio.getPaymentStatus(admin, 601));
		// The first invoice's balance is now 1000 − 1000 = 0, so even 100 exceeds it and the save
		// is refused.
		facturacion.ent.Payment otro = new facturacion.ent.Payment();
		otro.amount = new java.math.BigDecimal("100");
		otro.allocations.add(imputacion(601, "100"));
		assertThrows(CException.class, () -> servicio.savePayment(admin, otro));
		// Deleting returns the allocated amounts and removes the invoice payments, while the
		// deleted record keeps who deleted it until purgePayment removes it.
		servicio.deletePayment(admin, p.id);
		assertEquals(0, servicio.obtenerTotalPagado(admin, 60, 33).intValue());
		assertEquals(0, servicio.getInvoicePayments(admin, 60, 33).size());
		assertEquals("ADMIN", servicio.getDeletedPayment(admin, p.id).deletedBy);
		servicio.purgePayment(admin, p.id);
		assertNull(servicio.getDeletedPayment(admin, p.id));
	}

	/**
	 * Builds one allocation of an amount to a document id for the payment test.
	 */
	static facturacion.ent.PaymentAllocation imputacion(int idDocumento, String monto) {
		facturacion.ent.PaymentAllocation a = new facturacion.ent.PaymentAllocation();
		a.documentId = idDocumento;
		a.amount = new java.math.BigDecimal(monto);
		return a;
	}

	// Una orden de compra se numera por la empresa (de cualquier proveedor), se encuentra con sus totales, se aprueba y se renumera.
	@Test
	void ordenDeCompraGuardadaAprobadaYRenumerada() throws Exception {
		int oc = facturacion.ent.DocumentTypes.PURCHASE_ORDER;
		facturacion.ent.PurchaseOrder o = new facturacion.ent.PurchaseOrder();
		o.supplierId = 8;
		facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
		l.code = "T1";
		l.quantity = new java.math.BigDecimal("3");
		l.unitPrice = new java.math.BigDecimal("100");
		o.lines.add(l);
		((facturacion.app.DataAccessI) Naming.lookup(url + "DataAccess")).savePurchaseOrderConfig(admin, 7000, 1, 0, 0, 0, 0, new Vector(), new Vector(), new Vector(), 0, "", "", "");
		long n = servicio.savePurchaseOrder(admin, o, null, false).number;
		// Only a lower bound is checked, not equality with 7000.
		assertTrue(n >= 7000);
		facturacion.ent.PurchaseOrder otra = new facturacion.ent.PurchaseOrder();
		otra.supplierId = 9;
		// An order for another supplier gets the next number, so numbering runs per company and
		// not per supplier.
		assertEquals(n + 1, servicio.savePurchaseOrder(admin, otra, null, false).number);
		facturacion.ent.PurchaseOrder leida = servicio.getPurchaseOrder(admin, n, oc);
		// The single line is 3 × 100 = 300 net, and the check is on the stored total, 357.
		assertEquals(357, leida.totals.total.intValue());
		assertEquals(0, leida.approved);
		final long sinPermiso = n;
		// Exception is expected here instead of CException.
		assertThrows(Exception.class, () -> servicio.approvePurchaseOrder(admin, sinPermiso, oc)); // aprobar pide el permiso 1157
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 1157)");
		servicio.approvePurchaseOrder(admin, n, oc);
		assertEquals("ADMIN", servicio.getPurchaseOrder(admin, n, oc).approvedBy);
		// After renumbering, the order is found under 9000 with its supplier and no longer under
		// its old number.
		servicio.changePurchaseOrderNumber(admin, n, oc, 9000);
		assertEquals(8, servicio.findOrder(admin, 9000, oc).supplierId);
		assertNull(servicio.findOrder(admin, n, oc));
	}

	// Un recargo agregado a un documento se lee de nuevo y se lista entre los vigentes; los remates se listan por la etapa que tienen.
	@Test
	void recargosYRematesPorEtapa() throws Exception {
		Product2 r = new Product2();
		r.itemType = 1;
		r.description = "Flete";
		r.percent = new java.math.BigDecimal("5");
		// A surcharge is a Product2 with itemType 1 and a percent; its id reads it back and it is
		// listed by getItems(1, 1) but not by getItems(2, 1).
		int id = servicio.addSurcharge(admin, r, 3, 1);
		assertEquals("Flete", servicio.getSurcharge(admin, id).description);
		assertEquals(1, servicio.getItems(admin, 1, 1).size());
		assertEquals(0, servicio.getItems(admin, 2, 1).size());
		facturacion.ent.Remate a = new facturacion.ent.Remate(), b = new facturacion.ent.Remate();
		a.billing = 1;
		b.settlement = 1;
		// a is inserted first, so b, the second remate, gets number 2.
		servicio.insertRemate(admin, a);
		int idB = servicio.insertRemate(admin, b);
		// Only b, the remate marked for settlement, is listed by this preset; a, marked for
		// billing, is not.
		Vector v = servicio.listRematesByPreset(admin, 16, false);
		assertEquals(1, v.size());
		assertEquals(idB, ((facturacion.ent.Remate) v.get(0)).id);
		assertEquals(2, servicio.getRemate(admin, idB).number);
	}

	// Caja: el efectivo cobrado menos el pagado; cheques recibidos al día y a fecha; los emitidos por cobrar según su vencimiento.
	@Test
	void totalesEnCajaYBancos() throws Exception {
		// Cash counts only EF payments: 5000 received from a client minus 1200 paid to a supplier
		// gives 3800, and the CH amounts stay out of it.
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(9901, 9901, 20260105, 1, 'EF', 5000)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, MedioPago, Monto) VALUES(9902, 9902, 20260106, 2, 'EF', 1200)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, FechaCheque, Monto) VALUES(9903, 9903, 20260106, 1, 'CH', 20260301, 700)");
		// The supplier cheque's date is about 50 days after the first cutoff, so its 300 counts as
		// more than 30 days; from the second cutoff it is 14 days away and the total is 0.
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, MedioPago, FechaCheque, Monto) VALUES(9904, 9904, 20260107, 2, 'CH', 20260301, 300)");
		facturacion.ent.CashBankTotals t = servicio.cashBankTotals(admin, new Fecha(20260110));
		assertEquals(3800, t.caja);
		assertEquals(700, t.chequesFecha);
		assertEquals(300, t.mas30Dias);
		assertEquals(0, servicio.cashBankTotals(admin, new Fecha(20260215)).mas30Dias);
	}

	// El tipo de cambio es el último valor registrado hasta la fecha; los pesos valen 1.
	@Test
	void tipoDeCambioALaFecha() throws Exception {
		// Two rates four days apart; a query on the day before the second one gets the earlier
		// 950, the latest value up to that day.
		servicio.addDollarValue(admin, new Fecha(20250301), new java.math.BigDecimal("950"));
		servicio.addDollarValue(admin, new Fecha(20250305), new java.math.BigDecimal("960"));
		assertEquals(950, servicio.getExchangeRate(admin, new Fecha(20250304), reutil.Util.MONEDA_USD).intValue());
		assertEquals(1, servicio.getExchangeRate(admin, new Fecha(20250304), reutil.Util.MONEDA_PESOS).intValue());
	}

	// El costo de un producto lo cambia sólo quien modifica productos, y es el precio de las líneas a costo.
	@Test
	void costoDeProductoConPermiso() throws Exception {
		// The product is inserted straight in SQL; only ADMIN may then change its cost, and the
		// price read back is that cost.
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(990, 'C990', 'Tornillo')");
		assertThrows(CException.class, () -> servicio.updateCost(cajero, 990, new java.math.BigDecimal("35")));
		servicio.updateCost(admin, 990, new java.math.BigDecimal("35"));
		assertEquals(35, servicio.getProductPrice(admin, 990).intValue());
	}

	// Un puerto de llegada se guarda con su código (una sola vez), se encuentra y se renombra.
	@Test
	void puertoGuardadoYEncontrado() throws Exception {
		facturacion.ent.ArrivalPort p = new facturacion.ent.ArrivalPort();
		// The caller chooses the port id; a second insert with the same id is refused.
		p.id = 7;
		p.name = "Valparaíso";
		servicio.insertPort(admin, p);
		assertThrows(CException.class, () -> servicio.insertPort(admin, p));
		p.name = "San Antonio";
		servicio.updatePort(admin, p);
		assertEquals("San Antonio", servicio.getPort(admin, 7).name);
	}

	// Una solicitud de venta respondida deja de esperar respuesta; una que no existe no se responde.
	@Test
	void solicitudDeVentaRespondida() throws Exception {
		// The request starts in state 2, and answering it with AUTHORIZE leaves it in state 1.
		SCon.ejecutarAparte(admin, "INSERT INTO SolicitudVenta(Id, Estado) VALUES(70, 2)");
		facturacion.ent.AuthResponse r = new facturacion.ent.AuthResponse();
		r.idSolicitud = 70;
		r.respuesta = facturacion.ent.AuthRequest.AUTHORIZE;
		servicio.respondRequest(admin, r);
		assertEquals(1, SCon.getAparte(admin, "SELECT Estado FROM SolicitudVenta WHERE Id=70").getInt(0, 0));
		// An id with no request row makes respondRequest throw.
		r.idSolicitud = 71;
		assertThrows(CException.class, () -> servicio.respondRequest(admin, r));
	}

	// Los avisos por e-mail guardados se leen de vuelta: la marca, los correos y las horas en su orden.
	@Test
	void avisosPorEmailGuardadosYLeidos() throws Exception {
		// Arguments: flag 1, the hours in order, -1, then the e-mail list.
		servicio.guardarNotificacionesEmail(admin, 1, new Vector<>(java.util.List.of("08:00", "17:30")), -1, new Vector<>(java.util.List.of("a@b.cl")));
		reutil.Valores v = servicio.obtenerParametros(admin);
		assertEquals(1, v.getInt("notifEmailSD"));
		// Vector and List.of compare equal by the List contract, so this checks both the contents
		// and the order.
		assertEquals(java.util.List.of("a@b.cl"), v.get("emailsNotifSD"));
		assertEquals(java.util.List.of("08:00", "17:30"), v.get("horasNotifSD"));
		// No sender is saved by this call, so the key reads as null.
		assertNull(v.get("remitenteSD"));
	}

	// Un término de pago es una condición de pago con su código: guardado, leído y listado con él; modificado conserva sus días.
	@Test
	void terminoDePagoConSuCodigo() throws Exception {
		facturacion.ent.PaymentTerm t = new facturacion.ent.PaymentTerm();
		t.code = "30D";
		t.description = "30 días";
		t.days = 30;
		int id = servicio.addPaymentTerm(admin, t);
		// The description is read back as the term's name.
		facturacion.ent.PaymentTerm leido = servicio.loadPaymentTerm(admin, id);
		assertEquals("30 días", leido.name);
		leido.code = "30F";
		// Changing only the code keeps the 30 days, as the listing shows.
		servicio.updatePaymentTerm(admin, leido);
		facturacion.ent.PaymentTerm l = (facturacion.ent.PaymentTerm) servicio.listPaymentTerms(admin).stream()
				.filter(o -> ((facturacion.ent.PaymentTerm) o).id == id).findFirst().get();
		assertEquals("30F", l.code);
		assertEquals(30, l.days);
		// Once deleted, loadPaymentTerm returns null.
		servicio.deletePaymentTerm(admin, id);
		assertNull(servicio.loadPaymentTerm(admin, id));
	}

	// Los sustratos se listan por nombre, para su búsqueda.
	@Test
	void sustratosListadosPorNombre() throws Exception {
		// Without this grant ADMIN could not add substrates here.
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 435)");
		facturacion.ent.SubstrateOption s = new facturacion.ent.SubstrateOption();
		s.name = "PAPEL COUCHE";
		// The same object is reused; ADHESIVO, inserted second, is listed first, so the list is
		// sorted by name and not by insertion.
		int id = servicio.addSubstrate(admin, s);
		s.name = "ADHESIVO";
		servicio.addSubstrate(admin, s);
		Vector v = servicio.listSubstrates(admin);
		assertEquals("ADHESIVO", ((facturacion.ent.SubstrateOption) v.get(0)).name);
		assertEquals(id, ((facturacion.ent.SubstrateOption) v.get(1)).id);
	}
}
