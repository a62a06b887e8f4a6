package reutil;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Utilidades sin interfaz gráfica: textos, cifras con formato chileno, vectores, imágenes y
 * parámetros de localización.
 */
public class Util {

	// alineaciones (iguales a las de StyleConstants)
	public static final int IZQUIERDA=0, CENTRO=1, DERECHA=2, JUSTIFICADO=3, ABAJO=4;

	// tipos de moneda
	public static final int MONEDA_PESOS=0, MONEDA_USD=1, MONEDA_EUR=2, MONEDA_UF=3;

	// localización: 1 Chile
	public static int pais=1;
	public static String nombreIVA="IVA";
	public static String nombreRUT="RUT";
	public static String signoPesos="$";

	// variantes de instalación
	public static boolean internet=false;
	public static boolean tranmar=false;
	public static boolean ibikes=false;

	// horas que se corre la hora local
	public static int ajusteHora=0;

	// opciones de impresión: 1 quita los 2 últimos caracteres del precio cuando se le agrega el descuento al lado
	public static int decimalMode=0;
	// 1 termina los montos de los documentos con ".-" (getCifraConPuntosYGuion)
	public static int showFinalDash=1;
	// libros del SII sin TotDoc, TotAnulado ni TotIVAFueraPlazo; DTE enviados por DTEPlanoWS
	public static boolean simplifiedXml=false;
	public static boolean usingDtePlanoWs=false;

	// decimales que se aceptan al ingresar un monto
	public static final int AMOUNT_FORMAT=2;

	// anchos de la columna de etiqueta y de la de valor en tablas de datos de un documento
	public static final int textColumn=20, valueColumn=30;

	// carácter de una observación (NEUTRAL también para uno desconocido)
	public static final int NEUTRAL=0, POSITIVE=1, NEGATIVE=2;

	// índice 1 a 7 como en DiaH
	public static final String[] DIAS_SEMANA={"", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};

	// -- TEXTOS

	// Quita espacios en los extremos, deja los fines de línea como \n y cambia ' por ´ (los textos van en SQL).
	public static String formatear(String s) {
		return formatearSinTrim(s).trim();
	}

	public static String formatearSinTrim(String s) {
		return formatearSinEOLSinTrim(s).replace("\r\n","\n").replace('\r','\n');
	}

	public static String formatearSinEOLSinTrim(String s) {
		if(s==null) return "";
		return s.replace('\'','´');
	}

	public static String formatearMay(String s) {
		return formatear(s).toUpperCase();
	}

	// Separa s en sep, sin espacios en los extremos de cada parte y sin partes vacías.
	public static Vector<String> getPartesString(String s, String sep) {
		Vector<String> resp=new Vector<String>();
		int desde=0;
		while(desde<=s.length()) {
			int hasta=s.indexOf(sep,desde);
			if(hasta==-1) hasta=s.length();
			String parte=s.substring(desde,hasta).trim();
			if(parte.length()>0) resp.add(parte);
			desde=hasta+sep.length();
		}
		return resp;
	}

	public static String getSConComas(Collection<?> v) {
		String resp="";
		for(Object o:v) resp+=(resp.length()==0?"":",")+o;
		return resp;
	}

	// Ej: getConCeros(3,2) = "03".
	public static String getConCeros(int n, int largo) {
		String resp=""+n;
		while(resp.length()<largo) resp="0"+resp;
		return resp;
	}

	// Texto guardado con formatear, para mostrarlo ("" en vez de null).
	public static String toDisplayText(String s) {
		return s==null?"":s;
	}

	// Texto para un tooltip HTML: escapa <, > y &; con saltos, corta las líneas largas y pone <br> en los fines de línea.
	public static String wrapText(String s, boolean saltos) {
		s=toDisplayText(s).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
		if(!saltos) return s;
		String resp="";
		for(String linea:s.replace("\r\n","\n").split("\n",-1)) {
			while(linea.length()>80) {
				int corte=linea.lastIndexOf(' ',80);
				if(corte<=0) corte=80;
				resp+=linea.substring(0,corte)+"<br>";
				linea=linea.substring(corte).trim();
			}
			resp+=linea+"<br>";
		}
		return resp.substring(0,resp.length()-4);
	}

	public static String truncate(String s, int largo) {
		return s.length()>largo?s.substring(0,largo):s;
	}

	// Búsqueda: cada palabra del filtro está en el texto, sin importar mayúsculas ni tildes.
	public static boolean matches(String filtro, String texto) {
		String t=sinTildes(formatearMay(texto));
		for(String palabra:getPartesString(sinTildes(formatearMay(filtro))," "))
			if(t.indexOf(palabra)==-1) return false;
		return true;
	}

	private static String sinTildes(String s) {
		return Normalizer.normalize(s,Normalizer.Form.NFD).replaceAll("\\p{M}","");
	}

	// -- CIFRAS

	// Ej: 1234567 -> "1.234.567".
	public static String getCifraConPuntos(long n) {
		String s=""+Math.abs(n);
		String resp="";
		while(s.length()>3) {
			resp="."+s.substring(s.length()-3)+resp;
			s=s.substring(0,s.length()-3);
		}
		return (n<0?"-":"")+s+resp;
	}

	// Ej: 1234567.5 -> "1.234.567,5".
	public static String getCifraConPuntos(BigDecimal bd) {
		String s=bd.toPlainString();
		String dec="";
		if(s.indexOf('.')!=-1) {
			dec=","+s.substring(s.indexOf('.')+1);
			s=s.substring(0,s.indexOf('.'));
		}
		String signo=s.startsWith("-")?"-":"";
		return signo+getCifraConPuntos(Long.parseLong(s.substring(signo.length())))+dec;
	}

	// Como se escriben los montos en documentos: "1.234.567.-".
	public static String getCifraConPuntosYGuion(BigDecimal bd) {
		return getCifraConPuntos(bd)+(showFinalDash==1?".-":"");
	}

	public static BigDecimal quitarCeros(BigDecimal bd) {
		return quitarCeros(bd,0);
	}

	// Quita los ceros decimales sobrantes, dejando al menos minDec decimales.
	public static BigDecimal quitarCeros(BigDecimal bd, int minDec) {
		BigDecimal resp=bd.stripTrailingZeros();
		if(resp.scale()<minDec) resp=resp.setScale(minDec);
		return resp;
	}

	// Sin puntos de miles y con coma decimal, como se escribe en un campo para editarlo (ver Validador.esBD). Ej: 1234.5 -> "1234,5".
	public static String formatPlain(BigDecimal bd) {
		return bd.toPlainString().replace('.',',');
	}

	public static String formatPlain(long n) {
		return ""+n;
	}

	// Con nDec decimales exactos. Ej: (1234.5, 2) -> "1.234,50".
	public static String getCifraConPuntos(BigDecimal bd, int nDec) {
		return getCifraConPuntos(round(bd,nDec));
	}

	// Deja exactamente nDec decimales (desde 5 redondea hacia arriba).
	public static BigDecimal round(BigDecimal bd, int nDec) {
		return bd.setScale(nDec,BigDecimal.ROUND_HALF_UP);
	}

	// Corta (sin redondear) a nDec decimales.
	public static BigDecimal truncate(BigDecimal bd, int nDec) {
		return bd.setScale(nDec,BigDecimal.ROUND_DOWN);
	}

	// Redondea a lo más a maxDec decimales.
	public static BigDecimal abreviar(BigDecimal bd, int maxDec) {
		if(bd.scale()<=maxDec) return bd;
		return bd.setScale(maxDec,BigDecimal.ROUND_HALF_UP);
	}

	public static String getSMoneda(int tipoMoneda) {
		if(tipoMoneda==MONEDA_USD) return "US$";
		if(tipoMoneda==MONEDA_EUR) return "EUR";
		if(tipoMoneda==MONEDA_UF) return "UF";
		return signoPesos;
	}

	// Pesos sin decimales, dólares y euros con 2, otras monedas con 2 a 3 (como las valida Validador).
	public static String getSValorTotalPantalla(BigDecimal monto, int tipoMoneda) {
		return getCifraConPuntos(convert(monto,tipoMoneda));
	}

	// El monto con los decimales de su moneda (ver getSValorTotalPantalla).
	public static BigDecimal convert(BigDecimal monto, int tipoMoneda) {
		if(tipoMoneda==MONEDA_PESOS) return round(monto,0);
		if(tipoMoneda==MONEDA_USD || tipoMoneda==MONEDA_EUR) return round(monto,2);
		return quitarCeros(abreviar(monto,3),2);
	}

	// Precio unitario: a lo más nDec decimales, sin ceros sobrantes, pero con los 2 decimales de dólares y euros.
	public static String formatPrice(BigDecimal precio, int tipoMoneda, int nDec) {
		int minDec=(tipoMoneda==MONEDA_USD || tipoMoneda==MONEDA_EUR)?2:0;
		return getCifraConPuntos(quitarCeros(abreviar(precio,Math.max(nDec,minDec)),minDec));
	}

	// Como en VObtTipoMoneda.
	public static String currencyName(int tipoMoneda) {
		if(tipoMoneda==MONEDA_USD) return "DÓLARES";
		if(tipoMoneda==MONEDA_EUR) return "EUROS";
		if(tipoMoneda==MONEDA_UF) return "UF";
		return "PESOS";
	}

	// Ej: (1000, 19) -> 190; el porcentaje se redondea al entero más cercano.
	public static long percentOf(long monto, BigDecimal porcentaje) {
		return percentOf(new BigDecimal(monto),porcentaje);
	}

	public static long percentOf(BigDecimal monto, BigDecimal porcentaje) {
		return round(monto.multiply(porcentaje).divide(new BigDecimal(100)),0).longValue();
	}

	// Deja sólo las cifras y el signo: "1.500" -> "1500".
	public static String cleanNumber(String s) {
		return s.replaceAll("[^0-9-]","");
	}

	// Cifra en palabras, como se escribe en los documentos. Ej: 1250 -> "mil doscientos cincuenta".
	public static String amountInWords(long n) {
		if(n<0) return "menos "+amountInWords(-n);
		if(n==0) return "cero";
		String resp="";
		if(n>=1000000) {
			long millones=n/1000000;
			resp=(millones==1?"un millón":cientos(millones)+" millones");
			n%=1000000;
		}
		if(n>=1000) {
			long miles=n/1000;
			resp+=(resp.length()>0?" ":"")+(miles==1?"mil":cientos(miles)+" mil");
			n%=1000;
		}
		if(n>0) resp+=(resp.length()>0?" ":"")+cientos(n);
		return resp;
	}

	private static final String[] UNIDADES={"", "un", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve", "diez",
		"once", "doce", "trece", "catorce", "quince", "dieciséis", "diecisiete", "dieciocho", "diecinueve", "veinte",
		"veintiún", "veintidós", "veintitrés", "veinticuatro", "veinticinco", "veintiséis", "veintisiete", "veintiocho", "veintinueve"};
	private static final String[] DECENAS={"", "", "", "treinta", "cuarenta", "cincuenta", "sesenta", "setenta", "ochenta", "noventa"};
	private static final String[] CENTENAS={"", "ciento", "doscientos", "trescientos", "cuatrocientos", "quinientos", "seiscientos",
		"setecientos", "ochocientos", "novecientos"};

	// 1 a 999 (los miles y millones se arman con esto).
	private static String cientos(long n) {
		if(n>999) return amountInWords(n);
		if(n==100) return "cien";
		String resp=CENTENAS[(int)(n/100)];
		int resto=(int)(n%100);
		if(resto==0) return resp;
		String dec=resto<30?UNIDADES[resto]:DECENAS[resto/10]+(resto%10==0?"":" y "+UNIDADES[resto%10]);
		return (resp.length()>0?resp+" ":"")+dec;
	}

	// Lee un entero escrito con o sin puntos de miles y con decimales cero (ej: "1.500", "12,0"); 0 si no se puede.
	public static long getLong(String s) {
		s=s.trim();
		if(s.indexOf(',')!=-1) s=s.substring(0,s.indexOf(','));
		try { return Long.parseLong(s.replace(".","")); } catch(Exception e) { return 0; }
	}

	// Acepta coma o punto decimal; con coma, los puntos son de miles. null si no es un número.
	public static BigDecimal toBigDecimal(String s) {
		if(s==null) return null;
		s=s.trim();
		if(s.indexOf(',')!=-1) s=s.replace(".","").replace(',','.');
		try { return new BigDecimal(s); } catch(Exception e) { return null; }
	}

	// Dígito verificador del RUT (módulo 11): "0" a "9" o "K".
	public static String calcDV(String mantisa) {
		int suma=0, factor=2;
		for(int i=mantisa.length()-1; i>=0; i--) {
			suma+=(mantisa.charAt(i)-'0')*factor;
			factor=factor==7?2:factor+1;
		}
		int dv=11-suma%11;
		if(dv==11) return "0";
		if(dv==10) return "K";
		return ""+dv;
	}

	// Sin puntos ni espacios y con guión antes del dígito verificador: " 12.345.678-k" -> "12345678-K".
	public static String cleanRut(String rut) {
		rut=rut.replace(".","").replace(" ","").trim().toUpperCase();
		if(rut.indexOf('-')==-1 && rut.length()>1) rut=rut.substring(0,rut.length()-1)+"-"+rut.substring(rut.length()-1);
		return rut;
	}

	// "123456785" o "12345678-5" -> "12.345.678-5". Un texto que no parece RUT (ej: un nombre buscado) queda igual.
	public static String formatRut(String rut) {
		if(pais!=1 || !Validador.pareceRutConOSinFormato(rut.trim())) return rut;
		String limpio=cleanRut(rut);
		int guion=limpio.indexOf('-');
		return getCifraConPuntos(Long.parseLong(limpio.substring(0,guion)))+limpio.substring(guion);
	}

	// -- VECTORES

	public static <T> Vector<T> vector(T o) {
		Vector<T> v=new Vector<T>();
		v.add(o);
		return v;
	}

	public static <T> Vector<T> toVector(T[] a) {
		return new Vector<T>(Arrays.asList(a));
	}

	public static <T> Vector<T> toVector(Collection<T> c) {
		return new Vector<T>(c);
	}

	public static Vector<Integer> toVector(int[] a) {
		Vector<Integer> resp=new Vector<Integer>();
		for(int n:a) resp.add(n);
		return resp;
	}

	public static int[] aArregloInt(Vector<?> v) {
		int[] resp=new int[v.size()];
		for(int i=0; i<v.size(); i++) resp[i]=((Number)v.get(i)).intValue();
		return resp;
	}

	// Los valores en las posiciones elegidas: ({10, 20, 30}, [0, 2]) -> [10, 30].
	public static Vector<Integer> selectValues(int[] valores, Vector<?> posiciones) {
		Vector<Integer> resp=new Vector<Integer>();
		for(Object i:posiciones) resp.add(valores[((Number)i).intValue()]);
		return resp;
	}

	// Al revés de selectValues: las posiciones de valores que están en elegidos.
	public static Vector<Integer> indexesOf(Vector<?> elegidos, int[] valores) {
		Vector<Integer> resp=new Vector<Integer>();
		for(int i=0; i<valores.length; i++) if(estaAqui(valores[i],elegidos)) resp.add(i);
		return resp;
	}

	// Ej: range(1, 3) -> {1, 2, 3}.
	public static int[] range(int desde, int hasta) {
		int[] resp=new int[hasta-desde+1];
		for(int i=0; i<resp.length; i++) resp[i]=desde+i;
		return resp;
	}

	// Cifras separadas por sep, ej: "10 x 2,5" -> [10, 2.5]; null si alguna parte no es un número.
	public static Vector<BigDecimal> splitNumbers(String s, String sep) {
		Vector<BigDecimal> resp=new Vector<BigDecimal>();
		for(String parte:getPartesString(s,sep)) {
			BigDecimal n=toBigDecimal(parte);
			if(n==null) return null;
			resp.add(n);
		}
		return resp;
	}

	// Enteros separados por sep, ej: "300x100" -> [300, 100]; null si alguna parte no es un entero de al menos min.
	public static Vector<Integer> splitNumbers(String s, String sep, int min) {
		Vector<Integer> resp=new Vector<Integer>();
		for(String parte:getPartesString(s,sep)) {
			if(!Validador.esInt(parte,min)) return null;
			resp.add(Integer.parseInt(parte));
		}
		return resp;
	}

	public static <T> ArrayList<T> toArrayList(Collection<T> c) {
		return new ArrayList<T>(c);
	}

	public static Vector<Vector<Object>> toVector(ResultSet rs) throws SQLException {
		Vector<Vector<Object>> resp=new Vector<Vector<Object>>();
		for(ArrayList<Object> fila:toArrayList(rs)) resp.add(new Vector<Object>(fila));
		return resp;
	}

	public static ArrayList<ArrayList<Object>> toArrayList(ResultSet rs) throws SQLException {
		ArrayList<ArrayList<Object>> resp=new ArrayList<ArrayList<Object>>();
		int nCols=rs.getMetaData().getColumnCount();
		while(rs.next()) {
			ArrayList<Object> fila=new ArrayList<Object>();
			for(int i=1; i<=nCols; i++) fila.add(rs.getObject(i));
			resp.add(fila);
		}
		return resp;
	}

	// Los números se comparan por valor, sin importar su tipo (5 está en un vector con el Long 5).
	public static boolean estaAqui(Object o, Collection<?> v) {
		for(Object x:v) {
			if(o instanceof Number && x instanceof Number ? ((Number)o).longValue()==((Number)x).longValue() : o.equals(x)) return true;
		}
		return false;
	}

	public static <T> int getIndexOf(T o, Vector<T> v) {
		return v.indexOf(o);
	}

	// Posición de x en el arreglo, -1 si no está.
	public static int indexOf(int x, int[] v) {
		for(int i=0;i<v.length;i++) if(v[i]==x) return i;
		return -1;
	}

	// Quita los repetidos y ordena (ej: una lista de ids a la que se agregaron otros).
	@SuppressWarnings({"unchecked","rawtypes"})
	public static void normalize(Vector v) {
		Vector sinRepetidos=new Vector(new java.util.LinkedHashSet(v));
		java.util.Collections.sort(sinRepetidos);
		v.clear();
		v.addAll(sinRepetidos);
	}

	public static int getCuantosNoNull(Collection<?> v) {
		int n=0;
		for(Object o:v) if(o!=null) n++;
		return n;
	}

	// -- FECHAS (formato del SII)

	// "AAAA-MM-DD"
	public static String getFSII(Fecha f) {
		return f.año+"-"+getConCeros(f.mes,2)+"-"+getConCeros(f.dia,2);
	}

	// "AAAA-MM-DDTHH:MM:SS"
	public static String getFHSII(Fecha f, Hora h) {
		return getFSII(f)+"T"+getConCeros(h.hora,2)+":"+getConCeros(h.minuto,2)+":"+getConCeros(h.segundo,2);
	}

	// -- ARCHIVOS E IMÁGENES

	public static void pausa(int ms) {
		try { Thread.sleep(ms); } catch(InterruptedException e) {}
	}

	// Entero al azar entre 0 y n-1.
	public static int random(int n) {
		return (int)(Math.random()*n);
	}

	public static void crearDir(String dir) {
		new File(dir).mkdirs();
	}

	public static String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}

	// Carpeta donde el programa deja lo que exporta para el usuario (PDF, XML): la carpeta en que corre.
	public static String getWorkDir() {
		return System.getProperty("user.dir");
	}

	public static boolean deleteFile(String ruta) {
		return new File(ruta).delete();
	}

	// Borra los archivos de la carpeta llamados nombre (con cualquier extensión).
	public static void removeFile(String dir, String nombre) {
		for(File f:getArchivos(dir,nombre)) f.delete();
	}

	// Renombra los archivos de la carpeta llamados nombre (con cualquier extensión), conservando la extensión.
	public static void renameFile(String dir, String nombre, String nuevoNombre) {
		for(File f:getArchivos(dir,nombre))
			f.renameTo(new File(dir,nuevoNombre+f.getName().substring(nombre.length())));
	}

	private static Vector<File> getArchivos(String dir, String nombre) {
		Vector<File> resp=new Vector<File>();
		File[] archivos=new File(dir).listFiles();
		if(archivos!=null) for(File f:archivos) {
			String n=f.getName();
			if(n.equals(nombre) || n.startsWith(nombre+".")) resp.add(f);
		}
		return resp;
	}

	// Los archivos de la carpeta, con sus datos; vacío si la carpeta no existe.
	public static Vector<Archivo> loadDirectory(String dir) throws Exception {
		Vector<Archivo> resp=new Vector<Archivo>();
		File[] archivos=new File(dir).listFiles();
		if(archivos!=null) for(File f:archivos) if(f.isFile()) resp.add(new Archivo(f,Archivo.TIPO_BINARIO));
		return resp;
	}

	// Borra los archivos de la carpeta (no la carpeta); lanza una excepción si alguno no se pudo borrar.
	public static void clearDirectory(String dir) throws IOException {
		File[] archivos=new File(dir).listFiles();
		if(archivos!=null) for(File f:archivos) if(f.isFile() && !f.delete()) throw new IOException("No se pudo borrar "+f);
	}

	private static long ultimoId=0;

	// Identificador único en esta ejecución y creciente (milisegundos): evita guardar dos veces lo mismo.
	public static synchronized long uniqueId() {
		ultimoId=Math.max(ultimoId+1,System.currentTimeMillis());
		return ultimoId;
	}

	// MD5 de los datos, en hexadecimal.
	public static String getHash(byte[] datos) throws Exception {
		String resp="";
		for(byte b:MessageDigest.getInstance("MD5").digest(datos)) resp+=String.format("%02x",b);
		return resp;
	}

	public static byte[] getBytes(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	public static byte[] getBytes(BufferedImage img, String ext) throws IOException {
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		ImageIO.write(img,ext,bos);
		return bos.toByteArray();
	}

	// Achica la imagen hasta que, guardada con la extensión ext, pese a lo más maxKB KB.
	public static BufferedImage getImagenBajoPeso(BufferedImage img, int maxKB, String ext) throws IOException {
		while(getBytes(img,ext).length>1024*maxKB && img.getWidth()>1 && img.getHeight()>1)
			img=getImagenEscalada(img,img.getWidth()*3/4,img.getHeight()*3/4);
		return img;
	}

	// Sin imagen (un fondo de formulario que no se ha dado), null: quien la dibuja lo revisa.
	public static BufferedImage getImagenEscalada(BufferedImage img, int ancho, int alto) {
		if(img==null) return null;
		int tipo=img.getType()==BufferedImage.TYPE_CUSTOM?BufferedImage.TYPE_INT_RGB:img.getType();
		BufferedImage resp=new BufferedImage(ancho,alto,tipo);
		Graphics2D g=resp.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img,0,0,ancho,alto,null);
		g.dispose();
		return resp;
	}

	public static BufferedImage getImagenEscalada(BufferedImage img, BigDecimal factor) {
		return getImagenEscalada(img,new BigDecimal(img.getWidth()).multiply(factor).intValue(),new BigDecimal(img.getHeight()).multiply(factor).intValue());
	}

	// Primera página del PDF como imagen, a 72 puntos por pulgada.
	public static BufferedImage getImagenDePDF(byte[] datos) throws IOException {
		PDDocument doc=PDDocument.load(datos);
		try { return new PDFRenderer(doc).renderImage(0); } finally { doc.close(); }
	}

	// Milímetros a puntos de impresión (72 por pulgada).
	public static int toPixels(int mm) {
		return (int)Math.round(mm*72/25.4);
	}

	// Bordes de las columnas que reparten [izq, der] según los porcentajes: (0, 100, {30, 70}) -> {0, 30, 100}.
	public static int[] splitColumns(int izq, int der, int[] porcentajes) {
		int[] resp=new int[porcentajes.length+1];
		resp[0]=izq;
		int acum=0;
		for(int i=0; i<porcentajes.length; i++) {
			acum+=porcentajes[i];
			resp[i+1]=izq+(der-izq)*acum/100;
		}
		resp[porcentajes.length]=der;
		return resp;
	}

	// Anchos de las columnas que quedan visibles: quita los ceros (columnas ocultas) y reparte el resto sobre 100.
	public static int[] scaleWidths(int[] anchos) {
		int suma=0, n=0;
		for(int a:anchos) if(a>0) { suma+=a; n++; }
		int[] resp=new int[n];
		for(int i=0, j=0; i<anchos.length; i++) if(anchos[i]>0) resp[j++]=anchos[i]*100/suma;
		return resp;
	}

	// Recuadro de un formulario: rectángulo (x, y, ancho, alto), una raya vertical en cada x de divisiones
	// y los títulos centrados en sus columnas sobre una raya horizontal.
	public static void drawColumnBox(Graphics2D g, int x, int y, int ancho, int alto, int[] divisiones, String[] titulos) {
		java.awt.FontMetrics fm=g.getFontMetrics();
		int altoTitulos=fm.getHeight()+2;
		g.drawRect(x, y, ancho, alto);
		g.drawLine(x, y+altoTitulos, x+ancho, y+altoTitulos);
		for(int d:divisiones) g.drawLine(d, y, d, y+alto);
		for(int i=0; i<titulos.length; i++) {
			int ini=i==0?x:divisiones[i-1];
			int fin=i<divisiones.length?divisiones[i]:x+ancho;
			g.drawString(titulos[i], (ini+fin-fm.stringWidth(titulos[i]))/2, y+1+fm.getAscent());
		}
	}

	public static Dimension getPorteImgParaRecuadro(BufferedImage img, int anchoMax, int altoMax) {
		return getPorteImgParaRecuadro(img.getWidth(),img.getHeight(),anchoMax,altoMax);
	}

	// Porte de la imagen dentro del recuadro, sin deformarla ni agrandarla.
	public static Dimension getPorteImgParaRecuadro(int ancho, int alto, int anchoMax, int altoMax) {
		double escala=Math.min(1.0,Math.min((double)anchoMax/ancho,(double)altoMax/alto));
		return new Dimension((int)(ancho*escala),(int)(alto*escala));
	}

	// -- CÓDIGOS DE BARRA

	public static boolean esCode39(String codigo) {
		if(codigo.length()==0) return false;
		for(int i=0; i<codigo.length(); i++)
			if("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".indexOf(codigo.charAt(i))==-1) return false;
		return true;
	}

	public static boolean esCode128(String codigo) {
		if(codigo.length()==0) return false;
		for(int i=0; i<codigo.length(); i++)
			if(codigo.charAt(i)<32 || codigo.charAt(i)>126) return false;
		return true;
	}

	// -- ARCHIVOS Y LISTAS DE NÚMEROS (replicación)

	// Si n es menor que el mayor de "menores", lo reemplaza: así "menores" guarda los más chicos vistos.
	public static void agregarSiMenor(long[] menores, long n) {
		int iMayor=0;
		for(int i=1; i<menores.length; i++) if(menores[i]>menores[iMayor]) iMayor=i;
		if(n<menores[iMayor]) menores[iMayor]=n;
	}

	public static boolean estaAqui(long n, long[] v) {
		for(long x:v) if(x==n) return true;
		return false;
	}

	public static boolean estaAqui(int n, int[] v) {
		for(int x:v) if(x==n) return true;
		return false;
	}

	// Archivos de la carpeta cuyo nombre empieza con prefijo; vacío si la carpeta no existe.
	public static Vector<File> getArchivosQueEmpiezanCon(File dir, String prefijo) {
		Vector<File> resp=new Vector<File>();
		File[] archivos=dir.listFiles();
		if(archivos!=null) for(File f:archivos) if(f.getName().startsWith(prefijo)) resp.add(f);
		return resp;
	}

	// Mueve el archivo, reemplazando el destino si existe; lanza una excepción si no lo logra.
	public static void moverArchivo(String desde, String hasta) throws IOException {
		java.nio.file.Files.move(new File(desde).toPath(), new File(hasta).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
