package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.BranchAllocation;
import facturacion.ent.CashTransfer;
import facturacion.ent.Expense;
import facturacion.ent.Payment;
import facturacion.ent.Product2;
import facturacion.ent.ProductLot;
import reutil.Fecha;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Gastos y lo demás que queda (fichas y nombres), como los usa el cliente (Naming.lookup), contra el servidor prendido en puertos libres
// con H2 en una carpeta temporal.
class GastosTest {

	static final String RUT = "55.555.555-5";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
	}

	// Gasto en efectivo de la caja chica repartido en dos sucursales: guardado con su pago, hallado otra vez (su pago, con su caja y su gasto, como
	// lo leen Gasto y "ver datos" de Pago a Proveedor), en el listado de gastos; eliminado ya no se halla.
	@Test
	void gasto() throws Exception {
		Expense g = new Expense();
		g.date = new Fecha(20261210);
		g.amount = new BigDecimal("12000");
		g.description = "Flete";
		g.provider = "Transportes Sur";
		g.documentNumber = 345;
		g.branchAllocations.add(new BranchAllocation(1, new BigDecimal("7000")));
		g.branchAllocations.add(new BranchAllocation(2, new BigDecimal("5000")));
		Payment p = new Payment();
		p.typeCode = "EF";
		facturacion.ent.AccountPayment caja = new facturacion.ent.AccountPayment();
		caja.cashBoxType = da.findPettyCashAccount(admin).id; // como lo guarda ExpenseDialog
		caja.amount = g.amount;
		p.accountPayments.add(caja);
		Vector ids = da.insertExpense(admin, g, p);
		int id = (Integer) ids.get(0);
		assertEquals(id, ids.get(1));
		Expense leido = da.findExpense(admin, id);
		assertEquals("Transportes Sur", leido.provider);
		assertEquals(345, leido.documentNumber);
		assertEquals(2, leido.branchAllocations.size());
		assertEquals("EF", cs.getPayment(admin, id).typeCode);
		assertEquals(id, cs.getPayment(admin, id).expenseId);
		assertEquals(caja.cashBoxType, ((facturacion.ent.AccountPayment) cs.getPayment(admin, id).accountPayments.get(0)).cashBoxType);
		leido.description = "Flete a Temuco";
		da.updateExpense(admin, leido, cs.getPayment(admin, id));
		Informe inf = rs.listExpenses(admin, 0, new Periodo(new Fecha(20261201), new Fecha(20261231)), -1, -1, -1, "temuco", "", -1, false);
		assertEquals(1, inf.size());
		da.deleteExpense(admin, id);
		assertNull(da.findExpense(admin, id));
	}

	// Lote de un producto: guardado, leído por su id y nombrado por su código.
	@Test
	void lote() throws Exception {
		ProductLot l = new ProductLot();
		l.productId = 4;
		l.code = "L-77";
		l.expiryDate = new Fecha(20270301);
		l.id = da.insertProductLot(admin, l);
		assertEquals(20270301, da.getProductLot(admin, l.id).expiryDate.toInt());
		assertEquals("L-77", da.getLotName(admin, l.id));
	}

	// Traspaso bancario con el número que le dio el banco: guardado, leído por su código, cambiado y eliminado.
	@Test
	void traspasoBancario() throws Exception {
		CashTransfer t = new CashTransfer();
		t.type = CashTransfer.TYPE_BANK_TRANSFER;
		t.date = new Fecha(20261211);
		t.originAccount = 1;
		t.destinationAccount = 2;
		t.amount = 50000;
		t.transferNumber = 998877;
		t.code = cs.insertTransfer(admin, t);
		CashTransfer leido = cs.getTransfer(admin, t.code);
		assertEquals(998877, leido.transferNumber);
		assertEquals(2, leido.destinationAccount);
		leido.amount = 60000;
		cs.updateTransfer(admin, leido);
		assertEquals(60000, cs.getTransfer(admin, t.code).amount);
		cs.deleteTransfer(admin, t.code);
		assertNull(cs.getTransfer(admin, t.code));
	}

	// Los servicios son los productos de tipo 4 (los de la Ficha de Servicios), según su estado.
	@Test
	void servicios() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock, TipoItem) VALUES(20, 'S1', 'Instalación', 0, 4)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(21, 'P1', 'Tornillo', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock, Inactivo, TipoItem) VALUES(22, 'S2', 'Asesoría', 0, 1, 4)");
		assertEquals("[S1]", codigos(cs.listServices(admin, 1)));
		assertEquals("[S1, S2]", codigos(cs.listServices(admin, 2)));
	}

	static String codigos(Vector productos) {
		Vector<String> v = new Vector<String>();
		for (Object p : productos) if (((Product2) p).code.startsWith("S")) v.add(((Product2) p).code);
		return "" + v;
	}

	// Entregas programadas: una fila por entrega con su total; el nuevo precio con descuento de un producto cambia ese total.
	@Test
	void preciosDeEntregas() throws Exception {
		facturacion.ent.Delivery d = new facturacion.ent.Delivery();
		d.clientId = 1;
		d.shift = facturacion.ent.Delivery.MORNING;
		d.days.add(2);
		for (int i = 0; i < 2; i++) {
			facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
			l.productId = 30 + i;
			l.quantity = new BigDecimal("2");
			l.unitPrice = new BigDecimal("1000");
			d.lines.add(l);
		}
		da.insertDelivery(admin, d);
		Vector martes = new Vector();
		martes.add(2);
		Informe inf = rs.listScheduledDeliveries(admin, 0, -1, -1, martes, true, false);
		assertEquals(1, inf.size());
		assertEquals(4000, inf.getLong(0, 6));
		Vector ids = new Vector();
		ids.add(inf.getInt(0, 0));
		da.updateDeliveryPrices(admin, ids, 31, new BigDecimal("1500"), new BigDecimal("10"));
		assertEquals(4700, rs.listScheduledDeliveries(admin, 0, -1, 31, martes, false, false).getLong(0, 6));
		assertEquals(0, rs.listScheduledDeliveries(admin, 0, -1, 30, martes, false, true).size());
	}

	// Lo entregado de una línea de una guía se guarda y se lee con la guía; la línea sin corregir queda toda entregada.
	@Test
	void cantidadEntregada() throws Exception {
		facturacion.ent.DispatchGuide g = new facturacion.ent.DispatchGuide();
		g.documentType = facturacion.ent.DocumentTypes.DISPATCH_GUIDE;
		for (int i = 0; i < 2; i++) {
			facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
			l.productId = 40;
			l.quantity = new BigDecimal("5");
			l.unitPrice = new BigDecimal("100");
			g.lines.add(l);
		}
		da.saveGuide(admin, g);
		da.setDeliveredQuantity(admin, 1, facturacion.ent.DocumentTypes.DISPATCH_GUIDE, 2, new BigDecimal("3"));
		Vector lineas = da.getDispatchGuide(admin, 1, facturacion.ent.DocumentTypes.DISPATCH_GUIDE).lines;
		assertEquals(0, new BigDecimal("5").compareTo(((facturacion.ent.DocumentLine) lineas.get(0)).deliveredQuantity));
		assertEquals(0, new BigDecimal("3").compareTo(((facturacion.ent.DocumentLine) lineas.get(1)).deliveredQuantity));
		// Lo que falta (2) es el resto del producto; una guía que lo despacha lo da por entregado.
		assertEquals(0, new BigDecimal("2").compareTo(((facturacion.ent.Detalle) da.getRemainders(admin, 40).get(0)).quantity));
		facturacion.ent.DispatchGuide otra = new facturacion.ent.DispatchGuide();
		otra.documentType = facturacion.ent.DocumentTypes.DISPATCH_GUIDE;
		facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
		l.productId = 40;
		l.quantity = new BigDecimal("2");
		facturacion.ent.SourceDocument resto = new facturacion.ent.SourceDocument();
		resto.docType = facturacion.ent.DocumentTypes.REMAINDER_SOURCE;
		l.sources.add(resto);
		otra.lines.add(l);
		da.saveGuide(admin, otra);
		assertEquals(0, da.getRemainders(admin, 40).size());
	}

	// Productos creados de líneas sin producto: con el código de la línea, o el siguiente automático.
	@Test
	void productosDeLineas() throws Exception {
		Vector lineas = new Vector();
		for (String codigo : new String[] {"NV-1", ""}) {
			facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
			l.code = codigo;
			l.description = "Nuevo " + codigo;
			lineas.add(l);
		}
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', " + CatalogService_.PERMISO_PRODUCTOS + ")");
		Vector ids = cs.createProducts(admin, lineas);
		assertEquals(2, ids.size());
		assertEquals("NV-1", cs.getProductCode(admin, (Integer) ids.get(0)));
		assertTrue(cs.getProductCode(admin, (Integer) ids.get(1)).matches("[0-9]+"));
	}

	// Vales de consumo y de devolución: numerados cada uno en su serie y hallados otra vez por su número.
	@Test
	void valesDeConsumoYDevolucion() throws Exception {
		facturacion.ent.ConsumptionVoucher c = new facturacion.ent.ConsumptionVoucher();
		c.date = new Fecha(20261212);
		c.costCenterId = 6;
		assertEquals(1, cs.saveVoucher(admin, c));
		assertEquals(2, cs.saveVoucher(admin, new facturacion.ent.ConsumptionVoucher()));
		assertEquals(6, cs.findVoucher(admin, 1).costCenterId);
		facturacion.ent.ReturnVoucher d = new facturacion.ent.ReturnVoucher();
		d.date = new Fecha(20261212);
		assertEquals(1, cs.saveReturnVoucher(admin, d));
		assertNotNull(cs.getReturnVoucher(admin, 1));
	}
}
