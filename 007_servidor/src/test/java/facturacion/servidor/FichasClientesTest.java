package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.Client;
import facturacion.ent.Contact2;
import facturacion.ent.Contacto;
import facturacion.ent.Observation;
import facturacion.ent.ObservationType;
import facturacion.ent.Room;
import reutil.Fecha;
import reutil.Informe;
import reutil.Usuario;

// Fichas > Clientes: contactos, hoja de vida, países y la fusión de dos clientes, con el servidor sobre H2 temporal.
class FichasClientesTest {

	@TempDir static Path carpeta;
	static Usuario admin;
	static DataAccess_ datos = new DataAccess_();
	static CatalogService_ catalogo = new CatalogService_();
	static ReportService_ informes = new ReportService_();

	@BeforeAll
	static void prender() throws Exception {
		admin = new Prueba(carpeta, "78.787.878-4").admin;
		reutil.SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Id<>300");
	}

	static int cliente(String nombre) throws Exception {
		Client c = new Client();
		c.name = nombre;
		return datos.createClient(admin, c);
	}

	// El nombre corto que la mantención graba es el nombre con que el selector y la hoja de vida muestran el tipo.
	@Test
	void tipoDeObservacionEnLaHojaDeVida() throws Exception {
		ObservationType t = new ObservationType();
		t.shortName = "RECLAMO";
		t.description = "Reclamo de cliente";
		Observation o = new Observation();
		o.typeId = datos.addObservationType(admin, t);
		o.employeeId = 1;
		o.date = new Fecha(20261215);
		o.text = "Demora";
		datos.insertObservation(admin, o);
		assertEquals("RECLAMO", ((ObservationType) catalogo.findObservations(admin, 2).get(0)).name);
		assertEquals("RECLAMO", informes.consultarHojaVida(admin, 1, null, -1, -1).get(0, 1));
	}

	// Al fundir, los contactos registrados con el cliente eliminado y sus habitaciones pasan al que queda; su modo, en uso, no se elimina.
	@Test
	void fundirClientesLlevaContactosYHabitaciones() throws Exception {
		int queda = cliente("Alfa"), sale = cliente("Beta");
		Contacto g = new Contacto();
		g.clienteId = sale;
		g.modoId = datos.insertContactItem(admin, new facturacion.ent.ClientSummary());
		g.fecha = new Fecha(20261215);
		g.observaciones = "Visita";
		datos.insertContacto(admin, g);
		Room r = new Room();
		r.clientId = sale;
		r.name = "HAB 1";
		datos.insertRoom(admin, r);
		datos.deleteAndMergeClients(admin, sale, queda);
		Informe inf = informes.informeContactos(admin, 0, queda, -1, null, null, -1, false);
		assertEquals(1, inf.size());
		assertEquals("Alfa", inf.get(0, 1));
		assertEquals(1, datos.getRooms(admin, queda, 2).size());
		assertThrows(reutil.CException.class, () -> datos.deleteContactItem(admin, g.modoId));
	}

	// El listado de contactos deja fuera los contactos inactivos salvo que se pidan; Chile es el país 1 de una empresa nueva.
	@Test
	void contactosInactivosYPaisChile() throws Exception {
		Contact2 c = new Contact2();
		c.name = "Inactivo";
		c.status = 1;
		datos.insertContact(admin, c);
		assertEquals(0, informes.listContacts(admin, 0, false).size());
		assertEquals(1, informes.listContacts(admin, 0, true).size());
		assertEquals("Chile", datos.getCountryName(admin, 1));
	}
}
