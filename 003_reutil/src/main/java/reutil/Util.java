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
		return getCifraConPuntos(bd)+".-";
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
		if(tipoMoneda==MONEDA_PESOS) return getCifraConPuntos(monto.setScale(0,BigDecimal.ROUND_HALF_UP));
		if(tipoMoneda==MONEDA_USD || tipoMoneda==MONEDA_EUR) return getCifraConPuntos(monto.setScale(2,BigDecimal.ROUND_HALF_UP));
		return getCifraConPuntos(quitarCeros(abreviar(monto,3),2));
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

	public static <T> boolean estaAqui(T o, Vector<T> v) {
		return v.contains(o);
	}

	public static <T> int getIndexOf(T o, Vector<T> v) {
		return v.indexOf(o);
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

	public static void crearDir(String dir) {
		new File(dir).mkdirs();
	}

	public static String getTempDir() {
		return System.getProperty("java.io.tmpdir");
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

	public static BufferedImage getImagenEscalada(BufferedImage img, int ancho, int alto) {
		int tipo=img.getType()==BufferedImage.TYPE_CUSTOM?BufferedImage.TYPE_INT_RGB:img.getType();
		BufferedImage resp=new BufferedImage(ancho,alto,tipo);
		Graphics2D g=resp.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img,0,0,ancho,alto,null);
		g.dispose();
		return resp;
	}

	// Primera página del PDF como imagen, a 72 puntos por pulgada.
	public static BufferedImage getImagenDePDF(byte[] datos) throws IOException {
		PDDocument doc=PDDocument.load(datos);
		try { return new PDFRenderer(doc).renderImage(0); } finally { doc.close(); }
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
}
