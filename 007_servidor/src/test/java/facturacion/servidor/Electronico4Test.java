package facturacion.servidor;

import static facturacion.servidor.Prueba.puertoLibre;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.DocumentoRegistro;
import facturacion.ent.EstadoEnvio;
import facturacion.ent.Invoice;
import facturacion.ent.SaveResult;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;
import reutil.VerificationProgress;
import reutil2.DteService;
import reutil2.RmiRegistrar;
import sii.ServidorSII;

// Documentos electrónicos por "DataAccess" y "ReportService": el envío al SII al guardar, el XML por e-mail, las respuestas de otros
// contribuyentes, la verificación de DTE recibidos y sus logos; con el sustituto del SII y el puente (como EnviosSII4Test) y un servidor
// SMTP local (GreenMail, como Intercambio4Test); H2 en una carpeta temporal, puertos libres.
class Electronico4Test {

	static final String RUT = "22.222.222-2";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static Usuario admin;
	static GreenMail correo;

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
		int smtp = puertoLibre();
		correo = new GreenMail(new ServerSetup(smtp, "localhost", "smtp"));
		correo.start();
		correo.setUser("dte@empresa.cl", "dte@empresa.cl", "clave1");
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
		sql("INSERT INTO RangoFolios(Tipo, Desde, Hasta, Caf) VALUES(33, 1, 50, '<AUTORIZACION><CAF version=\"1.0\"><DA><RE>22222222-2</RE>"
				+ "<TD>33</TD><RNG><D>1</D><H>50</H></RNG></DA></CAF><RSASK>" + pem + "</RSASK></AUTORIZACION>')",
				"MERGE INTO Cliente(Id, Nombre, Rut, Email) VALUES(1, 'Juan Pérez', '33.333.333-3', 'juan@cliente.cl')",
				"INSERT INTO CuentaEmail(Id, Email, Password, Host, ProtTransporte, Puerto) VALUES(1, 'dte@empresa.cl', 'clave1', 'localhost', 'smtp', " + smtp + ")",
				"UPDATE Empresa SET IdEmailFE=1");
	}

	@AfterAll
	static void apagar() { correo.stop(); }

	static void sql(String... sentencias) throws Exception {
		for (String s : sentencias) SCon.ejecutarAparte(admin, s);
	}

	// Los adjuntos del correo que recibió el servidor SMTP para ese destinatario.
	static String recibidoPor(String email) throws Exception {
		for (jakarta.mail.internet.MimeMessage m : correo.getReceivedMessages())
			if (java.util.Arrays.toString(m.getAllRecipients()).contains(email)) {
				jakarta.mail.Multipart mp = (jakarta.mail.Multipart) m.getContent();
				StringBuilder s = new StringBuilder();
				for (int i = 1; i < mp.getCount(); i++) s.append(new String(mp.getBodyPart(i).getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
				return s.toString();
			}
		return "";
	}

	static Invoice documento(int tipo) {
		Invoice f = new Invoice();
		f.documentType = tipo;
		f.clientId = 1;
		DocumentLine l = new DocumentLine();
		l.description = "Servicio";
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal("10000");
		f.lines.add(l);
		return f;
	}

	// Guardar una factura electrónica la envía al SII (la ventana sigue el envío por envioId) y queda aceptada; una nota de crédito
	// electrónica sin CAF se guarda igual y su envío queda rechazado con la razón.
	@Test
	void guardarIniciaElEnvio() throws Exception {
		SaveResult r = da.saveInvoice(admin, documento(DocumentTypes.ELECTRONIC_INVOICE));
		assertTrue(r.envioId > 0);
		assertEquals(r.envioId, r.sendId);
		assertEquals(EstadoEnvio.ACEPTADO, da.getEstadoEnvio(admin, r.envioId));
		SaveResult nc = da.saveInvoice(admin, documento(DocumentTypes.ELECTRONIC_CREDIT_NOTE));
		assertEquals(EstadoEnvio.RECHAZADO, da.getEstadoEnvio(admin, nc.envioId));
		assertTrue(SCon.getAparte(admin, "SELECT Glosa FROM EnvioSII WHERE Id=" + nc.envioId).get(0, 0).toString().contains("CAF"));
		assertNotNull(da.findDocument(admin, nc.number, DocumentTypes.ELECTRONIC_CREDIT_NOTE));
	}

	// La solicitud de nota de crédito trae quién la registró, su estado, la nota asignada y el formato con columna de código.
	@Test
	void registroDeSolicitud() throws Exception {
		sql("INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Usuario, EstadoSolicitud, NumeroNC, TipoNC) VALUES(1011, 5, 20261210, 1, 'ANA', 1, 40, 61)",
				"MERGE INTO Opcion(Nombre, Valor) KEY(Nombre) VALUES('campoCodigoRapidoNCDV', 1)");
		DocumentoRegistro reg = da.getRegistro(admin, 5, DocumentTypes.CREDIT_NOTE_REQUEST);
		assertEquals("ANA", reg.solicitud.usuario);
		assertEquals(1, reg.solicitud.estado);
		assertEquals(40, reg.solicitud.notaCreditoNumero);
		assertEquals(61, reg.solicitud.notaCreditoTipo);
		assertEquals(1, reg.formato);
		assertNull(da.getRegistro(admin, 6, DocumentTypes.CREDIT_NOTE_REQUEST));
	}

	static int recibido(long folio) throws Exception {
		sql("INSERT INTO DteRecibido(IdEnvio, Tipo, Folio, RutEmisor, RazonSocial, Fecha, Total, FechaCarga) VALUES(1, 33, " + folio
				+ ", '76543210-3', 'Acme', 20261210, 11900, 20261211)");
		return ((Number) SCon.getAparte(admin, "SELECT Id FROM DteRecibido WHERE Folio=" + folio).get(0, 0)).intValue();
	}

	// Cada DTE recibido se imprime con el logo de los DTE de proveedores.
	@Test
	void logosDeDtesRecibidos() throws Exception {
		int id = recibido(800);
		Path logos = Files.createDirectories(carpeta.resolve("emp_" + RUT).resolve("logos"));
		Files.write(logos.resolve("logo_dtes_provs.png"), new byte[] {1});
		String ruta = "datos/emp_" + RUT + "/logos/logo_dtes_provs.png";
		assertEquals(new Vector<Object>(java.util.List.of(ruta)), da.loadDocumentData(admin, new Vector<Object>(java.util.List.of(id))));
		assertEquals(ruta, da.getLogoPathById(admin, id));
	}

	// El XML del documento va por e-mail al del receptor cuando no se indica otro.
	@Test
	void xmlPorEmail() throws Exception {
		sql("INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(33, 40, 20261203, 1, 1000, 190, 1190, 1190)");
		da.sendXmlMail(admin, new CreditNote(0, 40L, 33), null);
		String xml = recibidoPor("juan@cliente.cl");
		assertTrue(xml.contains("<Folio>40</Folio>") && xml.contains("<TED"), xml);
	}

	// Los envíos a otros contribuyentes llevan la aceptación comercial del receptor: rechazado por su RespuestaDTE; no está entre los pendientes.
	@Test
	void enviosAOtrosContribuyentes() throws Exception {
		sql("INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Total) VALUES(33, 45, 20261205, 1, 5000)",
				"INSERT INTO EnvioSII(Id, IdDocumento, Fecha, Estado) VALUES(90, (SELECT Id FROM Documento WHERE Tipo=33 AND Numero=45), 20261205, 7)",
				"INSERT INTO RespuestaDte(Recibida, Tipo, Folio, Rut, Clase, Estado, Glosa, Fecha) VALUES(1, 33, 45, '33333333-3', 2, 2, 'No corresponde', 20261206)");
		Informe l = rs.listSentDocuments(admin, 0, null, null, -1, -1, -1, 45, null, false, false, false, false, false, false, true, false, false);
		assertEquals(1, l.size());
		assertEquals(45, l.getInt(0, 5));
		assertEquals("rechazado", l.get(0, l.getNCol("Aceptación")));
		assertEquals("pendiente", l.get(0, l.getNCol("Recibo")));
		assertEquals(33, l.getExtraInt(0, "tipoDoc").intValue());
		assertEquals(0, rs.listSentDocuments(admin, 0, null, null, -1, -1, -1, 45, null, false, false, false, false, false, false, false, true, false).size());
	}

	// La verificación de un DTE recibido pregunta al SII (que no lo tiene: FAU) y deja su estado; su avance llega a completo.
	@Test
	void verificacionDeDtesRecibidos() throws Exception {
		int id = recibido(900);
		long v = da.startVerification(admin, new Vector<Object>(java.util.List.of(id)));
		VerificationProgress p = da.getVerificationProgress(admin, v);
		for (int i = 0; i < 100 && !p.complete; i++) {
			Thread.sleep(100);
			p = da.getVerificationProgress(admin, v);
		}
		assertEquals(1, p.processed);
		assertEquals("FAU", SCon.getAparte(admin, "SELECT EstadoSII FROM DteRecibido WHERE Id=" + id).get(0, 0));
	}

	// El acuse de recibo de una factura de compra va como EnvioRecibos al e-mail de intercambio de su proveedor.
	@Test
	void acuseDeRecibo() throws Exception {
		sql("INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1, 'Acme', '76.543.210-3')", "INSERT INTO FacturadorElectronico(Rut, Email) VALUES(76543210, 'dte@acme.cl')",
				"INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Total) VALUES(1, 33, 700, 20261211, 1, 11900)");
		CreditNote c = new CreditNote(700L, 33);
		c.id = -1;
		da.sendReceipts(admin, new Vector<Object>(java.util.List.of(c)));
		String xml = recibidoPor("dte@acme.cl");
		assertTrue(xml.contains("<EnvioRecibos") && xml.contains("<Folio>700</Folio>"), xml);
	}
}
