/*
 * Exercises client, equipment, intake, principal, attendance, delivery, company-data, commission
 * and cost-correction operations through DataAccessI and ReportServiceI, against the server and H2
 * database that Prueba starts in a temporary folder. Everything is set up once in prender, so all
 * tests share one database. Rows one test inserts (employees 40 and 50, product 60) stay for the
 * rest, and the tests keep apart by using distinct ids.
 */
package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.Client;
import facturacion.ent.Equipment;
import facturacion.ent.IngresoEquipo;
import facturacion.ent.Movimiento;
import reutil.CException;
import reutil.Fecha;
import reutil.Hora;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Fichas de clientes, equipos y sus ingresos al servicio técnico, como las usan sus ventanas: contra el servidor prendido en puertos
// libres con H2 en una carpeta temporal.
class ClientesEquiposTest {

	/**
	 * Passed to Prueba as the company RUT; datosDeLaEmpresaYSusActividadesGuardados expects
	 * getEmpresa to return this same value.
	 */
	static final String RUT = "33.333.333-3";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; rs = p.rs; admin = p.admin;
		// Commune 5 lets createClient resolve the lowercase "ñuñoa" to communeId 5, and equipment
		// states 1 and 2 are the ones the intake history test records.
		SCon.ejecutarAparte(admin, "INSERT INTO Comuna(Id, Nombre) VALUES(5, 'Ñuñoa')", "INSERT INTO EstadoEquipo(Id, Nombre) VALUES(1, 'Recibido')",
				"INSERT INTO EstadoEquipo(Id, Nombre) VALUES(2, 'Reparado')");
	}

	@Test
	void clienteGrabadoEncontradoPorRutYSinRutRepetido() throws Exception {
		Client c = new Client();
		c.rut = "11.111.111-1";
		c.name = "Ferretería Los Andes";
		c.commune = "ñuñoa";
		c.id = da.createClient(admin, c);
		// The RUT is looked up without dots or dash and still found, so lookup compares normalized
		// RUTs; the same normalization makes "11111111-1" a duplicate below.
		assertEquals(5, da.findClientByRut(admin, "111111111").communeId);
		// "ferre" matches "Ferretería", so the search ignores case.
		assertEquals(1, da.searchClients(admin, 1, "ferre", false).size());
		Client otro = new Client();
		otro.rut = "11111111-1";
		otro.name = "Otra";
		assertThrows(CException.class, () -> da.createClient(admin, otro));
	}

	@Test
	void ingresoDeEquipoConSuHistorialNumeradoYAnulado() throws Exception {
		Equipment e = new Equipment();
		e.clientId = 1;
		e.brandId = 3;
		e.serial = "SN-100";
		e.id = da.insertEquipment(admin, e);
		// Serial lookup is per brand (3) and finds "SN-100" from "sn-100".
		assertEquals(e.id, da.findEquipmentBySerial(admin, "sn-100", 3).id);

		IngresoEquipo i = new IngresoEquipo();
		i.equipmentId = e.id;
		i.clientId = 1;
		i.receiptDate = new Fecha(20261201);
		int n = da.insertIntake(admin, i);
		// Voiding number n+1 consumes it, so the next intake gets n+2, not n+1.
		da.registerNullIngreso(admin, n + 1, new Fecha(20261202));
		assertEquals(n + 2, da.insertIntake(admin, i));
		for (int estado = 1; estado <= 2; estado++) {
			Movimiento m = new Movimiento();
			m.intakeNumber = n;
			m.equipmentId = e.id;
			m.stateId = estado;
			m.comment = "paso " + estado;
			// Two entries, states 1 then 2; the intake read back reports the latest state, 2
			// ("Reparado").
			da.insertHistoryEntry(admin, m);
		}
		IngresoEquipo leido = da.findIntake(admin, n);
		assertEquals(2, leido.history.size());
		assertEquals(2, leido.estadoId);
		assertEquals("Reparado", da.getEquipmentIntakes(admin, e.id).get(1, 3));
		// Equipment with intakes cannot be deleted.
		assertThrows(CException.class, () -> da.deleteEquipment(admin, e.id));
		da.voidIntake(admin, n);
		// A voided intake reads back with state 1 and can no longer be updated.
		assertEquals(1, da.findIntake(admin, n).state);
		assertThrows(CException.class, () -> da.updateIntake(admin, leido));
	}

	@Test
	void mandanteEsUnClienteConSuFacturadorDelSii() throws Exception {
		// The electronic-biller row is keyed by the RUT number without check digit; insertMandante
		// picks up its type and exchange email from it.
		SCon.ejecutarAparte(admin, "INSERT INTO FacturadorElectronico(Rut, Email) VALUES(76543210, 'dte@remates.cl')");
		facturacion.ent.Mandante m = new facturacion.ent.Mandante();
		m.rut = "76.543.210-K";
		m.name = "Remates del Sur";
		m.comision = new java.math.BigDecimal("12.50");
		facturacion.ent.MandanteRecord r = da.insertMandante(admin, m);
		assertEquals(1, r.tipoFacturador);
		assertEquals("dte@remates.cl", r.emailIntercambio);
		// Found with a lowercase "k" check digit, and the commission keeps scale 12.50 (compared
		// with compareTo).
		assertEquals(0, new java.math.BigDecimal("12.50").compareTo(da.getMandanteByRut(admin, "76543210-k").comision));
		assertEquals("Remates del Sur", da.getClientName(admin, r.id));
	}

	@Test
	void asistenciaConSusHorasPorDia() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(40, 'Ana')");
		da.registerEntry(admin, new Fecha(20261203), 40, new Hora(8, 30, 0));
		da.registerExit(admin, new Fecha(20261203), 40, new Hora(17, 0, 0));
		// Period 2–4 December gives one row per day, 3 rows; the 3rd is row 1, with 8:30 to 17:00
		// = 8.50 hours.
		Informe inf = rs.listAttendance(admin, 1, 40, new Periodo(new Fecha(20261202), new Fecha(20261204)), 2);
		assertEquals(3, inf.size());
		assertEquals(0, new java.math.BigDecimal("8.50").compareTo((java.math.BigDecimal) inf.get(1, inf.getNCol("Horas"))));
		// With the exit deleted, the per-employee totals report shows 1 in its column 5.
		da.deleteExit(admin, 40, new Fecha(20261203));
		assertEquals(1, ((Number) rs.totalesHorasAsistenciaPorEmpleado(admin, 0, 40, null).get(0, 5)).intValue());
	}

	@Test
	void entregaProgramadaConSusLineasYSuDetallePorDia() throws Exception {
		facturacion.ent.Delivery d = new facturacion.ent.Delivery();
		d.clientId = 1;
		d.shift = facturacion.ent.Delivery.MORNING;
		d.days.add(1);
		d.days.add(4);
		facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
		l.description = "Agua 20 lt";
		l.quantity = new java.math.BigDecimal("3");
		d.lines.add(l);
		// Days 1 and 4 are stored; querying day 4 finds the delivery, day 5 finds none.
		int id = da.insertDelivery(admin, d);
		facturacion.ent.Delivery leida = da.loadDelivery(admin, id);
		assertEquals(2, leida.days.size());
		assertEquals("Agua 20 lt", ((facturacion.ent.DocumentLine) leida.lines.get(0)).description);
		// The saving user is recorded from admin, not from the object.
		assertEquals("ADMIN", leida.userName);
		Vector jueves = new Vector();
		jueves.add(4);
		assertEquals(1, rs.queryDeliveryDetails(admin, 2, -1, -1, jueves, true, false).size());
		jueves.set(0, 5);
		assertEquals(0, rs.queryDeliveryDetails(admin, 2, -1, -1, jueves, false, false).size());
	}

	@Test
	void datosDeLaEmpresaYSusActividadesGuardados() throws Exception {
		reutil.Empresa e = da.getEmpresa(admin);
		assertEquals(RUT, e.rut);
		e.giro = "Venta de agua purificada";
		e.nResolFE = 80;
		e.fechaResolFE = new Fecha(20140822);
		reutil.CodigoActEco a = new reutil.CodigoActEco();
		a.codigo = 110200;
		a.nombre = "Elaboración de agua";
		e.codigosActEco = new Vector<reutil.CodigoActEco>();
		e.codigosActEco.add(a);
		// Permission 2 is granted to ADMIN before saveEmpresa runs.
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 2)");
		da.saveEmpresa(admin, e);
		reutil.Empresa leida = da.getEmpresa(admin);
		assertEquals("Venta de agua purificada", leida.giro);
		assertEquals(80, leida.nResolFE);
		assertEquals(20140822, leida.fechaResolFE.toInt());
		assertEquals(110200, leida.codigosActEco.get(0).codigo);
	}

	@Test
	void comisionDelVendedorManualYDevuelta() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(50, 'Vendedor')", "INSERT INTO Vendedor(IdEmpleado, PorcComision) VALUES(50, 2)");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdVendedor, Neto, Total) VALUES(900, 33, 9001, 20261205, 1, 50, 10000, 11900)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(900, 1, 0, 1, 10000, 10000)");
		// Seller commission 2% on the 10000 net line gives 200.
		Informe inf = rs.loadReport(admin, 0, 50, -1, null, true, true);
		assertEquals(200L, ((Number) inf.get(0, inf.getNCol("Comisión"))).longValue());
		Vector v = new Vector();
		v.add(new facturacion.ent.DetailKey(900, 33, 1));
		// A manual 5% on that line overrides it: 10000 × 5% = 500; deleting the manual percent
		// returns it to 200.
		da.setCommissionPercent(admin, v, new java.math.BigDecimal("5"));
		assertEquals(500L, ((Number) rs.loadReport(admin, 0, 50, -1, null, true, true).get(0, inf.getNCol("Comisión"))).longValue());
		da.deleteManualCommission(admin, 900, 33, 1);
		// Column 16 is the "Comisión" column found by name in the first report.
		assertEquals(200L, ((Number) rs.loadReport(admin, 0, 50, -1, null, false, true).get(0, 16)).longValue());
	}

	@Test
	void correccionDeCostosNumeradaQueFijaElCostoDelProducto() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(60, 'P60', 'Bidón')");
		facturacion.ent.Correccion c = new facturacion.ent.Correccion();
		c.title = "Ajuste";
		facturacion.ent.CorrectionDetail d = new facturacion.ent.CorrectionDetail();
		d.productId = 60;
		d.costoUnitario = new java.math.BigDecimal("1500");
		c.details.add(d);
		Vector n = da.insertCostCorrection(admin, c);
		// The first cost correction is numbered 1, and saving it sets the product's average cost
		// to 1500.
		assertEquals(Integer.valueOf(1), n.get(0));
		assertEquals(0, new java.math.BigDecimal("1500").compareTo(new java.math.BigDecimal("" + SCon.getAparte(admin, "SELECT CostoPromedio FROM Producto WHERE Id=60").get(0, 0))));
		da.annulCostCorrection(admin, 1);
		// An annulled correction cannot be updated.
		assertThrows(CException.class, () -> da.updateCostCorrection(admin, da.getCostCorrection(admin, 1)));
	}
}
