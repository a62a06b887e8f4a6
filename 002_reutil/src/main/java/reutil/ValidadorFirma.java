/*
 * validateSignature parses the file into a namespace-aware DOM and picks the last Signature in
 * document order. It decodes the first X509Certificate inside that Signature and validates the
 * signature with the certificate's public key. main runs this over a fixed list of local files and
 * prints each result.
 */
package reutil;

import java.io.FileInputStream;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Checks an XML-DSig signature in a file against the public key of the certificate that the
 * signature carries in its KeyInfo (X509Data), as the signatures made here do.
 */
public class ValidadorFirma {
	/**
	 * Each file is checked separately; an exception in any of them stops the remaining checks.
	 */
	public static void main(String[] args) throws Exception {
		String f1 = "c:\\prueba_xml_firma_mala\\cesion_2935_FEL55437.xml";
		String f2 = "c:\\prueba_xml_firma_mala\\cesion_2930_FEL55432.xml";
		String f3 = "c:\\prueba_xml_firma_mala\\cesion_2911_FEL55386.xml";
		String f4 = "c:\\prueba_xml_firma_mala\\cesion_2995_FEL55437.xml";
		String f5 = "c:\\prueba_xml_firma_mala\\cesion_2996_FEL55438.xml";
		String f6 = "c:\\prueba_xml_firma_mala\\cesion_3005_FEL55437.xml";
		boolean buena1 = validateSignature(f1);
		System.out.println(buena1);
		boolean buena2 = validateSignature(f2);
		System.out.println(buena2);
		boolean buena3 = validateSignature(f3);
		System.out.println(buena3);
		boolean buena4 = validateSignature(f4);
		System.out.println(buena4);
		boolean buena5 = validateSignature(f5);
		System.out.println(buena5);
		boolean buena6 = validateSignature(f6);
		System.out.println(buena6);
	}
	public static boolean validateSignature(String nombre_archivo) throws Exception {
		boolean resultado=false;

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

		//Find Signature element.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because both getElementsByTagNameNS and the DOM signature
		// API match elements by namespace.
		dbf.setNamespaceAware(true);
		// External entities are not resolved while parsing the signed file.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc;
		try (FileInputStream is = new FileInputStream(nombre_archivo)) {
			doc = dbf.newDocumentBuilder().parse(is);
		}
		NodeList nl =
			doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (nl.getLength() == 0) {throw new Exception("Cannot find Signature element");}
		// Create a DOMValidateContext with the certificate's public key
		// and the last Signature node.
		Node nodoFirma = nl.item(nl.getLength() - 1);
		// Only the chosen Signature's subtree is searched; when several certificates are present,
		// the first one supplies the key.
		NodeList certs = ((org.w3c.dom.Element) nodoFirma).getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate");
		if (certs.getLength() == 0) {throw new Exception("Cannot find X509Certificate element");}
		// The MIME decoder accepts the line breaks that Base64 certificate text often contains.
		java.security.cert.Certificate cert = java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(
			new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(certs.item(0).getTextContent())));
		DOMValidateContext valContext = new DOMValidateContext(cert.getPublicKey(), nodoFirma);

		// Unmarshal the XMLSignature.
		XMLSignature signature = fac.unmarshalXMLSignature(valContext);

		// Validate the XMLSignature.
		resultado = signature.validate(valContext);
		// False when the SignatureValue or any Reference digest fails to match; parse, certificate
		// and unmarshalling errors propagate as exceptions.
		return resultado;
	    }
}
