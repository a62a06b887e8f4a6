package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.ent.Employee;
import reutil.CuentaEmail;
import reutil.Empresa;
import reutil.Fecha;
import reutil.SCon;
import reutil.Usuario;

// Configuración (datos de la empresa, empleados, sucursales, impuestos, contactos, guías de movimientos), por "DataAccess" y "CatalogService"
// contra el servidor en puertos libres con H2 temporal.
class ConfiguracionTest {

	static final String RUT = "44.444.444-4";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 2)");
	}

	// Con su N° de resolución de facturador electrónico la empresa factura electrónicamente (la opción que lee AppContext), y la cuenta
	// de e-mail elegida en sus datos es la de intercambio (modificada con la clave en blanco, conserva la anterior); sin resolución deja de
	// facturar electrónicamente.
	@Test
	void laResolucionEnLosDatosDeLaEmpresaPrendeLaFacturacionElectronica() throws Exception {
		CuentaEmail c = new CuentaEmail();
		c.email = "dte@empresa.cl";
		c.host = "localhost";
		int idCuenta = da.insertAccount(admin, c);
		Empresa e = da.getEmpresa(admin);
		e.nResolFE = 80;
		e.fechaResolFE = new Fecha(20261201);
		e.idEmailFE = idCuenta;
		da.saveEmpresa(admin, e);
		assertEquals(1, cs.getIntOption(admin, "electronicInvoicing"));
		assertEquals("dte@empresa.cl", da.getMailConfig(admin).email);
		c.id = idCuenta;
		c.password = "clave1";
		da.updateAccount(admin, c);
		c.password = "";
		da.updateAccount(admin, c);
		assertEquals("clave1", da.getMailConfig(admin).password);
		e.nResolFE = 0;
		da.saveEmpresa(admin, e);
		assertEquals(0, cs.getIntOption(admin, "electronicInvoicing"));
	}

	// La ficha del empleado guarda su dirección, comuna, teléfonos, fax, celular y notas; el listado de empleados deja en blanco la sucursal
	// de quien no tiene.
	@Test
	void elEmpleadoGuardaSuDireccionYTelefonos() throws Exception {
		Employee e = new Employee();
		e.name = "María González";
		e.rut = "11.111.111-1";
		e.address = "Los Leones 45";
		e.comunaId = 3;
		e.phone1 = "229998877";
		e.phone2 = "227654321";
		e.fax = "221112222";
		e.mobile = "912345678";
		e.notes = "turno tarde";
		Employee l = da.getEmployee(admin, da.insertEmployee(admin, e));
		assertEquals("Los Leones 45|3|229998877|229998877|227654321|221112222|912345678|turno tarde",
				l.address + "|" + l.comunaId + "|" + l.phone1 + "|" + l.fono + "|" + l.phone2 + "|" + l.fax + "|" + l.mobile + "|" + l.notes);
		reutil.Informe inf = new ReportService_().buildEmployeeReport(admin, 0, -1, -1, false);
		int i = inf.getDatosCol(1).indexOf("María González");
		assertEquals("María González||11.111.111-1", inf.get(i, 1) + "|" + inf.get(i, 2) + "|" + inf.get(i, 0));
	}

	// Datos de Empleados, pestaña Cargo: el cargo asignado, con su código y observaciones (cambiadas al modificar), vuelve al abrir al empleado.
	@Test
	void elEmpleadoGuardaSusCargos() throws Exception {
		Employee e = new Employee();
		e.name = "Pedro Soto Vera";
		facturacion.ent.EmployeeAssignment a = new facturacion.ent.EmployeeAssignment();
		a.cargo = new facturacion.ent.Cargo();
		a.cargo.name = "Jefe de Bodega Obra";
		a.code = "JB1";
		a.notes = "Turno manana";
		e.cargos.add(a);
		e.id = da.insertEmployee(admin, e);
		a.notes = "Turno tarde";
		da.updateEmployee(admin, e);
		a = (facturacion.ent.EmployeeAssignment) da.getEmployee(admin, e.id).cargos.get(0);
		assertEquals("Jefe de Bodega Obra|JB1|Turno tarde", a.cargo.name + "|" + a.code + "|" + a.notes);
	}

	@Test
	void laGuiaDeMovimientosUsaLaCodificacionElegida() throws Exception {
		reutil.CodImp c = new reutil.CodImp();
		c.nombre = "EPSON LX";
		c.codigosIni = "27 64";
		int id = da.insertPrinterConfig(admin, c);
		cs.saveMovementGuideOptions(admin, 1, "Juan Pérez", id);
		assertEquals("EPSON LX", cs.getMovementGuidePrinter(admin).nombre);
		assertEquals("Juan Pérez", cs.getMovementGuideSigner(admin));
		cs.saveMovementGuideOptions(admin, 0, "", -1);
		assertNull(cs.getMovementGuidePrinter(admin));
	}

	// Un impuesto guarda su código del SII como su código (la lista lo muestra) y su tipo como su clase (la lista filtra por ella).
	@Test
	void elImpuestoEspecificoSeListaConSuCodigoDelSii() throws Exception {
		facturacion.ent.Tax t = new facturacion.ent.Tax();
		t.name = "esp.diesel";
		t.siiCode = "28";
		t.type = facturacion.ent.Tax.SPECIFIC;
		t.id = da.insertTax(admin, t);
		reutil.Informe l = da.getTaxes(admin, 2, facturacion.ent.Tax.SPECIFIC);
		assertEquals(1, l.size());
		assertEquals("28", l.get(0, 0));
		assertEquals(0, da.getTaxes(admin, 2, facturacion.ent.Tax.ADDITIONAL).size());
		facturacion.ent.Tax g = da.getTax(admin, t.id);
		assertEquals("28|1", g.code + "|" + g.kind);
	}

	// La ficha de sucursales vuelve a cargar todo lo que guardó: códigos, dirección, comuna, teléfono y bodegas.
	@Test
	void laSucursalSeCargaConTodosSusDatos() throws Exception {
		reutil.Sucursal s = new reutil.Sucursal();
		s.nombre = "SUCURSAL CENTRO";
		s.codigo = "S02";
		s.codigoSII = 81234567;
		s.direccion = "Ahumada 100";
		s.idComuna = 3;
		s.fono1 = "226667777";
		s.idBodega = 1;
		s.idBodegaDev = 1;
		reutil.Sucursal l = da.getBranch(admin, cs.insertBranch(admin, s));
		assertEquals("SUCURSAL CENTRO|S02|81234567|Ahumada 100|3|226667777|1|1", l.nombre + "|" + l.codigo + "|" + l.codigoSII + "|" + l.direccion + "|" + l.idComuna
				+ "|" + l.fono1 + "|" + l.idBodega + "|" + l.idBodegaDev);
	}

	// Datos de Contactos guarda un contacto sin cliente (Contact2) y lo vuelve a cargar, con su fax y su vigencia.
	@Test
	void elContactoSinClienteSeGuardaYCarga() throws Exception {
		facturacion.ent.Contact2 c = new facturacion.ent.Contact2();
		c.name = "Carlos Mena";
		c.phone1 = "221112233";
		c.fax = "221119999";
		c.email = "cmena@correo.cl";
		c.status = 1;
		c.id = da.insertContact(admin, c);
		c.cell = "991234567";
		da.updateContact(admin, c);
		facturacion.ent.Contact2 l = da.getContact(admin, c.id);
		assertEquals("Carlos Mena|221112233|221119999|991234567|cmena@correo.cl|1", l.name + "|" + l.phone1 + "|" + l.fax + "|" + l.cell + "|" + l.email + "|" + l.status);
	}
}
