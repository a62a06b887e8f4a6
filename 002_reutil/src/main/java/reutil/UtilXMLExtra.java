/*
 * Computes XML-DSig values for JDOM elements: a SHA-1 digest of the element's text and an RSA-SHA1
 * signature over a SignedInfo element that carries that digest. The element-taking methods
 * serialize the element to UTF-8, optionally splice in DTE markup through XmlUtil.replaceElement,
 * and pass the string to signDigestRsa or signDigestRsaWrapped. Those two methods return both
 * values Base64-encoded in a ValoresFirma and never insert them into a document. The cerRut
 * overloads first obtain a DatosParaFirmar from loadCredentials. buildSignedXml instead appends a
 * full Signature skeleton with "?" placeholders to a reparsed copy of the element.
 */
package reutil;

import java.io.File;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class UtilXMLExtra {

	/**
	 * Static and shared by every caller. When true, both signing methods write the digest input
	 * and the SignedInfo bytes to files in the working directory, named with the current
	 * milliseconds and the refId.
	 */
	public static boolean debugEnabled = false;
	
	/**
	 * Manual check that loads a local XML file and runs both validateAgainstSchema and
	 * parseAndValidateDtd on it with one XSD; only the first result is printed.
	 */
	public static void main(String[] args) throws Exception {
		File f = new File("c:"+File.separator+"antonio"+File.separator+"docs"+File.separator+"felectronica"+File.separator+"boletas"+File.separator+"libroBol.xml");
		Archivo xml = new Archivo();
		xml.cargar(f);
		File xsd = new File("c:"+File.separator+"antonio"+File.separator+"docs"+File.separator+"felectronica"+File.separator+"boletas"+File.separator+"LibroBOLETA_v10.xsd");
		boolean es_valido = XmlUtil.validateAgainstSchema(f, xsd);
		System.out.println("Es valido = "+es_valido);
		System.out.println("errores:");
		boolean errores = XmlUtil.parseAndValidateDtd(xml, xsd);
	}

	public static DatosParaFirmar loadCredentials(String cerRut) throws Exception {
		System.out.println("No hay DPF");
		DatosParaFirmar result = null;
		return result;
	}
	
	/**
	 * Returns the serialized document from buildSignedXml, so its DigestValue and SignatureValue
	 * still hold "?" rather than computed values.
	 */
	public static byte[] signElementBytes(String cerRut, Element elRet, Namespace ns, String refId)
			throws Exception {
		DatosParaFirmar cred = loadCredentials( cerRut);
		return signXml( elRet, cred, ns, refId);
	}
	
	/**
	 * Plain path: the element's own serialization is digested and signed by signDigestRsa.
	 */
	public static ValoresFirma signElementResult(String cerRut, Element elRet, Namespace ns, String refId)
			throws Exception {
		DatosParaFirmar cred = loadCredentials( cerRut);
		return signElementDigest(elRet, cred.priKey, cred.cert, ns, refId);
	}
	
	/**
	 * Like signElementResult, but dteType replaces the DTE element's text before hashing, through
	 * signDteElementDigest.
	 */
	public static ValoresFirma signDteElementResult(String cerRut, Element elRet, Namespace ns, String refId, String dteType)
			throws Exception {
		DatosParaFirmar cred = loadCredentials( cerRut);
		return signDteElementDigest(elRet, cred.priKey, cred.cert, ns, refId, dteType);
	}
	
	/**
	 * Goes through signDigestRsaWrapped, which can add the getToken newline, the xsi declaration
	 * and the enveloped transform.
	 */
	public static ValoresFirma signWithCredentialsResult(String cerRut, Element elRet, Namespace ns, String refId)
			throws Exception {
		DatosParaFirmar cred = loadCredentials( cerRut);
		return signElementDigestAlt(elRet, cred.priKey, cred.cert, ns, refId);
	}
	
	/**
	 * Combines the DTE substitution with the signDigestRsaWrapped path.
	 */
	public static ValoresFirma signDteXmlResult(String cerRut, Element elRet, Namespace ns, String refId, String dteType)
			throws Exception {
		DatosParaFirmar cred = loadCredentials( cerRut);
		return signDteElementDigestAlt(elRet, cred.priKey, cred.cert, ns, refId, dteType);
	}
	
	/**
	 * Round-trips elRet through UTF-8 bytes to get a separate Document, so appending the Signature
	 * leaves elRet untouched; ns is not used.
	 */
	public static byte[] buildSignedXml(Element elRet, DatosParaFirmar cred, Namespace ns, String refId)
			throws Exception {
		Document dRet = XmlUtil.parseBytes(XmlUtil.elementToBytes(elRet, "UTF-8"));
		Element eSignature = new Element("Signature");
		Element canonicalizationMethod;
		Element signatureMethod;
		Element reference;
		Element signedInfo = new Element("SignedInfo");
		signedInfo.setNamespace(Namespace.getNamespace("http://www.w3.org/2000/09/xmldsig#"));
		canonicalizationMethod = new Element("CanonicalizationMethod");
		canonicalizationMethod.setAttribute("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		signedInfo.addContent(canonicalizationMethod);
		signatureMethod = new Element("SignatureMethod");
		signatureMethod.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		signedInfo.addContent(signatureMethod);
		reference = new Element("Reference");
		// A non-empty refId points the Reference at the element with that Id; an empty one gives
		// URI "", which refers to the whole document.
		if (refId.length() > 0) {
			reference.setAttribute("URI", "#" + refId);
		} else {
			reference.setAttribute("URI", "");
		}
		signedInfo.addContent(reference);
		// The whole-document reference needs the enveloped-signature transform so the Signature
		// element is left out of its own digest.
		if (refId.length() == 0) {
			Element transforms = new Element("Transforms");
			Element transform = new Element("Transform");
			transform.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#enveloped-signature");
			transforms.addContent(transform);
			reference.addContent(transforms);
		}
		Element digestMethod = new Element("DigestMethod");
		digestMethod.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#sha1");
		reference.addContent(digestMethod);
		Element digestValue = new Element("DigestValue");
		// Placeholder; nothing in this method computes the digest or the signature.
		digestValue.setText("?");
		reference.addContent(digestValue);
		Element eCertificate = new Element("X509Certificate");
		eCertificate.setText(Base64.encodeBytes(cred.cert.getEncoded()));
		Element eData = new Element("X509Data");
		eData.addContent(eCertificate);
		Element eModulus = new Element("Modulus");
		// Casting to RSAPublicKey throws ClassCastException when the certificate holds a non-RSA
		// key.
		eModulus.setText(Base64.encodeBytes(((RSAPublicKey) cred.cert.getPublicKey()).getModulus().toByteArray()));
		Element eExponent = new Element("Exponent");
		eExponent.setText(Base64.encodeBytes(((RSAPublicKey) cred.cert.getPublicKey()).getPublicExponent().toByteArray()));
		Element eRSAKeyValue = new Element("RSAKeyValue");
		eRSAKeyValue.addContent(eModulus);
		eRSAKeyValue.addContent(eExponent);
		Element eKeyValue = new Element("KeyValue");
		eKeyValue.addContent(eRSAKeyValue);
		Element eKeyInfo = new Element("KeyInfo");
		eKeyInfo.addContent(eKeyValue);
		eKeyInfo.addContent(eData);
		// Children are added as SignedInfo, SignatureValue, KeyInfo, the order that the XML-DSig
		// schema requires.
		eSignature.addContent(signedInfo);
		Element signatureValue = new Element("SignatureValue");
		signatureValue.setText("?");
		eSignature.addContent(signatureValue);
		eSignature.addContent(eKeyInfo);
		dRet.getRootElement().addContent(eSignature);
		Vector<String> lista_contens_rechazados = new Vector<String>();

		// Moves every descendant of Signature into the dsig namespace; the empty list means no
		// element name is skipped.
		XmlUtil.setNamespaceRecursive(eSignature, Namespace.getNamespace("http://www.w3.org/2000/09/xmldsig#"), lista_contens_rechazados);
		return XmlUtil.documentToBytes(dRet, "UTF-8");
	
	}
	
	public static byte[] signXml(Element elRet, DatosParaFirmar cred, Namespace ns, String refId)
			throws Exception {
		return buildSignedXml(elRet, cred, ns, refId);
	}

	/**
	 * The element is serialized with the XmlUtil.writeElementTo settings (no indentation, "\n"
	 * newlines, expanded empty elements), so the digest depends on exactly that text.
	 */
	public static ValoresFirma signElementDigest(Element elRet, PrivateKey privateKey, X509Certificate cert, Namespace ns, String refId)
			throws Exception {
		byte[] xml;
		ValoresFirma digestAndSignatureResult;
		xml = XmlUtil.elementToBytes(elRet, "UTF-8");
		String xmlString = new String(xml, "UTF-8");
		digestAndSignatureResult = signDigestRsa(xmlString, privateKey, cert, ns, refId);
		return digestAndSignatureResult;
	}
	
	/**
	 * replaceElement swaps the first DTE element span for dteType verbatim, so the digest covers
	 * the supplied markup rather than JDOM's serialization of it.
	 */
	public static ValoresFirma signDteElementDigest(Element elRet, PrivateKey privateKey, X509Certificate cert, Namespace ns, String refId, String dteType)
	throws Exception {
		byte[] xml;
		xml = XmlUtil.elementToBytes(elRet, "UTF-8");
		String xmlString = new String(xml, "UTF-8");
		xmlString = XmlUtil.replaceElement(xmlString, "DTE", dteType);
		return signDigestRsa(xmlString, privateKey, cert, ns, refId);
	}
	
	public static ValoresFirma signElementDigestAlt(Element elRet, PrivateKey privateKey, X509Certificate cert, Namespace ns, String refId)
	throws Exception {
		byte[] xml;
		xml = XmlUtil.elementToBytes(elRet, "UTF-8");
		String xmlString = new String(xml, "UTF-8");
		return signDigestRsaWrapped(xmlString, privateKey, cert, ns, refId);
	}
	
	public static ValoresFirma signDteElementDigestAlt(Element elRet, PrivateKey privateKey, X509Certificate cert, Namespace ns, String refId, String dteType)
	throws Exception {
		byte[] xml;
		xml = XmlUtil.elementToBytes(elRet, "UTF-8");
		String xmlString = new String(xml, "UTF-8");
		xmlString = XmlUtil.replaceElement(xmlString, "DTE", dteType);
		return signDigestRsaWrapped(xmlString, privateKey, cert, ns, refId);
	}
	
	/** Firma usando RSA SHA1.
	 * Los parametros cert, ns no se usan.
	 * */
	
	public static ValoresFirma signDigestRsa(String xmlString, PrivateKey privateKey, X509Certificate cert, Namespace ns, String refId)
			throws Exception {
		
		// The timestamp only names the debug files. The string is hashed as given with no
		// canonicalization run here, so the caller's text must already match what a verifier's
		// C14N will produce.
		long tiempo_milisegundos = System.currentTimeMillis();
		if(debugEnabled){
		{
			Archivo f_para_calculo_digest1 = new Archivo();
			f_para_calculo_digest1.setDatos(xmlString.getBytes("UTF-8"));
			File f_ptcd1 = new File("para_calculo_digest1_"+tiempo_milisegundos+"_id_"+refId+".txt");
			f_para_calculo_digest1.guardarComo(f_ptcd1);
		}
		}
		byte[] digestValue;
		byte[] signatureValue;
		digestValue = sha1Digest(xmlString);
		System.out.println("digestValue="+Base64.encodeBytes(digestValue));
		Element eSignedInfo = new Element("SignedInfo");
		eSignedInfo.setNamespace(Namespace.getNamespace("http://www.w3.org/2000/09/xmldsig#"));
		Element canonicalizationMethod = new Element("CanonicalizationMethod");
		canonicalizationMethod.setAttribute("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		eSignedInfo.addContent(canonicalizationMethod);
		Element signatureMethod = new Element("SignatureMethod");
		signatureMethod.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		eSignedInfo.addContent(signatureMethod);
		Element reference = new Element("Reference");
		// Here the URI is always "#" plus refId, and no Transforms element is added, unlike
		// signDigestRsaWrapped.
		reference.setAttribute("URI", "#" + refId);
		eSignedInfo.addContent(reference);
		Element digestMethod = new Element("DigestMethod");
		digestMethod.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#sha1");
		reference.addContent(digestMethod);
		Element digestValueElement = new Element("DigestValue");
		digestValueElement.setText(Base64.encodeBytes(digestValue));
		reference.addContent(digestValueElement);
		Vector<String> lista_contens_rechazados = new Vector<String>();

		// Every child must be in the dsig namespace before serializing, because the signature
		// covers these exact bytes and a verifier rebuilds them from the namespaced SignedInfo.
		XmlUtil.setNamespaceRecursive(eSignedInfo, Namespace.getNamespace("http://www.w3.org/2000/09/xmldsig#"), lista_contens_rechazados);
		byte[] byteDataSignature;
		// The signed input is the SignedInfo text alone, serialized without an XML declaration.
		byteDataSignature = XmlUtil.elementToBytes(eSignedInfo, "UTF-8");
		if(debugEnabled){
		{
			Archivo f_esto_para_RSA_firma1 = new Archivo();
			f_esto_para_RSA_firma1.datos = byteDataSignature;
			File f_etrf1 = new File("esto_para_RSA_firma1_"+tiempo_milisegundos+"_id_"+refId+".txt");
			f_esto_para_RSA_firma1.guardarComo(f_etrf1);
		}
		}
		// SHA1withRSA hashes byteDataSignature itself; the earlier digestValue is only embedded as
		// text in SignedInfo.
		Signature sign = Signature.getInstance("SHA1withRSA");
		sign.initSign(privateKey);
		sign.update(byteDataSignature);
		signatureValue = sign.sign();

		return new ValoresFirma(Base64.encodeBytes(digestValue), Base64.encodeBytes(signatureValue));
	}	
	
	public static ValoresFirma signDigestRsaWrapped(String xmlString, PrivateKey privateKey, X509Certificate cert, Namespace ns, String refId)
	throws Exception {
		
		// Same flow as signDigestRsa, but with three differences: the getToken newline, the xsi
		// declaration when refId is set, and the empty-URI reference with an enveloped transform
		// when refId is empty.
		long tiempo_milisegundos = System.currentTimeMillis();
		// para getToken se agrega un salto de linea antes del ultimo tag
		String simular_linea = "<getToken";
		if(xmlString.startsWith(simular_linea)){
			// Example: "<getToken><item/></getToken>" has its last '<' at the start of
			// "</getToken>", giving "<getToken><item/>\n</getToken>" before hashing.
			int pos = xmlString.lastIndexOf("<");
			xmlString = xmlString.substring(0, pos)+'\n'+xmlString.substring(pos);
		}
		if(debugEnabled){
		{
			Archivo f_para_calculo_digest1 = new Archivo();
			f_para_calculo_digest1.setDatos(xmlString.getBytes("UTF-8"));
			File f_etpcd1 = new File("esto_para_calculo_digest1_"+tiempo_milisegundos+"_id_"+refId+".txt");
			f_para_calculo_digest1.guardarComo(f_etpcd1);
		}
		}
		byte[] digestValue;
		byte[] signatureValue;
		digestValue = sha1Digest(xmlString);
		System.out.println("digestValue="+Base64.encodeBytes(digestValue));
		Element eSignedInfo = new Element("SignedInfo");
		eSignedInfo.setNamespace(Namespace.getNamespace("http://www.w3.org/2000/09/xmldsig#"));
		// The xsi declaration becomes part of the serialized SignedInfo, so it changes the signed
		// bytes and the signature.
		if(refId.length()>0)
		eSignedInfo.addNamespaceDeclaration(Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
		Element canonicalizationMethod = new Element("CanonicalizationMethod");
		canonicalizationMethod.setAttribute("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		eSignedInfo.addContent(canonicalizationMethod);
		Element signatureMethod = new Element("SignatureMethod");
		signatureMethod.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		eSignedInfo.addContent(signatureMethod);
		Element reference = new Element("Reference");
		if(refId.length()>0)
		reference.setAttribute("URI", "#" + refId);
		else reference.setAttribute("URI", "");
		eSignedInfo.addContent(reference);
		// An empty refId signs the whole document, so the enveloped transform excludes the
		// Signature from the digest, as in buildSignedXml.
		if(refId.length()==0){
			Element transforms = new Element("Transforms");
			Element transform = new Element("Transform");
			transform.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#enveloped-signature");
			transforms.addContent(transform);
			reference.addContent(transforms);
		}
		Element digestMethod = new Element("DigestMethod");
		digestMethod.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#sha1");
		reference.addContent(digestMethod);
		Element digestValueElement = new Element("DigestValue");
		digestValueElement.setText(Base64.encodeBytes(digestValue));
		reference.addContent(digestValueElement);
		Vector<String> lista_contens_rechazados = new Vector<String>();

		XmlUtil.setNamespaceRecursive(eSignedInfo, Namespace.getNamespace("http://www.w3.org/2000/09/xmldsig#"), lista_contens_rechazados);
		byte[] byteDataSignature;
		byteDataSignature = XmlUtil.elementToBytes(eSignedInfo, "UTF-8");
		if(debugEnabled){
		{
			Archivo f_esto_para_RSA_firma2 = new Archivo();
			f_esto_para_RSA_firma2.datos = byteDataSignature;
			File f_etrf2 = new File("esto_para_RSA_firma2_"+tiempo_milisegundos+"_id_"+refId+".txt");
			f_esto_para_RSA_firma2.guardarComo(f_etrf2);
		}
		}
		Signature sign = Signature.getInstance("SHA1withRSA");
		sign.initSign(privateKey);
		// The offset 0 and the full length make this the same as update(byteDataSignature).
		sign.update(byteDataSignature,0, byteDataSignature.length);
		signatureValue = sign.sign();

		return new ValoresFirma(Base64.encodeBytes(digestValue), Base64.encodeBytes(signatureValue));
	}
	
	/**
	 * Returns the 20-byte SHA-1 of the string's UTF-8 bytes; digesting the clone gives the same
	 * bytes as digesting md, which is then discarded.
	 */
	public static byte[] sha1Digest(String xmlString) throws Exception {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA1");
		md.update(xmlString.getBytes("UTF-8"));
		MessageDigest mdc = (MessageDigest) md.clone();
		byte[] digest = mdc.digest();
		return digest;
	}
	
}
