package facturacion.servidor;

import static facturacion.servidor.Prueba.puertoLibre;
import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentStatus;
import reutil.CException;
import reutil.SCon;
import reutil.SIIComI;
import reutil.Usuario;
import reutil2.DteService;
import reutil2.RmiRegistrar;
import sii.ServidorSII;

// El estado en el SII de un documento electrónico por "DataAccess": el servidor firma la semilla con el certificado de la empresa y
// consulta por el puente 005_reutil2, que habla con el sustituto del SII (stubs); todo en puertos libres, H2 en una carpeta temporal.
class ElectronicosTest {

	static final String RUT = "11.111.111-1";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static Usuario admin;
	static ServidorSII sii;

	@BeforeAll
	static void prender() throws Exception {
		sii = new ServidorSII();
		sii.iniciar(0);
		for (String campo : new String[] {"servidorSemilla", "servidorCasi"}) { // lo que el puente lee de su config_com.txt
			java.lang.reflect.Field f = DteService.class.getDeclaredField(campo);
			f.setAccessible(true);
			f.set(null, "http://localhost:" + sii.getPuerto());
		}
		int puente = puertoLibre();
		LocateRegistry.createRegistry(puente);
		RmiRegistrar.bind(null, "localhost:" + puente, puente, 0);
		Prueba p = new Prueba(carpeta, RUT, "puertoSIICom", "" + puente, "claveCertificado", "clave1");
		da = p.da; admin = p.admin;
		SCon.ejecutarAparte(admin, "MERGE INTO Cliente(Id, Nombre, Rut) VALUES(1, 'Juan Pérez', '33.333.333-3')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total) VALUES(1, 33, 15, 20261203, 1, 119000)");
	}

	// Sin certificado la consulta se niega con un mensaje claro; con él, la factura que el SII aún no recibió está pendiente, y la
	// recibida con sus datos, lista.
	@Test
	void estadoEnElSii() throws Exception {
		CreditNote clave = new CreditNote(1, 15L, 33);
		CException e = assertThrows(CException.class, () -> da.getDocumentStatus(admin, clave));
		assertTrue(e.getMessage().contains("certificado"), e.getMessage());
		String p12 = carpeta.resolve("emp_" + RUT).resolve("certificado.p12").toString();
		Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "empresa", "-keyalg", "RSA",
				"-dname", "CN=Empresa", "-storetype", "PKCS12", "-keystore", p12, "-storepass", "clave1", "-keypass", "clave1").inheritIO().start();
		assertEquals(0, k.waitFor());
		assertEquals(DocumentStatus.PENDING, da.getDocumentStatus(admin, clave));
		String puente = Servidor.config.getProperty("puertoSIICom");
		String token = DataAccess_.tokenSII(admin, (SIIComI) Naming.lookup("rmi://localhost:" + puente + "/SIICom" + puente));
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + sii.getPuerto() + "/cgi_dte/UPL/DTEUpload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "TOKEN=" + token);
		c.getOutputStream().write(("<EnvioDTE><SetDTE><DTE><Documento><Encabezado><IdDoc><TipoDTE>33</TipoDTE><Folio>15</Folio>"
				+ "<FchEmis>2026-12-03</FchEmis></IdDoc><Emisor><RUTEmisor>11111111-1</RUTEmisor></Emisor><Receptor><RUTRecep>33333333-3"
				+ "</RUTRecep></Receptor><Totales><MntTotal>119000</MntTotal></Totales></Encabezado></Documento></DTE></SetDTE></EnvioDTE>")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		assertEquals(DocumentStatus.DONE, da.getDocumentStatus(admin, clave));
	}

	// El timbre electrónico de la factura lleva su folio, receptor y monto con el CAF de su rango, firmado con la llave del CAF.
	@Test
	void timbreConLaLlaveDelCaf() throws Exception {
		java.security.KeyPair llaves = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair();
		java.io.StringWriter pem = new java.io.StringWriter();
		org.bouncycastle.openssl.PEMWriter w = new org.bouncycastle.openssl.PEMWriter(pem);
		w.writeObject(llaves.getPrivate());
		w.close();
		String caf = "<AUTORIZACION><CAF version=\"1.0\"><DA><RE>11111111-1</RE><TD>33</TD><RNG><D>1</D><H>50</H></RNG></DA></CAF><RSASK>" + pem
				+ "</RSASK></AUTORIZACION>";
		SCon.ejecutarAparte(admin, "INSERT INTO RangoFolios(Tipo, Desde, Hasta, Caf) VALUES(33, 1, 50, '" + caf + "')");
		String ted = da.getBarraVenta(admin, 1, 3);
		String dd = ted.substring(ted.indexOf("<DD>"), ted.indexOf("</DD>") + 5);
		assertTrue(dd.startsWith("<DD><RE>11111111-1</RE><TD>33</TD><F>15</F><FE>2026-12-03</FE><RR>33333333-3</RR><RSR>Juan Pérez</RSR><MNT>119000</MNT>"), dd);
		assertTrue(dd.contains("<CAF version=\"1.0\">"), dd);
		java.security.Signature firma = java.security.Signature.getInstance("SHA1withRSA");
		firma.initVerify(llaves.getPublic());
		firma.update(dd.getBytes("ISO-8859-1"));
		assertTrue(firma.verify(java.util.Base64.getDecoder().decode(ted.substring(ted.indexOf("SHA1withRSA\">") + 13, ted.indexOf("</FRMT>")))));
	}
}
