/*
 * JDOM helpers for parsing XML from strings, bytes, files and streams through one SAXBuilder setup
 * with external entities and DTD loading off. The class also serializes elements and documents,
 * reads typed values from elements with a default for a missing element, and sets namespaces or
 * finds elements recursively by name. elementToBytes and documentToBytes share fixed XMLOutputter
 * settings that byte-exact digests elsewhere depend on. The schema validators report failure by
 * returning false and printing the message instead of throwing.
 */
package reutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Needed because JDOM's getChildren returns raw List values.
 */
@SuppressWarnings("unchecked")
public class XmlUtil {

	/**
	 * Copies the children into a new Vector, so changing it leaves the element alone;
	 * getChildrenList returns JDOM's live list.
	 */
	public static Vector getChildrenVector(Element temp, String nameNode, Namespace ns) {
		List l = temp.getChildren(nameNode, ns);
		return new Vector(l);
	}
	
	public static List getChildrenList(Element temp, String nameNode, Namespace ns) {
		return temp.getChildren(nameNode, ns);
	}
	
	/**
	 * Splices nuevoElementXml over the text from the first "<name " to the end of the first
	 * "</name>". Example: "<a><DTE x=\"1\">old</DTE></a>" gives pos 3 and vuelta 17+3+3=23,
	 * yielding "<a>" + new + "</a>". The opening tag must be followed by a space to match.
	 */
	public static String replaceElement(String xmlString, String elementName, String nuevoElementXml) throws Exception {
		
		int pos = xmlString.indexOf("<"+elementName + " ");
		int vuelta = xmlString.indexOf("</"+elementName+">") + elementName.length() +3;
		if(pos==-1){
			System.out.println("no hay "+elementName);
		}
		String encabezado = xmlString.substring(0, pos);
		String documento = nuevoElementXml;
		// newXmlString = encabezado + documento
		String newXmlString = encabezado;
		newXmlString += documento;
		// se recorta el contenido anterior del elemento
		newXmlString += xmlString.substring(vuelta);
		return newXmlString;
	}

	/**
	 * Splits the trimmed text at its first and last hyphen: the leading field becomes dia, the
	 * middle mes, the trailing aaaa. Text with one hyphen makes the middle substring's start pass
	 * its end and throws.
	 */
	public static Fecha getDateValue(Element elFecha) {
		if(elFecha==null){
			return null;
		}
		String texto = elFecha.getText().trim();
		
		int pos1=-1;
		int pos2=-1;
		int pos3=-1;
		pos1 = texto.indexOf('-');
		pos2 = texto.lastIndexOf('-');
		int pos4 = texto.lastIndexOf('-');
		pos3 = pos4;

		String a1 = texto.substring(0, pos1);
		String a2 = texto.substring(pos1+1, pos2);
		String a3 = texto.substring(pos3+1);

		int dia = Integer.parseInt(a1);
		int mes = Integer.parseInt(a2);
		int aaaa = Integer.parseInt(a3);

		return new Fecha(dia, mes, aaaa);
	}

	
	/**
	 * The trimmed text goes to TaxId.parse; a missing element gives null.
	 */
	public static TaxId getTaxIdValue(Element elRut) {
		if(elRut==null){
			return null;
		}
		String textoRut = elRut.getText().trim();
		return TaxId.parse(textoRut);
	}

	/**
	 * A missing element gives 0; text that is not an integer throws NumberFormatException.
	 */
	public static int getIntValue(Element element) {
		if(element==null){
			return 0;
		}
		int result;
		String s = element.getText().trim();
		result = Integer.parseInt(s);
		return result;
	}
	
	/**
	 * Accepts a comma or a dot as the decimal separator and truncates the fraction: "1234,56"
	 * becomes "1234.56" and then 1234; "-3.9" becomes -3.
	 */
	public static long getLongValue(Element element) {
		if(element==null){
			return 0;
		}
		long result;
		String s = element.getText().replace(",", ".").trim();
		int p = s.indexOf(".");
		if(p!=-1){
			s = s.substring(0, p);
		}
		result = Long.parseLong(s);
		return result;
	}
	
	/**
	 * Unlike the numeric readers, the text is returned untrimmed.
	 */
	public static String getTextValue(Element element) {
		if(element==null){
			return "";
		}
		return element.getText();
	}
	
	/**
	 * A missing element gives BigDecimal.ZERO; the trimmed text is converted by Util.toBigDecimal.
	 */
	public static BigDecimal getDecimalValue(Element element) {
		if(element==null){
			return BigDecimal.ZERO;
		}
		BigDecimal result;
		String sValor = element.getText().trim();
		result = Util.toBigDecimal(sValor);
		return result;
	}

	/**
	 * Parses from characters, so an encoding named in the XML declaration does not affect
	 * decoding.
	 */
	public static Document parseString(String xml) throws Exception {
		SAXBuilder b = newSAXBuilder();
		return b.build(new StringReader(xml));
	}
	
	public static Document parseStringWithCharset(String xml, String charset) throws Exception {
		SAXBuilder b = newSAXBuilder();
		return b.build(new ByteArrayInputStream(xml.getBytes(charset)));
	}

	/**
	 * Cloning detaches the root from its Document, so it can be added under another parent.
	 */
	public static Element parseRootElementCopy(String xml, String charset) throws Exception {
		SAXBuilder b = newSAXBuilder();
		Document doc = b.build(new ByteArrayInputStream(xml.getBytes(charset)));
		return (Element)doc.getRootElement().clone();
	}

	public static Document parseBytes(byte[] xml) throws Exception {
		SAXBuilder b = newSAXBuilder();
		return b.build(new ByteArrayInputStream(xml));
	}
	
	public static Element parseRootElementFromBytes(byte[] xml) throws Exception {
		// ISO-8859-1 maps every byte to one char, so re-encoding returns the original bytes. The
		// prepended declaration makes the parser read them as ISO-8859-1; input with its own
		// declaration keeps the encoding it declares.
		String xmlString = new String(xml, "ISO-8859-1");
		String charset = "ISO-8859-1";
		if(!xmlString.startsWith("<?xml")){
			xmlString = "<?xml version=\"1.0\" encoding=\""+charset+"\"?>\n"+xmlString;
		}
		SAXBuilder b = newSAXBuilder();
		Document doc = b.build(new ByteArrayInputStream(xmlString.getBytes(charset)));
		return (Element)doc.getRootElement().clone();
	}
	
	public static Document parseFile(File fArchivo) throws Exception {
		SAXBuilder b = newSAXBuilder();
		return b.build(fArchivo);
		
	}
	
	public static Document parseStream(InputStream is) throws Exception {
		SAXBuilder b = newSAXBuilder();
		return b.build(is);
	}
	
	/**
	 * Every parse method here uses this builder, so external entities and external DTDs are never
	 * fetched.
	 */
	private static SAXBuilder newSAXBuilder() {
		SAXBuilder b = new SAXBuilder();
		b.setFeature("http://xml.org/sax/features/external-general-entities", false);
		b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return b;
	}
	
	/**
	 * Serializes a detached clone and returns null when cloning fails. Output errors are
	 * swallowed, which can leave partial or empty text.
	 */
	public static String elementToString(Element element) {
		Element e=null;
		try {
			e = (Element)element.clone();
		} catch (Exception e_clon) {
			System.out.println("ERROR AL CLONAR");
			e_clon.printStackTrace();
			return null;
		}
		StringWriter aBuffer = new StringWriter();
		XMLOutputter docOut = new XMLOutputter();
		docOut.setEncoding("ISO-8859-1");
		try {
			docOut.output(e, aBuffer);
			aBuffer.close();
		} catch (Exception eS) {
		}
		String result;
		result = aBuffer.toString();
		result = result.trim();
		
		// limpiar espacios entre tags
		for(int i=0;i<result.length()-1;i++){
			char c = result.charAt(i);
			if(c=='>'){
				int finalTag = result.indexOf("<",i+1);
				if(finalTag==-1){
					break;
				}
				String filler = result.substring(i+1,finalTag).trim();
				result = result.substring(0,i+1)+filler+result.substring(finalTag);
				i += filler.length();
			}
		}
		// fin de limpiar espacios entre tags
		
		
		return result.trim();
	}
	
	/**
	 * Same encoding as elementToString but without whitespace cleanup; write errors are swallowed.
	 */
	public static String documentToString(Document doc) {
		StringWriter aBuffer = new StringWriter();
		XMLOutputter docOut = new XMLOutputter();
		docOut.setEncoding("ISO-8859-1");
		try {
			docOut.output(doc, aBuffer);
			aBuffer.close();
		} catch (Exception e) {
		}
		return aBuffer.toString().trim();
	}
	
	public static void writeElement(Element element, String fileName) throws Exception {
		Document doc = new Document(element);
		writeDocument(doc, fileName);
	}

	public static void writeDocument(Document doc, String fileName) throws Exception{
		writeDocumentFile(doc, fileName, "ISO-8859-1");
	}	
	
	public static void writeDocumentFile(Document doc, String fileName, String outputEncoding) throws Exception{
		// The finally block closes the file even when writing fails.
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
		
			writeDocumentTo( doc, fos, outputEncoding);
		
		} finally {
			fos.close();
		}
	}

	public static byte[] documentToBytes(Document doc, String outputEncoding) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		writeDocumentTo( doc, bos, outputEncoding);
		
		return bos.toByteArray();
	}
	
	public static byte[] elementToBytes(Element el, String outputEncoding) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		writeElementTo( el, bos, outputEncoding);
		
		return bos.toByteArray();
	}

	/**
	 * Fixed format: no indentation, "\n" line ends, empty elements written as start and end tags,
	 * and text kept as is. writeElementTo must keep matching settings, because signatures are
	 * computed over this output.
	 */
	private static void writeDocumentTo(Document doc, OutputStream fwo, String outputEncoding) throws Exception {
		XMLOutputter docOut = new XMLOutputter();
		docOut.setEncoding(outputEncoding);
		docOut.setNewlines(true);
		docOut.setLineSeparator("\n");
		docOut.setExpandEmptyElements(true);
		docOut.setTextNormalize(false);
		docOut.setIndent(null);
		docOut.setIndent(false);
		docOut.output(doc, fwo);
	}

	private static void writeElementTo(Element el, OutputStream fwo, String outputEncoding) throws Exception {
		XMLOutputter docOut = new XMLOutputter();
		docOut.setEncoding(outputEncoding);
		docOut.setNewlines(true);
		docOut.setLineSeparator("\n");
		docOut.setExpandEmptyElements(true);
		docOut.setTextNormalize(false);
		docOut.setIndent(null);
		docOut.setIndent(false);
		docOut.output(el, fwo);
	}
	
	/**
	 * Sets ns on e and walks its child elements; a child whose name Util.estaAqui finds in lista
	 * is skipped together with its subtree, while e itself is always set.
	 */
	public static void setNamespaceRecursive(Element e, Namespace ns, Vector lista) {
		e.setNamespace(ns);
		List cs = e.getChildren();
		for (int i = 0; i < cs.size(); i++) {
			Element e2 = (Element) cs.get(i);
			if (!Util.estaAqui(e2.getName(), lista)) {
				setNamespaceRecursive(e2, ns, lista);
			}
		}
	}

	/**
	 * Finds the first element with this name among the descendants, checking direct children
	 * first.
	 */
	public static Element getChildByName(Element origen, String elementName) {
		int index = 0;
		return findChildRecursive(origen, elementName, 1, index);
	}

	public static Element getChildByNameIndex(Element origen, String elementName, int numero) {
		int index = 0;
		return findChildRecursive(origen, elementName, numero, index);
	}

	/**
	 * getChild only matches children in no namespace, while the loop compares local names in any
	 * namespace. Because index is passed by value, matches counted inside the recursive call are
	 * lost on return; countByName adds that subtree's total back. Example: numero 2 on
	 * <r><a/><x><a/></x></r>: the first a makes index 1, then the search inside x reaches the
	 * nested a at index 2 and returns it.
	 */
	public static Element findChildRecursive(Element origen, String elementName, int numero, int index) {
		Element result=null;
		Element c = origen.getChild(elementName);
		if(c!=null && numero<=1){
			index++;
			if(index>=numero){
				return c;
			}
		}
		List cs = origen.getChildren();
		for(int i=0;i<cs.size();i++){
			Element e = (Element)cs.get(i);
			if(e.getName().equals(elementName)){
				index++;
				if(index>=numero){
					return e;
				}
			}
			Element k = findChildRecursive(e, elementName, numero, index);
			if(k!=null){
				return k;
			}
			index += countByName(e, elementName);
		}
		return result;
	}

	/**
	 * Counts the descendants of e, not e itself, whose local name equals elementName.
	 */
	private static int countByName(Element e, String elementName) {
		int n = 0;
		List cs = e.getChildren();
		for(int i=0;i<cs.size();i++){
			Element h = (Element)cs.get(i);
			if(h.getName().equals(elementName)){
				n++;
			}
			n += countByName(h, elementName);
		}
		return n;
	}

	/** Es valido xsd ? true : false ; e imprime el error */
	public static boolean validateAgainstSchema(File fileXml, File fileXsd){
		// ACCESS_EXTERNAL_DTD set to "" allows no protocol, so external DTDs are not fetched
		// during validation. Any exception, including an unreadable schema, gives false after
		// printing the file name and the message.
		boolean result=false;
		File schemaFile = fileXsd;
		try {
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			javax.xml.validation.Schema schema = factory.newSchema(schemaFile);
			javax.xml.validation.Validator validator = schema.newValidator();
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Source source = new StreamSource(fileXml);
			validator.validate(source);
			result=true;
		} catch (Exception e) {
			System.out.println("XML inválido "+fileXml.getName()+":");
			System.out.println(e.getMessage());
		}
		return result;
	}

	public static boolean validateFileAgainstSchema(File fileXml, File fileXsd)throws Exception{
		// Reads the file into an Archivo in binary mode and validates those bytes.
		Archivo b = new Archivo(fileXml, Archivo.TIPO_BINARIO);
		return validateBufferWrapper(b, fileXsd);
	}
	
	/**
	 * Same check as validateAgainstSchema, but it reads from the Archivo stream and prints only
	 * the message.
	 */
	public static boolean validateBufferAgainstSchema(Archivo b, File fileXsd){
		boolean result=false;
		try {
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			javax.xml.validation.Schema schema = factory.newSchema(fileXsd);
			javax.xml.validation.Validator validator = schema.newValidator();
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Source source = new StreamSource(b.getBIS());
			validator.validate(source);
			result=true;
		} catch (Exception e) {
			System.out.println("Exception: "+e.getMessage());
		}
		return result;
	}

	public static boolean validateBufferWrapper(Archivo b, File fileXsd) throws Exception{
		return validateBufferAgainstSchema(b, fileXsd);
	}
	
	/** Parsea validando contra el esquema xsd: true si es valido, false si no */
	public static boolean parseAndValidateDtd(Archivo foXml, File fileXsd) throws Exception{
		// Validates during a DOM parse by setting the JAXP schemaLanguage and schemaSource
		// attributes. The handler rethrows recoverable errors, which the default handler would
		// ignore, so any validity error ends the parse with false; warnings are still ignored.
		boolean es_valido=false;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setNamespaceAware(true);
		factory.setValidating(true);
		factory.setExpandEntityReferences(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		File schemaSource = fileXsd;
		
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
		"http://www.w3.org/2001/XMLSchema");
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",
		schemaSource.toURI().toString());
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    builder.setErrorHandler(new DefaultHandler() {
	    	public void error(SAXParseException e) throws SAXException {
	    		throw e;
	    	}
	    });
	    try{
	    	builder.parse(foXml.getBIS());
	    	es_valido = true;
	    } catch(Exception e){
	    	es_valido = false;
	    }
		return es_valido;
	}
	
}
