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
import facturacion.ent.DebtItem;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.Rendicion;
import facturacion.ent.RendicionDetalle;
import facturacion.ent.Solicitud;
import reutil.CException;
import reutil.Fecha;
import reutil.Informe;
import reutil.OtraEmpresa;
import reutil.SCon;
import reutil.Usuario;

// Adelantos y deudas, rendiciones de fondos, solicitudes de registro de factura, botellones y dispensadores, gastos por concepto, lotes y
// otras empresas, como los usa el cliente (Naming.lookup), contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class Pagos4Test {

	static final String RUT = "45.454.545-4";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		sql("INSERT INTO Cliente(Id, Nombre, Rut) VALUES(7, 'Aguas Sur', '7.777.777-7')");
	}

	static void sql(String... sentencias) throws Exception {
		for (String s : sentencias) SCon.ejecutarAparte(admin, s);
	}

	static PaymentAllocation imputacion(int idDoc, int clave, int monto) {
		PaymentAllocation a = new PaymentAllocation();
		a.debtId = idDoc;
		a.debtKey = clave;
		a.amount = new BigDecimal(monto);
		return a;
	}

	// Un cobro que queda como adelanto se asigna después a una deuda del cliente (por su clave), no más allá de lo adelantado.
	@Test
	void adelantoAsignadoADeudas() throws Exception {
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(501, 33, 501, 20261201, 7, 1000, 1000)");
		Payment p = new Payment();
		p.clientId = 7;
		p.type = "EF";
		p.amount = new BigDecimal(1000);
		p.allocations.add(imputacion(cs.getAdvanceDebtId(admin, 7), 0, 1000));
		p.id = cs.savePayment(admin, p);
		PaymentAllocation adelanto = (PaymentAllocation) cs.getPayment(admin, p.id).allocations.lastElement();
		assertEquals(cs.getAdvanceKey(admin, 7), adelanto.debtKey);
		DebtItem deuda = (DebtItem) cs.getPendingDebts(admin, 7, false, true).get(0);
		Vector<Object> v = new Vector<Object>();
		v.add(imputacion(0, deuda.key, 600));
		cs.applyAllocations(admin, p.id, v);
		assertEquals(0, new BigDecimal(400).compareTo(((DebtItem) cs.getPendingDebts(admin, 7, false, true).get(0)).getPending()));
		assertThrows(CException.class, () -> cs.applyAllocations(admin, p.id, v));
	}

	// Las deudas con un proveedor: sus documentos de compra con saldo, sin las órdenes de compra ya facturadas; documentId es el número.
	@Test
	void deudasConProveedor() throws Exception {
		sql("INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(601, 1, 33, 9601, 20261201, 4, 500, 500)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(602, 1, 33, 9602, 20261202, 4, 800, 0)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(603, 1, 801, 9603, 20261130, 4, 500, 500)",
				"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(601, 603)");
		Vector v = cs.getDebts(admin, 4, false, false);
		assertEquals(1, v.size());
		assertEquals(9601, ((DebtItem) v.get(0)).documentId);
		assertEquals(601, ((DebtItem) v.get(0)).id);
		assertEquals(3, cs.getDebts(admin, 4, true, true).size());
	}

	static int solicitud(int monto, int fecha) throws Exception {
		Solicitud s = new Solicitud();
		s.employeeId = 12;
		s.date = new Fecha(fecha);
		s.amount = monto;
		return cs.insertRequest(admin, s);
	}

	// Una rendición nueva recibe el folio siguiente; su cuadre automático reparte su monto (el de lo que rinde) entre las solicitudes, las más antiguas primero.
	@Test
	void rendicionConFolioYCuadreAutomatico() throws Exception {
		int primera = solicitud(5000, 20261201);
		int segunda = solicitud(3000, 20261202);
		Rendicion r = new Rendicion();
		r.idEmpleado = 12;
		r.fecha = new Fecha(20261210);
		r.id = cs.agregarRendicion(admin, r);
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdRendicion, Total) VALUES(900, 46, 900, 20261210, " + r.id + ", 6000)"); // lo que rinde
		Rendicion otra = new Rendicion();
		otra.idEmpleado = 12;
		otra.fecha = new Fecha(20261211);
		otra.id = cs.agregarRendicion(admin, otra);
		assertEquals(Long.parseLong(cs.getFolioRendicion(admin, r.id)) + 1, Long.parseLong(cs.getFolioRendicion(admin, otra.id)));
		Vector v = cs.cuadrarRendicionAuto(admin, r.id);
		assertEquals(2, v.size());
		assertEquals(primera, ((RendicionDetalle) v.get(0)).idSolicitud);
		assertEquals(5000, ((RendicionDetalle) v.get(0)).monto);
		assertEquals(segunda, ((RendicionDetalle) v.get(1)).idSolicitud);
		assertEquals(1000, ((RendicionDetalle) v.get(1)).monto);
	}

	// Una solicitud de registro de factura se guarda por sus montos, se encuentra por su número, tipo y cliente (lo que abre el listado de
	// solicitudes; la de otro cliente no), y su número no se repite.
	@Test
	void solicitudDeRegistroDeFactura() throws Exception {
		Invoice f = new Invoice();
		f.docType = DocumentTypes.SRF;
		f.number = 10;
		f.clientId = 7;
		f.fechaEmision = new Fecha(20261205);
		f.periodId = 3;
		f.totals.net = new BigDecimal(1000);
		f.totals.vat = new BigDecimal(190);
		f.totals.total = new BigDecimal(1190);
		int id = da.agregarFactura(admin, f);
		assertEquals(id, da.buscarFolio(admin, 10, DocumentTypes.SRF, 7));
		assertEquals(0, da.buscarFolio(admin, 10, DocumentTypes.SRF, 8));
		Invoice leida = da.getFactura(admin, id);
		assertEquals(0, new BigDecimal(1190).compareTo(leida.totals.total));
		assertEquals(3, leida.periodId);
		f.id = 0;
		assertThrows(CException.class, () -> da.agregarFactura(admin, f));
	}

	// Los botellones y dispensadores de una factura se guardan con ella, y su siniestro la encuentra; los informes los suman por cliente.
	@Test
	void botellonesDispensadoresYSiniestro() throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		f.clientId = 7;
		f.date = new Fecha(20261206);
		f.claimNumber = "S-9";
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.description = "Agua 20 lt";
		l.quantity = new BigDecimal(4);
		l.unitPrice = new BigDecimal(2000);
		f.lines.add(l);
		facturacion.ent.BotellonesMovimiento b = new facturacion.ent.BotellonesMovimiento();
		b.sent = 4;
		b.returnedGood = 3;
		f.bottleMovements.add(b);
		facturacion.ent.DispensadorMovimiento d = new facturacion.ent.DispensadorMovimiento();
		d.variableRentSent = 2;
		f.dispenserMovements.add(d);
		int numero = da.saveInvoice(admin, f).number;
		Invoice leida = da.findInvoiceBySiniestro(admin, "S-9");
		assertEquals(numero, leida.number);
		assertEquals(3, ((facturacion.ent.BotellonesMovimiento) leida.bottleMovements.get(0)).returnedGood);
		Informe inf = rs.consultarTotalesPorCliente(admin, 0, null, 7, -1);
		assertEquals(1, inf.size());
		assertEquals(1, inf.getInt(0, inf.getNCol("Bot. Saldo")));
		assertEquals(7, inf.getExtra(0, "IdCliente"));
		inf = rs.informeFacturacionDispensadores(admin, 0, new reutil.Periodo(new Fecha(20261201), new Fecha(20261231)), -1, -1);
		assertEquals(2, inf.getInt(0, inf.getNCol("Saldo")));
		assertEquals(4, inf.getInt(0, inf.getNCol("Botellones")));
	}

	// Los gastos se suman por concepto contable; los conceptos no vigentes sólo se incluyen si se pide.
	@Test
	void gastosPorConceptoContable() throws Exception {
		sql("INSERT INTO ConceptoContable(Id, Nombre) VALUES(1, 'Fletes')", "INSERT INTO ConceptoContable(Id, Nombre, Inactivo) VALUES(2, 'Viejo', 1)",
				"INSERT INTO Pago(Id, Numero, Fecha, Monto, Gasto, IdConcepto) VALUES(81, 81, 20261201, 300, 1, 1)",
				"INSERT INTO Pago(Id, Numero, Fecha, Monto, Gasto, IdConcepto) VALUES(82, 82, 20261202, 500, 1, 1)",
				"INSERT INTO Pago(Id, Numero, Fecha, Monto, Gasto, IdConcepto) VALUES(83, 83, 20261203, 900, 1, 2)");
		Informe inf = rs.getAccountConceptTotals(admin, 0, -1, null, null, false);
		assertEquals(1, inf.size());
		assertEquals(800, inf.getTotalColumna(inf.getNCol("Monto")));
		assertEquals(1, inf.getExtraInt(0, "id").intValue());
		assertEquals(2, rs.getAccountConceptTotals(admin, 0, -1, null, null, true).size());
	}

	// Los lotes asignados a una línea de un vale quedan en ella, y el stock de cada lote es lo que mueven sus líneas.
	@Test
	void lotesDeUnVale() throws Exception {
		sql("INSERT INTO Lote(Id, IdProducto, Codigo, Vencimiento) VALUES(1, 15, 'L1', 20270101)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(701, 1006, 701, 20261201)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(701, 1, 15, 10, 0, 0)",
				"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdProducto, IdBodega, Cantidad) VALUES(701, 20261201, 15, 1, 10)");
		facturacion.ent.VoucherDetail d = new facturacion.ent.VoucherDetail();
		d.line = 1;
		facturacion.ent.LotAllocation l = new facturacion.ent.LotAllocation();
		l.lotId = 1;
		l.quantity = java.math.BigDecimal.TEN;
		java.util.Vector lotes = new java.util.Vector(java.util.List.of(l));
		cs.saveLots(admin, 701, DocumentTypes.ENTRY_VOUCHER, d, lotes);
		Informe inf = da.getProductLots(admin, 15, "");
		assertEquals(10, inf.getInt(0, 1));
		assertEquals(1, inf.getExtra(0, "Id"));
		assertThrows(CException.class, () -> cs.saveLots(admin, 701, DocumentTypes.EXIT_VOUCHER, d, lotes));
	}
}
