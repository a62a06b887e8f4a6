/*
 * Starts one server through Prueba on free ports, with H2 in a temporary folder, and reaches its
 * "Usuario" service by RMI name lookup, as the client program does. The remote stub and the ADMIN
 * session are static and set once in prender, so every test shares one database. Each test adds
 * users under its own nick (CAJERO, VENDEDOR, BODEGA, TURNO, CONTADOR, JEFE, REPLICA), and the one
 * test that turns on login checks turns them off in a finally block, so the tests can run in any
 * order. sesion builds login objects, nuevo builds new users, and agregar fills the vectors a test
 * does not care about with empty ones.
 */
package facturacion.servidor;

import static facturacion.servidor.Prueba.puertoLibre;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.nio.file.Path;
import java.rmi.Naming;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import reutil.Archivo;
import reutil.CException;
import reutil.Empresa;
import reutil.Hora;
import reutil.HoraConexion;
import reutil.IntString;
import reutil.OtraEmpresa;
import reutil.Permiso;
import reutil.SCon;
import reutil.Usuario;
import reutil.Usuario2;
import reutil.UsuarioI;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.UtilWeb;
import reutil.VOpcionesRespaldo;

// El servidor se prende una vez (puertos libres, H2 en carpeta temporal) y se usa como el cliente: Naming.lookup de "Usuario".
class ServidorTest {

	/**
	 * The company's RUT goes into idEmpresa of every session, and the backup and SQL log tests
	 * look for it in the "emp_" + RUT folder and entry names.
	 */
	static final String RUT = "22.222.222-2";
	@TempDir static Path carpeta;
	static UsuarioI servicio;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		// The extra name and value pairs give the company its display name and first key "llave1",
		// which listaEmpresasSegunPrimeraClave checks; the service name is appended to the URL
		// that Prueba returns.
		servicio = (UsuarioI) Naming.lookup(new Prueba(carpeta, RUT, "nombreEmpresa", "Comercial Prueba", "primeraClave", "llave1").url + "Usuario");
		admin = sesion("ADMIN", "admin99", UtilWeb.getIpPropia());
		// A second ADMIN session with an empty IP is used only to seed rows.
		Usuario ID = sesion("ADMIN", "admin99", "");
		// The PC named CAJA1 has IP 'pc-caja', so a session whose ip is "pc-caja" counts as that
		// station. Branch 1 is the one the user and authorizer tests assign.
		SCon.ejecutarAparte(ID, "INSERT INTO PC(Id, Nombre, IP) VALUES(1, 'CAJA1', 'pc-caja')",
				"MERGE INTO Sucursal(Id, Codigo, Nombre) VALUES(1, 'S1', 'Casa Matriz')");
	}

	/**
	 * Only the nick, the password given to setPassword, the IP and this class's RUT are set, which
	 * is what getPorUsuario is given to log in.
	 */
	static Usuario sesion(String nick, String clave, String ip) throws Exception {
		Usuario u = new Usuario();
		u.nick = nick;
		u.setPassword(clave);
		u.ip = ip;
		u.idEmpresa = RUT;
		return u;
	}

	static Usuario2 nuevo(String nick, String clave) throws Exception {
		Usuario2 u = new Usuario2();
		u.nick = nick;
		u.nombre = "Nombre " + nick;
		u.setPassword(clave);
		return u;
	}

	/**
	 * Only the hours, PCs and one branch vector vary; permissions, both other-company vectors and
	 * the last branch vector are always empty.
	 */
	static void agregar(Usuario2 u, Vector<HoraConexion> horas, Vector<String> pcs, Vector<IntString> sucursales) throws Exception {
		servicio.agregar(admin, u, new Vector<Permiso>(), horas, pcs, new Vector<OtraEmpresa>(), new Vector<OtraEmpresa>(), sucursales, new Vector<IntString>());
	}

	@Test
	void listaEmpresasSegunPrimeraClave() throws Exception {
		// An empty first key lists no company, while the right key and the no-argument call each
		// list this one.
		assertEquals(0, servicio.getEmpresas("").size());
		Vector<Empresa> v = servicio.getEmpresas("llave1");
		assertEquals(1, v.size());
		assertEquals(RUT, v.get(0).rut);
		assertEquals("Comercial Prueba", v.get(0).toString());
		assertEquals(1, servicio.getEmpresas().size());
	}

	@Test
	void loginAdminYRechazos() throws Exception {
		assertEquals("ADMIN", servicio.getPorUsuario(sesion("ADMIN", "admin99", "")).nick);
		CException e = assertThrows(CException.class, () -> servicio.getPorUsuario(sesion("ADMIN", "otra123", "")));
		assertEquals("La contraseña es incorrecta.", e.getMessage());
		e = assertThrows(CException.class, () -> servicio.getPorUsuario(sesion("NADIE", "admin99", "")));
		assertEquals("El nombre de usuario es incorrecto.", e.getMessage());
	}

	@Test
	void restriccionesDeEstacionYHorario() throws Exception {
		Vector<String> pcs = new Vector<String>();
		pcs.add("CAJA1");
		HoraConexion h = new HoraConexion();
		// The allowed day is set to tomorrow, so the hour check rejects the login at any time of
		// day. For example, if diaSemana gives 6, then (6 + 1) % 7 is 0.
		h.dia = (UtilFechas.diaSemana(new Fecha()) + 1) % 7; // mañana, nunca hoy
		h.horaIni = new Hora(0, 0, 0);
		h.horaFin = new Hora(23, 59, 59);
		Vector<HoraConexion> horas = new Vector<HoraConexion>();
		horas.add(h);
		agregar(nuevo("CAJERO", "cajero1"), horas, pcs, new Vector<IntString>());
		try {
			// The first flag turns on the station check and the second the hour check, as the
			// getters that follow confirm.
			servicio.setOpcionesPermisos(admin, 1, 0);
			assertEquals(1, servicio.getVerificarEstacion(admin));
			assertEquals("CAJERO", servicio.getPorUsuario(sesion("CAJERO", "cajero1", "pc-caja")).nick);
			CException e = assertThrows(CException.class, () -> servicio.getPorUsuario(sesion("CAJERO", "cajero1", "pc-otra")));
			assertEquals("El usuario no tiene permiso para conectarse de esta estación.", e.getMessage());
			servicio.setOpcionesPermisos(admin, 0, 1);
			assertEquals(1, servicio.getVerificarHorario(admin));
			// With only the hour check on, even the allowed station is refused, because the only
			// window is on another day.
			e = assertThrows(CException.class, () -> servicio.getPorUsuario(sesion("CAJERO", "cajero1", "pc-caja")));
			assertEquals("El usuario no tiene permiso para conectarse a esta hora.", e.getMessage());
			assertEquals("ADMIN", servicio.getPorUsuario(admin).nick); // ADMIN desde este equipo no tiene restricciones
		} finally {
			// Both checks are reset so that later logins in other tests are not refused.
			servicio.setOpcionesPermisos(admin, 0, 0);
		}
	}

	@Test
	void agregarModificarYEliminarUsuario() throws Exception {
		// Granted permissions are passed as a raw Vector of Integer ids rather than Permiso
		// objects.
		Vector permisos = new Vector(); // los ids concedidos, como los manda UserPermissionsDialog2
		permisos.add(Integer.valueOf(300));
		Vector<String> pcs = new Vector<String>();
		pcs.add("CAJA1");
		Vector<IntString> sucursales = new Vector<IntString>();
		sucursales.add(new IntString(1, "Casa Matriz"));
		Usuario2 u = nuevo("vendedor", "vende1");
		servicio.agregar(admin, u, permisos, new Vector<HoraConexion>(), pcs, new Vector<OtraEmpresa>(), new Vector<OtraEmpresa>(), sucursales, sucursales);
		// The user was added with nick "vendedor" and is found as "VENDEDOR", so the stored nick
		// is in upper case.
		assertEquals("Nombre vendedor", servicio.getPorId(admin, "VENDEDOR").nombre);
		assertEquals("Nombre vendedor", servicio.getNombrePorId(admin, "VENDEDOR"));
		assertTrue(servicio.getPermisos(admin, "VENDEDOR").stream().anyMatch(p -> p.idPermiso == 300));
		assertEquals(pcs, servicio.getPCsConexion(admin, "VENDEDOR"));
		assertEquals("Casa Matriz", servicio.getSucursalesVSC(admin, "VENDEDOR").get(0).valor);
		u.nick = "VENDEDOR2";
		u.nombre = "Otro Nombre";
		u.password = "";
		servicio.modificar(admin, u, "VENDEDOR", new Vector<Permiso>(), new Vector<HoraConexion>(), new Vector<String>(), new Vector<OtraEmpresa>(), new Vector<OtraEmpresa>(), sucursales, new Vector<IntString>());
		assertEquals("Otro Nombre", servicio.getPorId(admin, "VENDEDOR2").nombre);
		// The empty permission vector passed to modificar removes the earlier grant of 300.
		assertEquals(0, servicio.getPermisos(admin, "VENDEDOR2").size());
		assertEquals(1, servicio.getSucursalesPB(admin, "VENDEDOR2").size());
		assertEquals("VENDEDOR2", servicio.getPorUsuario(sesion("VENDEDOR2", "vende1", "")).nick);
		servicio.eliminar(admin, "VENDEDOR2");
		assertNull(servicio.getNombrePorId(admin, "VENDEDOR2"));
	}

	@Test
	void permisosDelUsuarioConectado() throws Exception {
		Permiso p = Permiso.getPorId(servicio.getPermisos(admin), 300);
		assertEquals(1, p.siono);
		// ADMIN reads its own record, grants itself 300 and 400, and a fresh login then sees 400
		// as granted.
		Vector ids = new Vector(); // ADMIN se concede el 400 a sí mismo y lo tiene al volver a entrar
		ids.add(Integer.valueOf(300));
		ids.add(Integer.valueOf(400));
		servicio.modificar(admin, servicio.getPorId(admin, "ADMIN"), "ADMIN", ids, new Vector<HoraConexion>(), new Vector<String>(), new Vector<OtraEmpresa>(), new Vector<OtraEmpresa>(), new Vector<IntString>(), new Vector<IntString>());
		assertEquals(1, Permiso.getPorId(servicio.getPermisos(sesion("ADMIN", "admin99", "")), 400).siono);
		agregar(nuevo("BODEGA", "bodega1"), new Vector<HoraConexion>(), new Vector<String>(), new Vector<IntString>());
		Usuario bodega = sesion("BODEGA", "bodega1", "");
		// A user with no grants gets permission 300 with siono 0 and is refused getPorId.
		assertEquals(0, Permiso.getPorId(servicio.getPermisos(bodega), 300).siono);
		CException e = assertThrows(CException.class, () -> servicio.getPorId(bodega, "ADMIN"));
		assertEquals("El usuario no tiene permiso para ejecutar la acción.", e.getMessage());
	}

	@Test
	void horasDeConexion() throws Exception {
		HoraConexion h = new HoraConexion();
		h.dia = 2;
		h.horaIni = new Hora(8, 30, 0);
		h.horaFin = new Hora(18, 0, 0);
		Vector<HoraConexion> horas = new Vector<HoraConexion>();
		horas.add(h);
		agregar(nuevo("TURNO", "turno1"), horas, new Vector<String>(), new Vector<IntString>());
		// Day 2 is shown as "MIÉ" and times as HH:mm, so 08:30:00 to 18:00:00 prints "08:30 -
		// 18:00".
		assertEquals("MIÉ, 08:30 - 18:00", servicio.getHorasConexion(admin, "TURNO").get(0).toString());
		assertEquals("CAJA1", servicio.getPCs(admin).get(0));
	}

	@Test
	void cambioDeContraseña() throws Exception {
		agregar(nuevo("CONTADOR", "conta1"), new Vector<HoraConexion>(), new Vector<String>(), new Vector<IntString>());
		// The new password is sent already encrypted, and the session that asks for the change
		// still uses the old one.
		servicio.modificarContraseña(sesion("CONTADOR", "conta1", ""), Usuario.getPasswordEncriptado("conta2"));
		assertEquals("CONTADOR", servicio.getPorUsuario(sesion("CONTADOR", "conta2", "")).nick);
	}

	@Test
	void autorizadoresYClaves() throws Exception {
		Vector<IntString> sucursales = new Vector<IntString>();
		sucursales.add(new IntString(1, "Casa Matriz"));
		agregar(nuevo("JEFE", "jefe11"), new Vector<HoraConexion>(), new Vector<String>(), sucursales);
		// The low-price key is matched by exact case: "Xk9" finds JEFE and "xk9" finds nobody. The
		// same key is also found by the no-credit-sale lookup.
		servicio.setClavePreciosBajos(admin, "JEFE", "Xk9");
		servicio.setEmailAutEnLinea(admin, "JEFE", "jefe@localhost");
		assertEquals("JEFE", servicio.getIdPorClavePreciosBajos(admin, "Xk9"));
		assertEquals("JEFE", servicio.getIdPorClaveVentaSinCredito(admin, "Xk9"));
		assertNull(servicio.getIdPorClavePreciosBajos(admin, "xk9"));
		// For branch 1, JEFE appears among the low-price authorizers but no one among the
		// no-credit authorizers.
		assertEquals("JEFE", servicio.getInfAutorizadoresPB(admin, 1).getExtra(0, "idUsuario"));
		assertEquals(0, servicio.getInfAutorizadoresSC(admin, 1).size());
		assertTrue(servicio.getInfSel(admin, 1).getSDatosCol(0).contains("JEFE"));
	}

	@Test
	void logos() throws Exception {
		Vector<Archivo> logos = new Vector<Archivo>();
		logos.add(new Archivo("logo.png", new byte[] {1, 2, 3}));
		servicio.setLogos(admin, logos);
		Vector<Archivo> v = servicio.getLogos(admin);
		assertEquals("logo.png", v.get(0).nombre);
		assertArrayEquals(new byte[] {1, 2, 3}, v.get(0).datos);
	}

	@Test
	void respaldos() throws Exception {
		Vector<Empresa> empresas = servicio.getEmpresas();
		// A query copy with no key gives a zip whose first entry is emp_<RUT>/bd.sql, an H2 script
		// that contains the USUARIO table.
		Archivo a = servicio.getRespaldoDatos(admin, empresas, VOpcionesRespaldo.COPIA_CONSULTA, null, false);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(a.datos));
		ZipEntry e = zip.getNextEntry();
		assertTrue(e.getName().endsWith("emp_" + RUT + "/bd.sql"), e.getName());
		assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("CREATE CACHED TABLE \"PUBLIC\".\"USUARIO\""));
		// The keyed backup comes back as one part with data.
		Archivo a2 = servicio.getRespaldoDatos2(admin, empresas, VOpcionesRespaldo.NORMAL, "clave123".toCharArray(), true);
		assertEquals(1, a2.nPartesArchivoGrande);
		assertTrue(a2.datos.length > 0);
	}

	// Lo que escribe un servicio llega al log SQL de la empresa (LogSQL, que copia el servidor de replicación) como sentencia
	// que, leída como la lee Archivo y ejecutada en una copia vacía del esquema, rehace la fila.
	@Test
	void escrituraEnLogSQL() throws Exception {
		Usuario2 u = nuevo("REPLICA", "replica1");
		// The quote and semicolon test SQL escaping, and nanoTime makes the name unique so that
		// only this row's statement matches. The search doubles the quote because the SQL text
		// does.
		u.nombre = "D'Arcy; " + System.nanoTime();
		// A negative IdEmpleado checks that a signed integer survives the log.
		u.idEmpleado = -7;
		agregar(u, new Vector<HoraConexion>(), new Vector<String>(), new Vector<IntString>());
		// SCon.actLogs runs before the company's log folder is read.
		SCon.actLogs();
		String insert = null;
		// Every file under respaldos/emp_<RUT>, relative to the working directory, is parsed, and
		// the last matching line is kept.
		for (File f : new File("respaldos", "emp_" + RUT).listFiles()) {
			Archivo log = new Archivo();
			log.cargarTextoScriptSQL(f, null, -1);
			for (String s : log.lineas) if (s.contains(u.nombre.replace("'", "''"))) insert = s;
		}
		assertNotNull(insert);
		// The statement is replayed in an empty in-memory copy built from the classpath schema, so
		// it must rebuild the row on its own.
		try (Connection copia = DriverManager.getConnection("jdbc:h2:mem:copiaLog")) {
			copia.createStatement().execute("RUNSCRIPT FROM 'classpath:/esquema.sql' CHARSET 'UTF-8'");
			copia.createStatement().execute(insert);
			ResultSet rs = copia.createStatement().executeQuery("SELECT Nick, Password, Nombre, IdEmpleado FROM Usuario WHERE Nick='REPLICA'");
			assertTrue(rs.next(), insert);
			assertEquals(u.password, rs.getString(2));
			assertEquals(u.nombre, rs.getString(3));
			assertEquals(-7, rs.getInt(4));
		}
		assertEquals(u.nombre, servicio.getNombrePorId(admin, "REPLICA"));
	}

	@Test
	void scriptSQL() throws Exception {
		Archivo a = servicio.getScriptSQL(admin);
		assertTrue(a.getString().contains("CREATE CACHED TABLE \"PUBLIC\".\"PCCONEXION\""));
	}

	// El puente de web-services (webCom) pide los productos; el servidor, que lo consulta, se los entrega comprimidos.
	@Test
	void productosAlPuenteWeb() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(90, 'P1', 'Tornillo <3/8>')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, Inactivo) VALUES(91, 'P2', 'Viejo', 1)");
		// The queue holds the single reply that the webCom callback receives on the RMI thread, so
		// this thread can wait for it.
		java.util.concurrent.ArrayBlockingQueue<byte[]> recibidos = new java.util.concurrent.ArrayBlockingQueue<byte[]>(1);
		class WebCom extends java.rmi.server.UnicastRemoteObject implements reutil.WebComI {
			boolean pedido = true;
			WebCom() throws java.rmi.RemoteException { super(0); }
			/**
			 * It answers "p" only once and null after that, so the server asks for products a
			 * single time.
			 */
			public String quiereAlgo() { if (!pedido) return null; pedido = false; return "p"; }
			public void responderProductos(byte[] zip) { recibidos.add(zip); }
		}
		int puerto = puertoLibre();
		WebCom webCom = new WebCom();
		// The fake bridge gets its own registry on a free port under the name "webCom", the port
		// the config below points to.
		java.rmi.registry.LocateRegistry.createRegistry(puerto).rebind("webCom", webCom);
		// The config file does not exist, so only the two properties set next decide which company
		// and port atenderWebCom uses.
		Properties config = Servidor.leerConfig(carpeta.resolve("no_existe.txt").toString());
		config.setProperty("rutEmpresa", RUT);
		config.setProperty("puertoWebCom", "" + puerto);
		Thread t = Servidor.atenderWebCom(config);
		// The wait is at most 20 seconds, and the serving thread is then interrupted.
		byte[] zip = recibidos.poll(20, java.util.concurrent.TimeUnit.SECONDS);
		t.interrupt();
		// Only the active product P1 is sent, and the < and > in its description are escaped as
		// entities.
		assertEquals("<productos><producto codigo=\"P1\">Tornillo &lt;3/8&gt;</producto></productos>", new String(reutil.ZIP.getDescomprimido(zip), "UTF-8"));
	}
}
