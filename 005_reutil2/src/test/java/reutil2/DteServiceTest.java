/*
 * Starts ServidorSII on a free port, points DteService's two server URLs at it, binds the bridge
 * with RmiRegistrar in a fresh RMI registry and calls it over RMI as a client would. Each state
 * test gets a seed, signs it into a token, uploads a document or cession file directly over HTTP,
 * then asks the bridge for the file's state. Replies are read with the tag helper entre. The last
 * two tests also start the bridge through Servidor.main, which reads config_com.txt and shows a
 * window, so they need a display. ventana starts it only once for both tests.
 */
package reutil2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import reutil.Fecha;
import reutil.SIIComI;
import sii.ServidorSII;

/**
 * The bridge's remote calls through DteService as RmiRegistrar binds it, against the stand-in
 * sii.ServidorSII on free ports; and the bridge's start from Servidor.main (needs a display).
 */
class DteServiceTest {
	/**
	 * Started once in iniciar; getPuerto() then gives the port it listens on, from which base is
	 * built.
	 */
	static ServidorSII sii;
	static SIIComI puente;
	static String base;

	@BeforeAll
	static void iniciar() throws Exception {
		sii = new ServidorSII();
		sii.iniciar(0);
		base = "http://localhost:" + sii.getPuerto();
		// Both static URLs are set before the bridge is bound, so its calls reach the local
		// server.
		DteService.servidorSemilla = base;
		DteService.servidorCasi = base;
		int rmi = libre();
		LocateRegistry.createRegistry(rmi);
		// The bridge is bound as SIICom followed by the RMI port, the same name the lookup below
		// builds.
		RmiRegistrar.bind(null, "localhost:" + rmi, rmi, 0);
		puente = (SIIComI) Naming.lookup("rmi://localhost:" + rmi + "/SIICom" + rmi);
	}

	static int libre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Returns the text between the first <tag> and </tag>. For example, entre("<A>x</A>", "A")
	 * starts at 0+1+2=3 and ends at 4, giving "x". If the tag is missing, indexOf gives -1 and
	 * substring throws.
	 */
	static String entre(String s, String tag) {
		return s.substring(s.indexOf("<" + tag + ">") + tag.length() + 2, s.indexOf("</" + tag + ">"));
	}

	/** Signs the seed the way the tax service asks (enveloped XML signature) and gets a token through the bridge. */
	static String token() throws Exception {
		String semilla = entre(puente.getSeed(), "SEMILLA");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
		dbf.setNamespaceAware(true);
		// The seed is wrapped in getToken/item/Semilla. Namespace awareness is needed by the DOM
		// signature API.
		Document d = dbf.newDocumentBuilder().parse(new InputSource(new StringReader("<getToken><item><Semilla>" + semilla + "</Semilla></item></getToken>")));
		// A new RSA key pair is made on each call; its public key travels inside KeyInfo as a
		// KeyValue.
		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		// The empty URI covers the whole document, and the enveloped transform keeps the Signature
		// element itself out of the SHA-256 digest.
		Reference ref = f.newReference("", f.newDigestMethod(DigestMethod.SHA256, null),
				List.of(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				f.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), List.of(ref));
		KeyInfoFactory kif = f.getKeyInfoFactory();
		// With the root as parent, the Signature is added as the root's last child.
		f.newXMLSignature(si, kif.newKeyInfo(List.of(kif.newKeyValue(kp.getPublic())))).sign(new DOMSignContext(kp.getPrivate(), d.getDocumentElement()));
		StringWriter w = new StringWriter();
		TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(d), new StreamResult(w));
		String r = puente.getToken(w.toString());
		// The reply must carry ESTADO 00; on failure, the whole reply is shown as the message.
		assertEquals("00", entre(r, "ESTADO"), r);
		return entre(r, "TOKEN");
	}

	/** Uploads a file to the stand-in as the company would, and gives its TrackId. */
	static String subir(String xml, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/cgi_dte/UPL/DTEUpload").openConnection();
		c.setDoOutput(true);
		// Writing to the output stream makes this a POST with the token in the TOKEN cookie. The
		// TRACKID in the answer identifies the upload for later state queries.
		c.setRequestProperty("Cookie", "TOKEN=" + token);
		c.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
		return entre(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "TRACKID");
	}

	/**
	 * %d takes the folio, so each test uploads its own (15, 16, 17). The 119000 total is the
	 * amount the state queries compare against.
	 */
	static final String DOC = "<Documento><Encabezado><IdDoc><TipoDTE>33</TipoDTE><Folio>%d</Folio><FchEmis>2026-12-03</FchEmis></IdDoc>"
			+ "<Emisor><RUTEmisor>11111111-1</RUTEmisor></Emisor><Receptor><RUTRecep>33333333-3</RUTRecep></Receptor>"
			+ "<Totales><MntTotal>119000</MntTotal></Totales></Encabezado></Documento>";

	@Test
	void getSeed() throws Exception {
		String r = puente.getSeed();
		assertEquals("00", entre(r, "ESTADO"));
		// The seed must be exactly twelve digits.
		assertTrue(entre(r, "SEMILLA").matches("\\d{12}"), r);
	}

	@Test
	void getToken() throws Exception {
		assertEquals(13, token().length());
	}

	@Test
	void getEstadoDte() throws Exception {
		String t = token();
		subir("<EnvioDTE><SetDTE><DTE>" + String.format(DOC, 15) + "</DTE></SetDTE></EnvioDTE>", t);
		// Matching the uploaded document's data with total 119000 gives DOK; the next call changes
		// only the amount, to 100, and gets DNK.
		String ok = puente.getEstadoDte("22.222.222-2", "11.111.111-1", "33.333.333-3", 33, 15, new Fecha(3, 12, 2026), 119000, t);
		assertEquals("DOK", entre(ok, "ESTADO"), ok);
		String otro = puente.getEstadoDte("22.222.222-2", "11.111.111-1", "33.333.333-3", 33, 15, new Fecha(3, 12, 2026), 100, t);
		assertEquals("DNK", entre(otro, "ESTADO"), otro);
	}

	@Test
	void getEstadoDteAdv() throws Exception {
		String t = token();
		String track = subir("<EnvioDTE><SetDTE><DTE>" + String.format(DOC, 16) + "</DTE></SetDTE></EnvioDTE>", t);
		String r = puente.getEstadoDteAdv("22.222.222-2", "11.111.111-1", "33.333.333-3", 33, 16, new Fecha(3, 12, 2026), 119000, t, "");
		assertEquals("DOK", entre(r, "ESTADO"), r);
		// The advanced query also returns the TrackId of the upload that carried folio 16.
		assertEquals(track, entre(r, "TRACKID"));
	}

	/**
	 * A cession file holding the folio 17 document and one cession of the full 119000 to a new
	 * holder.
	 */
	static final String AEC = "<AEC><DocumentoAEC><Cesiones><DTECedido><DTE>" + String.format(DOC, 17) + "</DTE></DTECedido>"
			+ "<Cesion><DocumentoCesion><SeqCesion>1</SeqCesion><IdDTE><TipoDTE>33</TipoDTE><RUTEmisor>11111111-1</RUTEmisor>"
			+ "<Folio>17</Folio></IdDTE><Cedente><RUT>11111111-1</RUT></Cedente><Cesionario><RUT>44444444-4</RUT></Cesionario>"
			+ "<MontoCesion>119000</MontoCesion></DocumentoCesion></Cesion></Cesiones></DocumentoAEC></AEC>";

	@Test
	void getEstadoEnvio() throws Exception {
		String t = token();
		String track = subir(AEC, t);
		String r = puente.getEstadoEnvio("11.111.111-1", track, t);
		assertEquals("EOK", entre(r, "ESTADO"), r);
		// EOK for the upload as a whole, plus a count of one cession.
		assertEquals("1", entre(r, "CESIONES"));
	}

	@Test
	void getEstadoCesion() throws Exception {
		String t = token();
		subir(AEC, t);
		// The arguments here are issuer RUT, then folio 17, then type 33, matching the uploaded
		// cession.
		String r = puente.getEstadoCesion("11.111.111-1", 17, 33, t);
		assertEquals("DOC", entre(r, "ESTADO"), r);
		// CESIONARIO gives the holder's RUT without dots or the part after the hyphen.
		assertEquals("44444444", entre(r, "CESIONARIO"));
	}

	/**
	 * Zero until the first ventana call; after that it holds the bridge's RMI port.
	 */
	static int rmiVentana;

	/** Starts the bridge as a user does (Servidor.main in the working folder) once, and gives its remote object. */
	static synchronized SIIComI ventana() throws Exception {
		// Together with synchronized, this check runs Servidor.main only once, even though both
		// tests call ventana.
		if (rmiVentana == 0) {
			rmiVentana = libre();
			// config_com.txt in the working folder gets fresh RMI and data ports and points both
			// servers at ServidorSII.
			Files.writeString(new File("config_com.txt").toPath(), "<puertoRMI>" + rmiVentana + "</puertoRMI>\n<puertoRMI2>0</puertoRMI2>\n<puertoDatos>"
					+ libre() + "</puertoDatos>\n<servidorSemilla>" + base + "</servidorSemilla>\n<servidorCasi>" + base + "</servidorCasi>\n");
			// The policy file is looked up in the basedir property when set, otherwise in the
			// working folder.
			System.setProperty("java.security.policy", new File(System.getProperty("basedir", "."), "servidor.policy").getPath());
			Servidor.main(new String[0]);
		}
		// Up to 100 lookups 200 ms apart, about 20 seconds; returns null if the bridge never
		// binds.
		for (int i = 0; i < 100; i++) {
			try {
				return (SIIComI) Naming.lookup("rmi://localhost:" + rmiVentana + "/SIICom" + rmiVentana);
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		return null;
	}

	/** Servidor.main reads config_com.txt from the working folder, starts the registry and binds SIICom<port>. */
	@Test
	void inicio() throws Exception {
		SIIComI s = ventana();
		assertNotNull(s);
		assertEquals("00", entre(s.getSeed(), "ESTADO"));
	}

	/** Opciones -> Configuración de conexiones asks each setting and writes config_com.txt. */
	@Test
	void configuracionDeConexiones() throws Exception {
		assertNotNull(ventana());
		JFrame f = (JFrame) Arrays.stream(Frame.getFrames()).filter(x -> x instanceof Servidor).findFirst().get();
		// The first component of the first menu is the connection settings item.
		JMenuItem item = (JMenuItem) f.getJMenuBar().getMenu(0).getMenuComponent(0);
		SwingUtilities.invokeLater(item::doClick);
		// Five input dialogs open one after another; each is found by polling for a showing
		// JDialog.
		for (int n = 0; n < 5; n++) {
			JDialog d = null;
			for (int i = 0; d == null && i < 100; i++) {
				Thread.sleep(100);
				d = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
			}
			assertNotNull(d);
			JOptionPane p = (JOptionPane) d.getContentPane().getComponent(0);
			// Only the input value is set. Closing the dialog hands that value back, so
			// puertoDatos becomes 4321 and the other settings keep their initial values.
			if (p.getMessage().equals("puertoDatos")) p.setInputValue("4321");
			else p.setInputValue(p.getInitialSelectionValue());
			final JDialog cerrar = d;
			SwingUtilities.invokeAndWait(() -> cerrar.dispose());
		}
		// Gives the bridge time to write config_com.txt after the last dialog closes.
		Thread.sleep(300);
		assertTrue(Files.readString(new File("config_com.txt").toPath()).contains("<puertoDatos>4321</puertoDatos>"), "config_com.txt");
	}
}
