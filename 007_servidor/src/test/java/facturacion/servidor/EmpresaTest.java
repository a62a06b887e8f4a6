/*
 * Exercises company settings (attendance, commission lists and rules) through the DataAccess,
 * CatalogService and ReportService interfaces of a server that Prueba starts on free ports with H2
 * in a temporary folder. The setup runs once, and all tests share its da, cs, rs and admin, so
 * they also share one database. Fixture rows go in directly with SCon.ejecutarAparte under ids
 * (40, 41, 701, products 50 and 51) that no other test here reuses.
 */
package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import reutil.Fecha;
import reutil.Hora;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Configuración > Empresa (asistencias, cierres, comisiones, ...), como las usan sus ventanas: contra el servidor prendido en puertos
// libres con H2 en una carpeta temporal.
class EmpresaTest {

	static final String RUT = "77.777.777-7";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		// Prueba creates the company under RUT and hands back the remote services and an admin
		// session.
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
	}

	@Test
	void asistenciaSumaSusHorasYBorrarLaEntradaBorraTambienLaSalida() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(40, 'Ana')");
		da.registerEntry(admin, new Fecha(20261203), 40, new Hora(8, 30, 0));
		da.registerExit(admin, new Fecha(20261203), 40, new Hora(17, 0, 0));
		Informe totales = rs.totalesHorasAsistenciaPorEmpleado(admin, 0, 40, null).getInfTotales();
		// The entry at 8:30 and the exit at 17:00 give 8.5 hours. compareTo is used because
		// BigDecimal.equals also compares scale, so 8.5 and 8.50 would not be equal.
		assertEquals(0, new java.math.BigDecimal("8.5").compareTo((java.math.BigDecimal) totales.get(1, 1)));
		// Only the entry is deleted; the empty Salida read below shows that the exit went with it.
		da.deleteEntry(admin, 40, new Fecha(20261203));
		Informe inf = rs.listAttendance(admin, 0, 40, null, 2);
		assertEquals("", inf.get(0, inf.getNCol("Entrada")));
		assertEquals("", inf.get(0, inf.getNCol("Salida")));
	}

	@Test
	void laReglaDelProductoEnLaListaDelVendedorDaSuComision() throws Exception {
		facturacion.ent.CommissionRule d = new facturacion.ent.CommissionRule();
		d.name = "D";
		facturacion.ent.CommissionRange rd = new facturacion.ent.CommissionRange();
		rd.discount = new java.math.BigDecimal(10);
		rd.commission = new java.math.BigDecimal(5);
		d.ranges.add(rd);
		facturacion.ent.MarginRule2 m = new facturacion.ent.MarginRule2();
		m.name = "M";
		facturacion.ent.MarginRange rm = new facturacion.ent.MarginRange();
		rm.margin = new java.math.BigDecimal(30);
		rm.commission = new java.math.BigDecimal(4);
		m.ranges.add(rm);
		facturacion.ent.CommissionItem lista = new facturacion.ent.CommissionItem();
		lista.name = "L";
		// The discount rule's id is stored on the list before the list is inserted, which ties the
		// rule to the list.
		lista.discountRuleId = cs.insertCommissionRule(admin, d);
		int idMargen = cs.insertMarginRule(admin, m);
		int idLista = da.insertCommissionList(admin, lista);
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(41, 'Luis')", "INSERT INTO Vendedor(IdEmpleado, Codigo, IdListaComisiones) VALUES(41, 'V9', " + idLista + ")");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdVendedor, Total, Saldo) VALUES(701, 39, 70, 20261203, 1, 41, 20000, 0)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Costo, Total) VALUES(701, 1, 50, 'A', 1, 10000, 5000, 10000)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Costo, Total) VALUES(701, 2, 51, 'B', 1, 10000, 5000, 10000)");
		da.assignMarginRule(admin, idLista, reutil.Util.vector(50), idMargen);
		java.util.Vector<facturacion.ent.DetailKey> lineas = new java.util.Vector<>(java.util.List.of(new facturacion.ent.DetailKey(701, 39, 1), new facturacion.ent.DetailKey(701, 39, 2)));
		da.recalcByMargin(admin, lineas);
		Informe inf = rs.loadReport(admin, 1, 41, -1, null, true, true);
		assertEquals(400, ((Number) inf.get(0, inf.getNCol("Comisión"))).intValue());
		assertEquals(0, ((Number) inf.get(1, inf.getNCol("Comisión"))).intValue());
		da.recalcByDiscount(admin, lineas);
		inf = rs.loadReport(admin, 1, 41, -1, null, true, true);
		assertEquals(500, ((Number) inf.get(1, inf.getNCol("Comisión"))).intValue());
	}
}
