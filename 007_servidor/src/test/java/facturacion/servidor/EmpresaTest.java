package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import reutil.Fecha;
import reutil.Hora;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Configuración > Empresa (asistencias, cierres, comisiones, ...), como las usan sus ventanas: contra el servidor prendido en puertos
// libres con H2 en una carpeta temporal.
class EmpresaTest {

	static final String RUT = "77.777.777-7";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; rs = p.rs; admin = p.admin;
	}

	@Test
	void borrarEntradaBorraTambienLaSalida() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(40, 'Ana')");
		da.registerEntry(admin, new Fecha(20261203), 40, new Hora(8, 30, 0));
		da.registerExit(admin, new Fecha(20261203), 40, new Hora(17, 0, 0));
		da.deleteEntry(admin, 40, new Fecha(20261203));
		Informe inf = rs.listAttendance(admin, 0, 40, null, 2);
		assertEquals("", inf.get(0, inf.getNCol("Entrada")));
		assertEquals("", inf.get(0, inf.getNCol("Salida")));
	}
}
