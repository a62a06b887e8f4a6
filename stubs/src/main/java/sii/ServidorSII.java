/*
 * Seeds, tokens, documents, assignments and track ids live only in this process's maps and are
 * lost when the server stops, unlike the real service's records.
 */
package sii;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN (not the real service) of the tax authority's SOAP services that the bridge
 * 005_reutil2 (reutil2.DteService) calls, served on this machine by an HTTP server.
 * <p>
 * Each service answers GET ...?WSDL with a document/literal WSDL and POST with SOAP:
 * /DTEWS/CrSeed.jws getSeed, /DTEWS/GetTokenFromSeed.jws getToken (a signed seed it issued, checked
 * with the XML signature's own key), /DTEWS/QueryEstDte.jws getEstDte, /DTEWS/services/QueryEstDteAv
 * getEstDteAv, /DTEWS/services/wsRPETCConsulta getEstEnvio and getEstCesion. Documents and
 * assignments (Cesion) become known by POSTing an XML file (EnvioDTE or AEC) to /cgi_dte/UPL/DTEUpload
 * with the cookie TOKEN=token; the answer carries its TRACKID.
 * <p>
 * Start: java sii.ServidorSII [port] (default 8083).
 */
public class ServidorSII {
	static final String TNS = "http://localhost/DTEWS";
	static final String S = "xsd:string", I = "xsd:int", L = "xsd:long";
	static final Map<String, String[][]> servicios = new LinkedHashMap<String, String[][]>();
	static {
		servicios.put("/DTEWS/CrSeed.jws", new String[][] { { "getSeed" } });
		servicios.put("/DTEWS/GetTokenFromSeed.jws", new String[][] { { "getToken", "pszXml", S } });
		servicios.put("/DTEWS/QueryEstDte.jws", new String[][] { { "getEstDte", "RutConsultante", S, "DvConsultante", S,
				"RutCompania", S, "DvCompania", S, "RutReceptor", S, "DvReceptor", S, "TipoDte", S, "FolioDte", S,
				"FechaEmisionDte", S, "MontoDte", S, "Token", S } });
		servicios.put("/DTEWS/services/QueryEstDteAv", new String[][] { { "getEstDteAv", "RutEmpresa", S, "DvEmpresa", S,
				"RutReceptor", S, "DvReceptor", S, "TipoDte", S, "FolioDte", S, "FechaEmisionDte", S, "MontoDte", S,
				"Token", S, "FirmaDte", S } });
		servicios.put("/DTEWS/services/wsRPETCConsulta", new String[][] { { "getEstEnvio", "Token", S, "TrackId", S },
				{ "getEstCesion", "Token", S, "RutEmisor", S, "DVEmisor", S, "TipoDoc", I, "FolioDoc", L, "IdCesion", S } });
	}

	final SecureRandom azar = new SecureRandom();
	/** seed -> already exchanged for a token */
	final Map<String, Boolean> semillas = new HashMap<String, Boolean>();
	final Set<String> tokens = new HashSet<String>();
	/** "rutEmisor|tipo|folio" -> document data: receptor, fecha, monto, trackId */
	final Map<String, String[]> documentos = new HashMap<String, String[]>();
	/** "rutEmisor|tipo|folio" -> assignments: seq, cedente, cesionario, monto, trackId */
	final Map<String, Vector<String[]>> cesiones = new HashMap<String, Vector<String[]>>();
	/** trackId -> kind of file, number of documents, number of assignments */
	final Map<String, String[]> envios = new HashMap<String, String[]>();
	long ultimoTrack = 1000;
	HttpServer http;

	public static void main(String[] args) throws Exception {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8083;
		new ServidorSII().iniciar(puerto);
		System.out.println("Servicio SII de prueba en http://localhost:" + puerto);
	}

	public void iniciar(int puerto) throws Exception {
		http = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
		for (String ruta : servicios.keySet()) {
			final String r = ruta;
			http.createContext(ruta, ex -> atenderSoap(ex, r));
		}
		http.createContext("/cgi_dte/UPL/DTEUpload", this::atenderUpload);
		http.start();
	}

	public int getPuerto() {
		return http.getAddress().getPort();
	}

	public void detener() {
		http.stop(0);
	}

	// ---- HTTP / SOAP plumbing

	void atenderSoap(HttpExchange ex, String ruta) {
		try {
			if (ex.getRequestMethod().equals("GET")) {
				responder(ex, 200, "text/xml", wsdl(ruta, "http://localhost:" + getPuerto() + ruta));
				return;
			}
			Document d = parsear(ex.getRequestBody().readAllBytes());
			Element body = (Element) d.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Element op = hijos(body).get(0);
			Vector<String> args = new Vector<String>();
			for (Element e : hijos(op)) args.add(e.getTextContent());
			String res = ejecutar(op.getLocalName(), args);
			responder(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns:"
					+ op.getLocalName() + "Response xmlns:ns=\"" + TNS + "\"><ns:" + op.getLocalName() + "Return>" + esc(res)
					+ "</ns:" + op.getLocalName() + "Return></ns:" + op.getLocalName() + "Response></soap:Body></soap:Envelope>");
		} catch (Throwable e) {
			e.printStackTrace();
			responder(ex, 500, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
					+ "<faultcode>soap:Server</faultcode><faultstring>" + esc("" + e) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
		}
	}

	String wsdl(String ruta, String direccion) {
		StringBuilder tipos = new StringBuilder(), msgs = new StringBuilder(), pt = new StringBuilder(), bind = new StringBuilder();
		for (String[] op : servicios.get(ruta)) {
			String n = op[0];
			tipos.append("<xsd:element name=\"" + n + "\"><xsd:complexType><xsd:sequence>");
			for (int i = 1; i < op.length; i += 2)
				tipos.append("<xsd:element name=\"" + op[i] + "\" type=\"" + op[i + 1] + "\"/>");
			tipos.append("</xsd:sequence></xsd:complexType></xsd:element><xsd:element name=\"" + n
					+ "Response\"><xsd:complexType><xsd:sequence><xsd:element name=\"" + n
					+ "Return\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType></xsd:element>");
			msgs.append("<wsdl:message name=\"" + n + "Request\"><wsdl:part name=\"parameters\" element=\"tns:" + n
					+ "\"/></wsdl:message><wsdl:message name=\"" + n + "Response\"><wsdl:part name=\"parameters\" element=\"tns:"
					+ n + "Response\"/></wsdl:message>");
			pt.append("<wsdl:operation name=\"" + n + "\"><wsdl:input message=\"tns:" + n + "Request\"/><wsdl:output message=\"tns:"
					+ n + "Response\"/></wsdl:operation>");
			bind.append("<wsdl:operation name=\"" + n + "\"><soap:operation soapAction=\"\"/><wsdl:input><soap:body use=\"literal\"/>"
					+ "</wsdl:input><wsdl:output><soap:body use=\"literal\"/></wsdl:output></wsdl:operation>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:tns=\"" + TNS + "\" targetNamespace=\"" + TNS + "\"><wsdl:types><xsd:schema targetNamespace=\"" + TNS
				+ "\" elementFormDefault=\"qualified\">" + tipos + "</xsd:schema></wsdl:types>" + msgs
				+ "<wsdl:portType name=\"Servicio\">" + pt + "</wsdl:portType><wsdl:binding name=\"ServicioSoap\" type=\"tns:Servicio\">"
				+ "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>" + bind
				+ "</wsdl:binding><wsdl:service name=\"Servicio\"><wsdl:port name=\"ServicioPort\" binding=\"tns:ServicioSoap\">"
				+ "<soap:address location=\"" + direccion + "\"/></wsdl:port></wsdl:service></wsdl:definitions>";
	}

	static void responder(HttpExchange ex, int cod, String tipo, String s) {
		try {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", tipo);
			ex.sendResponseHeaders(cod, b.length);
			OutputStream o = ex.getResponseBody();
			o.write(b);
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Document parsear(byte[] b) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(b));
	}

	static Vector<Element> hijos(Node n) {
		Vector<Element> v = new Vector<Element>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element) v.add((Element) c);
		return v;
	}

	/** Text of the first element with that local name under n, or "" */
	static String valor(Element n, String nombre) {
		NodeList l = n.getElementsByTagNameNS("*", nombre);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String respuesta(String estado, String glosa, String cuerpo) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPUESTA><RESP_BODY>" + cuerpo + "</RESP_BODY><RESP_HDR><ESTADO>"
				+ estado + "</ESTADO><GLOSA>" + esc(glosa) + "</GLOSA></RESP_HDR></RESPUESTA>";
	}

	/** "11.111.111-1" and "11111111" give "11111111" */
	static String rut(String r) {
		r = r.replace(".", "");
		return r.indexOf('-') >= 0 ? r.substring(0, r.indexOf('-')) : r;
	}

	/** A date as DDMMAAAA, from DDMMAAAA, DD-MM-AAAA or AAAA-MM-DD */
	static String fecha(String f) {
		String[] p = f.trim().split("-");
		if (p.length == 3 && p[0].length() == 4) return pad(p[2]) + pad(p[1]) + p[0];
		if (p.length == 3) return pad(p[0]) + pad(p[1]) + p[2];
		return f.trim();
	}

	static String pad(String s) {
		return s.length() < 2 ? "0" + s : s;
	}

	// ---- the services

	synchronized String ejecutar(String op, Vector<String> a) throws Exception {
		if (op.equals("getSeed")) {
			String semilla;
			do semilla = "" + (100000000000L + (azar.nextLong() & Long.MAX_VALUE) % 900000000000L);
			while (semillas.containsKey(semilla));
			semillas.put(semilla, false);
			return respuesta("00", "Semilla emitida", "<SEMILLA>" + semilla + "</SEMILLA>");
		}
		if (op.equals("getToken")) return token(a.get(0));
		if (!op.equals("getEstDte") && !op.equals("getEstDteAv") && !op.equals("getEstEnvio") && !op.equals("getEstCesion"))
			throw new Exception("Operacion desconocida: " + op);
		String tok = op.equals("getEstDte") ? a.get(10) : op.equals("getEstDteAv") ? a.get(8) : a.get(0);
		if (!tokens.contains(tok)) return respuesta("-11", "TOKEN NO VALIDO", "");
		if (op.equals("getEstEnvio")) {
			String[] e = envios.get(a.get(1).trim());
			if (e == null) return respuesta("-12", "ENVIO NO RECIBIDO (TrackId " + a.get(1) + ")", "");
			return respuesta("EOK", "Envio procesado", "<TRACKID>" + a.get(1).trim() + "</TRACKID><TIPO>" + e[0]
					+ "</TIPO><DOCUMENTOS>" + e[1] + "</DOCUMENTOS><CESIONES>" + e[2] + "</CESIONES>");
		}
		if (op.equals("getEstCesion")) {
			Vector<String[]> cs = cesiones.get(rut(a.get(1)) + "|" + a.get(3) + "|" + a.get(4));
			String cuerpo = "";
			if (cs != null) for (String[] c : cs)
				if (!a.get(5).matches("\\d+") || a.get(5).equals(c[0]))
					cuerpo += "<CESION><SEQ>" + c[0] + "</SEQ><CEDENTE>" + c[1] + "</CEDENTE><CESIONARIO>" + c[2]
							+ "</CESIONARIO><MONTO>" + c[3] + "</MONTO><TRACKID>" + c[4] + "</TRACKID></CESION>";
			if (cuerpo.length() == 0) return respuesta("DNC", "Documento sin cesiones registradas", "");
			return respuesta("DOC", "Documento cedido", cuerpo);
		}
		// getEstDte / getEstDteAv: the issuer is the company for getEstDte, the first id for getEstDteAv
		boolean av = op.equals("getEstDteAv");
		int k = av ? 0 : 2;
		String[] d = documentos.get(rut(a.get(k)) + "|" + a.get(k + 4) + "|" + a.get(k + 5));
		if (d == null) return respuesta("FAU", "DTE No Recibido", "");
		String dif = "";
		if (!d[0].equals(rut(a.get(k + 2)))) dif += " receptor";
		if (!d[1].equals(fecha(a.get(k + 6)))) dif += " fecha";
		if (!d[2].equals(a.get(k + 7).trim())) dif += " monto";
		String cuerpo = "<RECIBIDO>SI</RECIBIDO><TRACKID>" + d[3] + "</TRACKID>";
		if (av) cuerpo += "<RUTRECEPTOR>" + d[0] + "</RUTRECEPTOR><FECHA>" + d[1] + "</FECHA><MONTO>" + d[2] + "</MONTO>";
		if (dif.length() > 0) return respuesta("DNK", "DTE Recibido, datos no coinciden:" + dif, cuerpo);
		return respuesta("DOK", "DTE Recibido, datos coinciden", cuerpo);
	}

	String token(String xml) {
		Document d;
		try {
			d = parsear(xml.trim().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return respuesta("-07", "XML de entrada no valido: " + e.getMessage(), "");
		}
		String semilla = valor(d.getDocumentElement(), "Semilla");
		if (semilla.length() == 0) semilla = valor(d.getDocumentElement(), "SEMILLA");
		if (!semillas.containsKey(semilla)) return respuesta("-05", "Semilla no emitida por este servicio", "");
		if (semillas.get(semilla)) return respuesta("-06", "Semilla ya usada", "");
		NodeList firmas = d.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		try {
			if (firmas.getLength() == 0) throw new Exception("sin firma");
			// Any key carried inside the signature is accepted here, so a signature made with a
			// self-generated key passes; the real service also requires the signer's certificate
			// to be one it recognises.
			DOMValidateContext ctx = new DOMValidateContext(new SelectorClaveFirma(), firmas.item(0));
			if (!XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx))
				throw new Exception("firma no corresponde");
		} catch (Exception e) {
			return respuesta("-03", "Firma no valida: " + e.getMessage(), "");
		}
		semillas.put(semilla, true);
		String t = "";
		while (t.length() < 13) t += "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(azar.nextInt(36));
		// Tokens stay valid for as long as this server runs, whereas the real service's tokens
		// lapse after a time.
		tokens.add(t);
		return respuesta("00", "Token creado", "<TOKEN>" + t + "</TOKEN>");
	}

	/** The public key that the signature carries in its KeyInfo (KeyValue or X509Certificate). */
	static class SelectorClaveFirma extends KeySelector {
		public KeySelectorResult select(KeyInfo ki, Purpose p, AlgorithmMethod m, XMLCryptoContext c) {
			PublicKey k = null;
			if (ki != null) for (Object o : ki.getContent()) {
				try {
					if (o instanceof KeyValue) k = ((KeyValue) o).getPublicKey();
				} catch (Exception e) {
				}
				if (o instanceof X509Data) for (Object x : ((X509Data) o).getContent())
					if (x instanceof X509Certificate) k = ((X509Certificate) x).getPublicKey();
			}
			final Key clave = k;
			return () -> clave;
		}
	}

	void atenderUpload(HttpExchange ex) {
		String resp;
		synchronized (this) {
			try {
				String cookie = "" + ex.getRequestHeaders().getFirst("Cookie");
				String tok = cookie.contains("TOKEN=") ? cookie.substring(cookie.indexOf("TOKEN=") + 6).split(";")[0].trim() : "";
				String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				// Only the text from the first '<' to the last '>' of the body is parsed, so any
				// form fields sent with the file are ignored. The file is recorded without
				// checking its signature or schema, checks the real upload service makes.
				if (!tokens.contains(tok)) resp = "<RECEPCION><STATUS>5</STATUS><DETAIL>TOKEN NO VALIDO</DETAIL></RECEPCION>";
				else resp = registrar(parsear(s.substring(s.indexOf('<'), s.lastIndexOf('>') + 1).getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				resp = "<RECEPCION><STATUS>7</STATUS><DETAIL>" + esc("" + e.getMessage()) + "</DETAIL></RECEPCION>";
			}
		}
		responder(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + resp);
	}

	/** Records the documents (Documento) and assignments (Cesion) of an uploaded file under a new TrackId. */
	String registrar(Document d) {
		String track = "" + (++ultimoTrack);
		NodeList docs = d.getElementsByTagNameNS("*", "Documento");
		for (int i = 0; i < docs.getLength(); i++) {
			Element e = (Element) docs.item(i);
			documentos.put(rut(valor(e, "RUTEmisor")) + "|" + valor(e, "TipoDTE") + "|" + valor(e, "Folio"),
					new String[] { rut(valor(e, "RUTRecep")), fecha(valor(e, "FchEmis")), valor(e, "MntTotal"), track });
		}
		NodeList ces = d.getElementsByTagNameNS("*", "Cesion");
		for (int i = 0; i < ces.getLength(); i++) {
			Element c = (Element) ces.item(i);
			Element id = (Element) c.getElementsByTagNameNS("*", "IdDTE").item(0);
			String clave = rut(valor(id, "RUTEmisor")) + "|" + valor(id, "TipoDTE") + "|" + valor(id, "Folio");
			if (!cesiones.containsKey(clave)) cesiones.put(clave, new Vector<String[]>());
			final String seq = valor(c, "SeqCesion");
			cesiones.get(clave).removeIf(x -> x[0].equals(seq));
			cesiones.get(clave).add(new String[] { seq, rut(valor((Element) c.getElementsByTagNameNS("*", "Cedente").item(0), "RUT")),
					rut(valor((Element) c.getElementsByTagNameNS("*", "Cesionario").item(0), "RUT")), valor(c, "MontoCesion"), track });
		}
		envios.put(track, new String[] { d.getDocumentElement().getLocalName(), "" + docs.getLength(), "" + ces.getLength() });
		return "<RECEPCION><STATUS>0</STATUS><TRACKID>" + track + "</TRACKID></RECEPCION>";
	}
}
