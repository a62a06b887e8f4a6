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
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.Proveedor;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// El anticipo de un cliente y la importación de clientes, como los usa el cliente (Naming.lookup), contra el servidor de pruebas.
class PagosImportacion7Test {

	static final String RUT = "68.068.068-8";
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

	// Un anticipo (Pago de Cliente sin documento, "agregar adelanto") lleva la sucursal y el vendedor del empleado del usuario que lo registra,
	// también al modificarlo, y el filtro por sucursal de Listado de Pagos de Clientes lo cuenta (quedaba sin sucursal ni vendedor, y fuera del filtro).
	@Test
	void anticipoConLaSucursalYElVendedorDelUsuario() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Sucursal(Id, Codigo, Nombre) VALUES(68, 'SR', 'Sucursal Rancagua')",
				"INSERT INTO Empleado(Id, Nombre, IdSucursal) VALUES(681, 'Carla Diaz', 68)", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(681, 'CD')");
		SCon.ejecutarAparte(admin, "UPDATE Usuario SET IdEmpleado=681 WHERE Nick='ADMIN'", "INSERT INTO Cliente(Id, Nombre) VALUES(68, 'Comercial Sur')");
		Payment p = new Payment();
		p.clientId = 68;
		p.type = "EF";
		p.date = new Fecha();
		p.amount = new BigDecimal(30000);
		p.detail = new facturacion.ent.PaymentDetail();
		PaymentAllocation a = new PaymentAllocation();
		a.debtId = cs.getAdvanceDebtId(admin, 68);
		a.amount = p.amount;
		p.allocations.add(a);
		p.id = cs.savePayment(admin, p);
		// modificado por otro usuario (aquí, el mismo ya sin empleado) conserva los suyos
		SCon.ejecutarAparte(admin, "UPDATE Usuario SET IdEmpleado=0 WHERE Nick='ADMIN'");
		cs.savePayment(admin, p);
		Informe s = rs.listPayments(admin, 0, 68, 68, null, -1, -1, -1, -1, null, 0, false, false, false, false, true, null, null, null, null);
		assertEquals(1, s.size());
		assertEquals("30000 Carla Diaz Sucursal Rancagua", s.getLong(0, s.getNCol("Monto")) + " " + s.get(0, s.getNCol("Vendedor")) + " " + s.get(0, s.getNCol("Sucursal")));
	}

	// Con crédito por defecto 300.000, el cliente importado con la celda de crédito vacía lo tiene (quedaba en 0); "0" y "250000" quedan como vienen.
	@Test
	void importadoSinCreditoTomaElPorDefecto() throws Exception {
		reutil.Valores v = cs.getCreditOptions(admin);
		v.set("creditoPD", Long.valueOf(300000));
		cs.saveCreditOptions(admin, v);
		Vector<Proveedor> filas = new Vector<Proveedor>();
		String[][] datos = {{"76.111.222-8", "Constructora Norte SpA", ""}, {"76.333.444-3", "Maestranza Sur Ltda", "0"}, {"76.555.666-1", "Distribuidora Centro SA", "250000"}};
		for (String[] d : datos) {
			Proveedor p = new Proveedor();
			p.rut = d[0];
			p.name = d[1];
			p.credit = d[2];
			filas.add(p);
		}
		da.importClients(admin, filas, false, false, false);
		Informe c = SCon.getAparte(admin, "SELECT LimiteCredito FROM Cliente WHERE Rut IN ('76.111.222-8', '76.333.444-3', '76.555.666-1') ORDER BY Rut");
		assertEquals("300000 0 250000", c.getLong(0, 0) + " " + c.getLong(1, 0) + " " + c.getLong(2, 0));
	}
}
