package facturacion.servidor;

import static facturacion.servidor.Prueba.puertoLibre;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentStatus;
import facturacion.ent.EstadoEnvio;
import facturacion.ent.Invoice;
import reutil.Fecha;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;
import reutil2.DteService;
import reutil2.RmiRegistrar;
import sii.ServidorSII;

// Envíos al SII, libros en XML y cesiones a factoring por "DataAccess" y "ReportService": el servidor sube los archivos al sustituto del
// SII (stubs) y consulta su estado por el puente 005_reutil2, como ElectronicosTest; H2 en una carpeta temporal, puertos libres.
class EnviosSII4Test {

	static final String RUT = "11.111.111-1";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		ServidorSII sii = new ServidorSII();
		sii.iniciar(0);
		for (String campo : new String[] {"servidorSemilla", "servidorCasi"}) {
			java.lang.reflect.Field f = DteService.class.getDeclaredField(campo);
			f.setAccessible(true);
			f.set(null, "http://localhost:" + sii.getPuerto());
		}
		int puente = puertoLibre();
		LocateRegistry.createRegistry(puente);
		RmiRegistrar.bind(null, "localhost:" + puente, puente, 0);
		Prueba p = new Prueba(carpeta, RUT, "puertoSIICom", "" + puente, "puertoSII", "" + sii.getPuerto(), "claveCertificado", "clave1");
		da = p.da; rs = p.rs; admin = p.admin;
		Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "empresa", "-keyalg", "RSA",
				"-dname", "CN=Empresa", "-storetype", "PKCS12", "-keystore", carpeta.resolve("emp_" + RUT).resolve("certificado.p12").toString(),
				"-storepass", "clave1", "-keypass", "clave1").inheritIO().start();
		assertEquals(0, k.waitFor());
		java.io.StringWriter pem = new java.io.StringWriter();
		org.bouncycastle.openssl.PEMWriter w = new org.bouncycastle.openssl.PEMWriter(pem);
		w.writeObject(java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		w.close();
		SCon.ejecutarAparte(admin, "INSERT INTO RangoFolios(Tipo, Desde, Hasta, Caf) VALUES(33, 1, 50, '<AUTORIZACION><CAF version=\"1.0\"><DA><RE>11111111-1</RE>"
				+ "<TD>33</TD><RNG><D>1</D><H>50</H></RNG></DA></CAF><RSASK>" + pem + "</RSASK></AUTORIZACION>')");
		SCon.ejecutarAparte(admin, "MERGE INTO Cliente(Id, Nombre, Rut) VALUES(1, 'Juan Pérez', '33.333.333-3')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(1, 33, 15, 20261203, 1, 100000, 19000, 119000, 119000)");
		SCon.ejecutarAparte(admin, "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Total) "
				+ "VALUES(1, 1, 0, 'A1', 'Tornillos', 10, 10000, 100000)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo, Nula) VALUES(2, 33, 16, 20261204, 1, 50000, 9500, 59500, 59500, 1)");
	}

	// La factura enviada llega al SII con su receptor, fecha y monto (el SII la da por recibida), el envío queda aceptado al consultarlo
	// y el listado de aceptados la muestra con su TrackId.
	@Test
	void envioDeUnDocumento() throws Exception {
		Invoice f = new Invoice();
		f.id = 1;
		da.sendToSii(admin, f);
		assertEquals(DocumentStatus.DONE, da.getDocumentStatus(admin, new CreditNote(1, 15L, 33)));
		Informe l = rs.listarEnviosSII(admin, 0, null, null, -1, false, false, false, false, false, false);
		int id = l.getInt(l.size() - 1, 0);
		assertEquals(EstadoEnvio.ACEPTADO, da.getEstadoEnvio(admin, id));
		assertFalse(da.isRejected(admin, 1));
		l = rs.listarEnviosSII(admin, 0, new Periodo(new Fecha()), null, -1, false, false, false, false, true, false);
		assertEquals(15L, l.getLong(l.size() - 1, 5));
		assertTrue(l.getLong(l.size() - 1, 9) > 1000);
	}

	// El XML del libro sólo está una vez declarado: el resumen cuenta la anulada aparte y suma sólo la vigente.
	@Test
	void xmlDelLibroDeclarado() throws Exception {
		da.createSalesBook(admin, new Periodo(new Fecha(1, 12, 2026), new Fecha(31, 12, 2026)));
		int id = (Integer) SCon.getAparte(admin, "SELECT Id FROM Libro WHERE Desde=20261201").get(0, 0);
		assertNull(da.getBookXml(admin, id));
		da.closeBook(admin, id);
		da.declareBook(admin, id);
		String xml = new String(da.getBookXml(admin, id), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<PeriodoTributario>2026-12</PeriodoTributario><TipoOperacion>VENTA</TipoOperacion>"), xml);
		assertTrue(xml.contains("<TotDoc>1</TotDoc><TotAnulado>1</TotAnulado><TotMntExe>0</TotMntExe><TotMntNeto>100000</TotMntNeto><TotMntIVA>19000</TotMntIVA>"
				+ "<TotMntTotal>119000</TotMntTotal>"), xml);
		assertTrue(xml.contains("<NroDoc>16</NroDoc><Anulado>A</Anulado>"), xml);
	}

	// La cesión de la factura al factoring se sube al SII y su envío, consultado, queda aceptado en la tabla de la operación.
	@Test
	void cesionAlFactoring() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(5, 'Factoring S.A.', '44.444.444-4')",
				"INSERT INTO Factoring(Id, Tipo, Fecha, IdProveedor) VALUES(1, 2, 20261205, 5)");
		SCon.ejecutarAparte(admin, "INSERT INTO ItemFactoring(Id, IdFactoring, Orden, IdDocumento, Monto, Vencimiento) VALUES(1, 1, 1, 1, 119000, 20270105)");
		da.registerSii(admin, 1);
		Informe t = da.loadSiiTable(admin, 1);
		assertEquals(1, t.size());
		assertEquals("Aceptado", t.get(0, 7));
		assertThrows(reutil.CException.class, () -> da.registerSii(admin, 1)); // ya cedida
	}

	// Un documento cuyo último envío el SII rechazó puede anularse directamente, y "borrar rechazados" lo quita del libro abierto.
	@Test
	void rechazadoSeBorraDelLibro() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(3, 33, 17, 20261105, 1, 1000, 1000)",
				"INSERT INTO EnvioSII(Id, IdDocumento, Fecha, Estado) VALUES(90, 3, 20261105, -4)");
		assertTrue(da.isRejected(admin, 3));
		da.createSalesBook(admin, new Periodo(new Fecha(1, 11, 2026), new Fecha(30, 11, 2026)));
		int id = (Integer) SCon.getAparte(admin, "SELECT Id FROM Libro WHERE Desde=20261101").get(0, 0);
		da.deleteRejected(admin, id);
		assertEquals(0, da.findDocumentId(admin, 17L, 0, 33));
	}

	// El acuse de recibo va al e-mail de intercambio del proveedor: si no está en el listado de facturadores electrónicos, se niega.
	@Test
	void acuseDeReciboSinFacturador() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO CuentaEmail(Id, Email, Host) VALUES(1, 'dte@empresa.cl', 'localhost')",
				"UPDATE Empresa SET IdEmailFE=1");
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(6, 'Otro', '55.555.555-5')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total) VALUES(4, 1, 33, 200, 20261201, 6, 5000)");
		CreditNote c = new CreditNote(200L, 33);
		c.id = 6;
		reutil.CException e = assertThrows(reutil.CException.class, () -> da.sendReceipts(admin, new Vector<Object>(java.util.List.of(c))));
		assertTrue(e.getMessage().contains("listado de facturadores"), e.getMessage());
	}

	// Reenviar (permiso 700) un envío rechazado lo vuelve a subir con los datos actuales del documento: queda enviado con un nuevo TrackId, y aceptado.
	@Test
	void reenvioDeUnRechazado() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO EnvioSII(Id, IdDocumento, Fecha, Estado, Glosa) VALUES(80, 1, 20261203, -4, 'TOKEN NO VALIDO')");
		Vector<Object> ids = new Vector<Object>(java.util.List.of(80));
		assertThrows(reutil.CException.class, () -> da.reenviarAlSII(admin, ids)); // sin el permiso 700
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 700)");
		da.reenviarAlSII(admin, ids);
		assertTrue(((Number) SCon.getAparte(admin, "SELECT TrackId FROM EnvioSII WHERE Id=80").get(0, 0)).longValue() > 1000);
		assertEquals(EstadoEnvio.ACEPTADO, da.getEstadoEnvio(admin, 80));
	}
}
