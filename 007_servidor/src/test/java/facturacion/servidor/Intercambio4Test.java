package facturacion.servidor;

import static facturacion.servidor.Prueba.puertoLibre;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.CreditNote;
import facturacion.ent.Envio;
import facturacion.ent.Invoice;
import facturacion.ent.RegistrationResult;
import facturacion.ent.RespuestaDte;
import reutil.Archivo;
import reutil.CException;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Intercambio de DTE por e-mail (DTE recibidos, acuses, rechazo comercial, respuestas) por "DataAccess", "ReportService" y "CatalogService",
// contra el servidor en puertos libres con H2 temporal y un servidor SMTP y POP3 local (GreenMail) con la casilla de intercambio.
class Intercambio4Test {

	static final String RUT = "55.555.555-5", CASILLA = "dte@empresa.cl";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static CatalogServiceI cs;
	static Usuario admin;
	static GreenMail correo;

	@BeforeAll
	static void prender() throws Exception {
		int smtp = puertoLibre(), pop3 = puertoLibre();
		correo = new GreenMail(new ServerSetup[] {new ServerSetup(smtp, "localhost", "smtp"), new ServerSetup(pop3, "localhost", "pop3")});
		correo.start();
		correo.setUser(CASILLA, CASILLA, "clave1");
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; rs = p.rs; cs = p.cs; admin = p.admin;
		sql("INSERT INTO CuentaEmail(Id, Email, Password, Host, ProtTransporte, Puerto, HostPop3, PuertoPop3) VALUES(1, '" + CASILLA
				+ "', 'clave1', 'localhost', 'smtp', " + smtp + ", 'localhost', " + pop3 + ")",
				"UPDATE Empresa SET IdEmailFE=1",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1, 'Acme', '76.543.210-3')", "INSERT INTO FacturadorElectronico(Rut, Email) VALUES(76543210, 'dte@acme.cl')",
				"MERGE INTO Cliente(Id, Nombre, Rut) VALUES(1, 'Juan Pérez', '33.333.333-3')",
				"INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Total) VALUES(33, 15, 20261203, 1, 119000)");
	}

	static void sql(String... sentencias) throws Exception {
		for (String s : sentencias) SCon.ejecutarAparte(admin, s);
	}

	@AfterAll
	static void apagar() { correo.stop(); }

	// Un correo a la casilla de intercambio con un XML adjunto.
	static void llega(String archivo, String xml) {
		GreenMailUtil.sendAttachmentEmail(CASILLA, "dte@acme.cl", "Envío " + archivo, "Adjunto.", xml.getBytes(xml.contains("UTF-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1), "application/xml",
				archivo, "XML", correo.getSmtp().getServerSetup());
	}

	static String dte(long folio, long total) {
		return "<DTE version=\"1.0\"><Documento ID=\"F" + folio + "\"><Encabezado><IdDoc><TipoDTE>33</TipoDTE><Folio>" + folio + "</Folio><FchEmis>2026-12-10"
				+ "</FchEmis></IdDoc><Emisor><RUTEmisor>76543210-3</RUTEmisor><RznSoc>Acme Ltda.</RznSoc></Emisor><Receptor><RUTRecep>55555555-5</RUTRecep></Receptor>"
				+ "<Totales><MntNeto>" + (total * 100 / 119) + "</MntNeto><IVA>" + (total - total * 100 / 119) + "</IVA><MntTotal>" + total + "</MntTotal></Totales>"
				+ "</Encabezado><Detalle><NroLinDet>1</NroLinDet><CdgItem><TpoCodigo>INT1</TpoCodigo><VlrCodigo>T-1</VlrCodigo></CdgItem><NmbItem>Tornillo</NmbItem>"
				+ "<QtyItem>2.5</QtyItem><PrcItem>4000</PrcItem><MontoItem>10000</MontoItem></Detalle></Documento></DTE>";
	}

	static String envio(String dtes) {
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><EnvioDTE version=\"1.0\"><SetDTE ID=\"S1\">" + dtes + "</SetDTE></EnvioDTE>";
	}

	// El asunto y los adjuntos (nombre y contenido) del correo que recibió el servidor SMTP para ese destinatario.
	static String recibidoPor(String email) throws Exception {
		for (jakarta.mail.internet.MimeMessage m : correo.getReceivedMessages())
			if (java.util.Arrays.toString(m.getAllRecipients()).contains(email)) {
				jakarta.mail.Multipart mp = (jakarta.mail.Multipart) m.getContent();
				StringBuilder s = new StringBuilder(m.getSubject());
				for (int i = 1; i < mp.getCount(); i++)
					s.append(mp.getBodyPart(i).getFileName()).append(new String(mp.getBodyPart(i).getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
				return s.toString();
			}
		return "";
	}

	static Informe recibidos(boolean sinRegistrar) throws Exception {
		return rs.listReceivedDtes(admin, 0, -1, null, null, -1, null, -1, sinRegistrar, true, false, false, false, false, false, false, false, false);
	}

	// El EnvioDTE que llega por e-mail se lista en la casilla y, releída (dos veces), queda una vez entre los DTE recibidos sin registrar,
	// con sus líneas del XML.
	@Test
	void dteRecibidoPorEmail() throws Exception {
		llega("EnvioDTE_501.xml", envio(dte(501, 119000)));
		assertTrue(da.readReceipts(admin, 1, 20, Periodo.hoy()).getSDatosCol(1).contains("Envío EnvioDTE_501.xml"));
		da.requestReread(admin, 1, Periodo.hoy());
		da.requestReread(admin, 1, Periodo.hoy());
		Informe inf = rs.listReceivedDtes(admin, 0, 1, null, null, -1, null, 501, true, true, false, false, false, false, false, false, false, false);
		assertEquals(1, inf.size());
		assertEquals("Acme Ltda.", inf.get(0, inf.getNCol("Emisor")));
		Invoice d = da.loadReceivedDte(admin, inf.getExtraInt(0, "idCasiDTE"));
		assertEquals(119000, d.totals.total.longValue());
		assertEquals(0, new BigDecimal("2.5").compareTo(((facturacion.ent.DocumentLine) d.lines.get(0)).quantity));
	}

	// Registrar un DTE recibido lo ingresa como documento de compra (1) y luego lo enlaza (2); uno ya ingresado a mano con otro total no se
	// enlaza (5).
	@Test
	void registroDeDteRecibido() throws Exception {
		llega("EnvioDTE_601.xml", envio(dte(601, 238000) + dte(602, 59500)));
		sql("INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Total) VALUES(1, 33, 602, 20261210, 1, 50000)");
		da.requestReread(admin, 1, Periodo.hoy());
		Informe inf = recibidos(true);
		int id601 = -1, id602 = -1;
		for (int i = 0; i < inf.size(); i++) {
			if (inf.getLong(i, inf.getNCol("Número")) == 601) id601 = inf.getExtraInt(i, "idCasiDTE");
			if (inf.getLong(i, inf.getNCol("Número")) == 602) id602 = inf.getExtraInt(i, "idCasiDTE");
		}
		assertEquals(1, da.registerReceivedDte(admin, id601).status);
		RegistrationResult r = da.registerReceivedDte(admin, id601);
		assertEquals(2, r.status);
		assertEquals(1000000, r.period);
		assertEquals(238000, da.getInvoice(admin, 601, 33, 1).totals.total.longValue());
		assertEquals(5, da.registerReceivedDte(admin, id602).status);
		Informe despues = recibidos(true);
		for (int i = 0; i < despues.size(); i++) assertNotEquals(601L, despues.getLong(i, 3));
	}

	// El rechazo comercial va como RespuestaDTE al e-mail indicado y el acuse de recibo como EnvioRecibos al de intercambio del proveedor,
	// firmado con el RUT del certificado, la fecha de recibo elegida y el recinto sin la coma final de una bodega sin dirección; sin e-mail de intercambio del proveedor, el acuse se niega.
	@Test
	void rechazoYAcuseDeRecibo() throws Exception {
		sql("INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Total) VALUES(1, 33, 700, 20261211, 1, 11900)",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2, 'Sin Lista', '12.345.678-5')",
				"INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Total) VALUES(1, 33, 701, 20261211, 2, 11900)");
		Envio e = new Envio();
		e.emailDestinatario = "rechazos@acme.cl";
		e.nombreContacto = "Ana";
		RespuestaDte r = new RespuestaDte();
		r.tipoRespuesta = 2;
		r.glosa = "DTE Rechazado. según Ley 19.983, precio incorrecto";
		e.respuestas.add(r);
		da.enviarRechazo(admin, 0, da.getFactura(admin, da.findDocumentId(admin, 700L, 1, 33)), e);
		facturacion.ent.Receipt recibo = new facturacion.ent.Receipt();
		facturacion.ent.ReceiptLine l = new facturacion.ent.ReceiptLine();
		l.number = 700;
		l.invoiceType = 33;
		l.invoiceDate = new reutil.Fecha(20261211);
		l.place = "Bodega central, "; // como la arma la ventana para una bodega sin dirección
		l.receiptDate = new reutil.Fecha(20261215); // la Fecha Recibo elegida en la ventana
		recibo.lines.add(l);
		sql("UPDATE Empresa SET RutRepLegal='12.345.678-5'"); // el RUT Certificado de Datos de la Empresa, el que firma
		da.sendReceiptAcknowledgement(admin, recibo, 0, da.getFactura(admin, da.findDocumentId(admin, 700L, 1, 33)));
		String rechazo = recibidoPor("rechazos@acme.cl");
		assertTrue(rechazo.contains("<EstadoDTE>2</EstadoDTE>") && rechazo.contains("precio incorrecto"), rechazo);
		String acuse = recibidoPor("dte@acme.cl");
		assertTrue(acuse.contains("<Recinto>Bodega central</Recinto><RutFirma>12345678-5</RutFirma>"));
		assertTrue(acuse.contains("<TmstFirmaRecibo>2026-12-15T"), acuse);
		assertThrows(CException.class, () -> da.sendReceiptAcknowledgement(admin, recibo, 0, da.getInvoice(admin, 701, 33, 2)));
	}

	// La RespuestaDTE (en UTF-8) de un cliente a una factura enviada, leída de la casilla, se lista con el documento y da su contacto; "sólo rechazos".
	@Test
	void respuestasDeOtrosContribuyentes() throws Exception {
		llega("Respuesta_15.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RespuestaDTE version=\"1.0\"><Resultado ID=\"R1\"><Caratula version=\"1.0\"><RutResponde>33333333-3</RutResponde>"
				+ "<RutRecibe>55555555-5</RutRecibe><NmbContacto>Juan</NmbContacto><FonoContacto>22334455</FonoContacto><MailContacto></MailContacto></Caratula>"
				+ "<ResultadoDTE><TipoDTE>33</TipoDTE><Folio>15</Folio><EstadoDTE>2</EstadoDTE><EstadoDTEGlosa>No corresponde el ítem</EstadoDTEGlosa></ResultadoDTE>"
				+ "</Resultado></RespuestaDTE>");
		da.requestReread(admin, 1, Periodo.hoy());
		Informe inf = rs.queryResponses(admin, 0, null, -1, 1, -1, -1, null, true, false);
		assertEquals(1, inf.size());
		assertEquals("Juan Pérez", inf.get(0, 5));
		assertEquals("No corresponde el ítem", inf.get(0, 8));
		assertEquals("22334455", da.getContactInfo(admin, inf.getExtraInt(0, "id"), "" + inf.get(0, 6)).get(1));
		assertEquals(0, rs.queryResponses(admin, 0, null, -1, 1, -1, -1, new CreditNote(1, 15L, 33), false, true).size());
	}

	// Las solicitudes de registro de factura (SRF) del cliente elegido, con su tipo y cliente en las columnas extra.
	@Test
	void solicitudesDeRegistro() throws Exception {
		sql("INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Ana Soto', '22.222.222-2')",
				"INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(2068, 1, 20261205, 1, 1000, 190, 1190)",
				"INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(2068, 2, 20261206, 2, 2000, 380, 2380)");
		Informe inf = rs.listSolicitudesRegistro(admin, 0, 2, null, -1, -1, null);
		assertEquals(1, inf.size());
		assertEquals(2L, inf.getLong(0, 2));
		assertEquals(2, inf.getExtraInt(0, "idCliente"));
		assertEquals(2068, inf.getExtraInt(0, "tipo"));
	}

	// La orden de compra va adjunta a cada destinatario con su título; los giros son los cargos de la cuenta elegida.
	@Test
	void ordenPorEmailYGiros() throws Exception {
		CreditNote orden = new CreditNote(0, 44L, 801);
		cs.enviarOrdenPorEmail(admin, orden, new Archivo("OC_44.pdf", new byte[] {37, 80, 68, 70}), "compras@acme.cl, ventas@acme.cl", "", "urgente", "Favor despachar.");
		assertTrue(recibidoPor("ventas@acme.cl").startsWith("Orden de Compra N° 44 - urgenteOC_44.pdf"));
		sql("INSERT INTO CargoCuenta(Id, Fecha, IdCuenta, Monto) VALUES(1, 20261201, 5, 1000)",
				"INSERT INTO CargoCuenta(Id, Fecha, IdCuenta, Monto) VALUES(2, 20261202, 5, 2500)", "INSERT INTO CargoCuenta(Id, Fecha, IdCuenta, Monto) VALUES(3, 20261202, 6, 9)");
		Informe giros = rs.listRemittances(admin, 0, 5, null);
		assertEquals(2, giros.size());
		assertEquals(3500L, ((Number) giros.getInfTotales().get(1, 1)).longValue());
	}
}
