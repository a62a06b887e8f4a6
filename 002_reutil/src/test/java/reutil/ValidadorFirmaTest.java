/*
 * Checks ValidadorFirma.validateSignature against a signature made here. keytool makes a fresh
 * PKCS12 keystore, and DatosParaFirmar supplies its certificate and private key. The JDK XML
 * signature API then signs a small Cesion document in place. The saved file must validate, and the
 * same file with its amount changed must not.
 */
package reutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class ValidadorFirmaTest {

	// Una cesión firmada con el certificado de la empresa (su llave pública y su X509 en KeyInfo, como firma el servidor) se valida; cambiado
	// su monto, no (lanzaba NullPointerException: no había de qué certificado tomar la llave).
	@Test
	void firmaDeLaCesionSeValidaContraSuCertificado(@TempDir Path dir) throws Exception {
		String p12 = dir.resolve("certificado.p12").toString();
		// Runs the JDK's own keytool so no keystore has to ship with the test; the store and the
		// key share one password, the same one given to DatosParaFirmar.
		Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "empresa", "-keyalg", "RSA",
				"-dname", "CN=Empresa", "-storetype", "PKCS12", "-keystore", p12, "-storepass", "clave1", "-keypass", "clave1").inheritIO().start();
		// Waits for keytool to end, so a nonzero exit fails here and not later when the keystore
		// is read.
		assertEquals(0, k.waitFor());
		DatosParaFirmar dpf = new DatosParaFirmar(new File(p12), "clave1".toCharArray());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The DOM signature API works on namespace-aware documents, where it places and finds the
		// Signature element.
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().newDocument();
		d.appendChild(d.createElement("Cesion")).appendChild(d.createElement("MontoCesion")).setTextContent("119000");
		XMLSignatureFactory fs = XMLSignatureFactory.getInstance("DOM");
		KeyInfoFactory kif = fs.getKeyInfoFactory();
		// Reference "" with the enveloped transform digests the whole document except the
		// Signature itself; KeyInfo carries both the public key and the X509 certificate.
		fs.newXMLSignature(fs.newSignedInfo(fs.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fs.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
				List.of(fs.newReference("", fs.newDigestMethod(DigestMethod.SHA256, null),
						List.of(fs.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null))),
				kif.newKeyInfo(List.of(kif.newKeyValue(dpf.cert.getPublicKey()), kif.newX509Data(List.of(dpf.cert)))))
				.sign(new DOMSignContext(dpf.priKey, d.getDocumentElement()));
		File cesion = dir.resolve("cesion.xml").toFile();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(cesion));
		assertTrue(ValidadorFirma.validateSignature(cesion.getPath()));
		// Changing the amount text in the saved file alters the referenced digest, so validation
		// has to fail.
		Files.writeString(cesion.toPath(), Files.readString(cesion.toPath()).replace("119000", "990000"));
		assertFalse(ValidadorFirma.validateSignature(cesion.getPath()));
	}
}
