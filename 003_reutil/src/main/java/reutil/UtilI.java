package reutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.JTextComponent;

/**
 * Utilidades de interfaz: mensajes, ventanas, tablas y medidas de textos para pantalla e impresión.
 */
public class UtilI {

	// versión de evaluación: no imprime códigos de barra ni gráficos, y lo indica en los informes
	public static boolean versionEvaluacion=true;
	public static boolean versionCasi=false;

	private static final Graphics2D gMedidas=new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).createGraphics();

	// -- MENSAJES

	public static void mostrarError(Component padre, String mensaje) {
		JOptionPane.showMessageDialog(padre,mensaje,"Error",JOptionPane.ERROR_MESSAGE);
	}

	// Una CException trae un mensaje para el usuario; otra excepción se muestra con VErrorGrave.
	public static void mostrarError(Component padre, Exception e) {
		e.printStackTrace();
		Window w=padre==null?null:padre instanceof Window?(Window)padre:SwingUtilities.getWindowAncestor(padre);
		if(e instanceof CException || !(w instanceof JDialog || w instanceof JFrame))
			mostrarError(padre,e.getMessage());
		else if(w instanceof JDialog) new VErrorGrave((JDialog)w,true,""+e.getMessage());
		else new VErrorGrave((JFrame)w,true,""+e.getMessage());
	}

	public static void mostrarInfo(Component padre, String mensaje) {
		JOptionPane.showMessageDialog(padre,mensaje,"Información",JOptionPane.INFORMATION_MESSAGE);
	}

	public static boolean confirmar(Component padre, String mensaje) {
		return JOptionPane.showConfirmDialog(padre,mensaje,"Confirmación",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;
	}

	public static boolean confirmarError(Component padre, String mensaje) {
		return JOptionPane.showConfirmDialog(padre,mensaje,"Error",JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE)==JOptionPane.YES_OPTION;
	}

	// null si el usuario cancela
	public static String leer(Component padre, String mensaje) {
		return leer(padre,mensaje,"");
	}

	public static String leer(Component padre, String mensaje, String valorInicial) {
		return (String)JOptionPane.showInputDialog(padre,mensaje,"",JOptionPane.QUESTION_MESSAGE,null,null,valorInicial);
	}

	// -- VENTANAS

	public static void mostrarCentrado(Window w) {
		w.setLocationRelativeTo(w.getOwner());
		w.setVisible(true);
	}

	// Da formato (Util.formatear) al texto de cada campo de la ventana, salvo a las contraseñas.
	public static void formatear(Container c) {
		for(Component comp:c.getComponents()) {
			if(comp instanceof JTextComponent && !(comp instanceof JPasswordField) && !(comp instanceof JTextPane)) {
				JTextComponent txt=(JTextComponent)comp;
				if(txt.isEditable()) txt.setText(Util.formatear(txt.getText()));
			}
			else if(comp instanceof Container) formatear((Container)comp);
		}
	}

	public static void ponerleIconoAdv(JLabel lbl) {
		lbl.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
	}

	public static void copiarAlClipboard(String s) {
		StringSelection sel=new StringSelection(s);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel,sel);
	}

	// Abre el archivo con el programa que el sistema asocia a su tipo.
	public static void prenderArchivo(String ruta) {
		try { Desktop.getDesktop().open(new File(ruta)); }
		catch(Exception e) { mostrarError((Component)null,"No se pudo abrir "+ruta+"\n"+e.getMessage()); }
	}

	// Abre un correo nuevo en el cliente de correo del sistema; los textos ya vienen con %20 en vez de espacios.
	public static void prenderEmail(String para, String asunto, String cuerpo) {
		try { Desktop.getDesktop().mail(new URI("mailto:"+para+"?subject="+asunto+"&body="+cuerpo)); }
		catch(Exception e) { mostrarError((Component)null,"No se pudo abrir el correo\n"+e.getMessage()); }
	}

	// Muestra el informe en la tabla, con los anchos de columna dados (proporcionales).
	public static void llenarTabla(JTable tabla, int[] anchos, Informe inf) {
		MiTableModel m=new MiTableModel(inf.getModeloTabla());
		tabla.setModel(m);
		for(int i=0; i<m.getColumnCount(); i++) {
			TableColumn col=tabla.getColumnModel().getColumn(i);
			if(anchos!=null && i<anchos.length) col.setPreferredWidth(anchos[i]);
			if(m.getColumnClass(i)!=Boolean.class) col.setCellRenderer(new MiCellRenderer(inf.getPC(i)));
		}
	}

	// Carga los textos con sus estilos y alineación (las de Util son las de StyleConstants).
	public static void setText(JTextPane txt, Vector<TextoRico> textos) throws BadLocationException {
		StyledDocument doc=txt.getStyledDocument();
		doc.remove(0,doc.getLength());
		for(TextoRico t:textos) {
			int desde=doc.getLength();
			doc.insertString(desde,t.texto,t.getAtt());
			SimpleAttributeSet atP=new SimpleAttributeSet();
			StyleConstants.setAlignment(atP,t.align);
			doc.setParagraphAttributes(desde,t.texto.length(),atP,false);
		}
	}

	// -- MEDIDAS (en puntos de 1/72 de pulgada)

	// milímetros a puntos
	public static int getPixeles(int mm) {
		return mm*720/254;
	}

	public static int getAncho(String s, Font f) {
		return gMedidas.getFontMetrics(f).stringWidth(s);
	}

	public static int getAncho(String s, Graphics2D g) {
		return g.getFontMetrics().stringWidth(s);
	}

	public static int getAncho(String s, Graphics g, Font f) {
		if(g==null) return getAncho(s,f);
		return g.getFontMetrics(f).stringWidth(s);
	}

	// En una impresora de matriz de puntos (modo texto) cada carácter mide 72/pitch.
	public static int getAncho(String s, Graphics g, Impresora imp) {
		if(esModoTexto(imp)) return s.length()*72/imp.cod.pitch;
		Font f=imp.cod!=null?new Font(imp.cod.fuente,Font.PLAIN,imp.cod.porteLetra):new Font(imp.fuente,Font.PLAIN,imp.porteLetra);
		return getAncho(s,g,f);
	}

	public static int getAncho(String s, GraficoTexto g) {
		return getAncho(s,g,g.getFont());
	}

	public static int getAncho(String s, GraficoTexto g, Font f) {
		if(esModoTexto(g.imp)) return s.length()*72/g.imp.cod.pitch;
		return getAncho(s,g.g,f);
	}

	private static boolean esModoTexto(Impresora imp) {
		return imp!=null && imp.modoDriver!=1 && imp.cod!=null && imp.cod.pitch>0;
	}

	public static int getSpacing(Font f) {
		return gMedidas.getFontMetrics(f).getHeight();
	}

	public static int getSpacing(GraficoTexto g, Font f) {
		if(g.g==null) return getSpacing(f);
		return g.g.getFontMetrics(f).getHeight();
	}

	public static String getSAbreviado(String s, Graphics2D g, int ancho) {
		FontMetrics fm=g.getFontMetrics();
		while(s.length()>0 && fm.stringWidth(s+"...")>ancho) s=s.substring(0,s.length()-1);
		return s+"...";
	}

	public static String getSAbreviado(String s, GraficoTexto g, int ancho) {
		while(s.length()>0 && getAncho(s+"...",g)>ancho) s=s.substring(0,s.length()-1);
		return s+"...";
	}

	// Líneas separadas por "//" o fin de línea.
	public static Vector<String> getLineas(String s) {
		Vector<String> resp=new Vector<String>();
		for(String linea:s.replace("\n","//").split("//",-1)) resp.add(linea);
		return resp;
	}

	public static Vector<String> getLineas(String s, Font f, int ancho) {
		return getLineas(s,f,ancho,null);
	}

	public static Vector<String> getLineas(String s, Font f, int ancho, Vector<Boolean> conEOLs) {
		return getLineas(s,null,f,ancho,conEOLs);
	}

	/**
	 * Reparte s en líneas de a lo más ancho puntos, cortando en los espacios y en "//" o fin de
	 * línea. conEOLs, si no es null, recibe por línea si termina en un fin de línea.
	 */
	public static Vector<String> getLineas(String s, GraficoTexto g, Font f, int ancho, Vector<Boolean> conEOLs) {
		LayoutTexto lt=new LayoutTexto(0,ancho,0);
		repartir(lt,s,g,f,null);
		if(lt.size()==0) lt.add("",false);
		if(conEOLs!=null) conEOLs.addAll(lt.conEOLs);
		return lt.lineas;
	}

	/**
	 * La primera línea parte en posX y las siguientes en iniX, todas hasta finX. Si ni la primera
	 * palabra cabe desde posX, la primera línea queda vacía.
	 */
	public static LayoutTexto calcLayoutTexto(String texto, Font f, int iniX, int finX, int posX, Impresora imp) {
		LayoutTexto lt=new LayoutTexto(iniX,finX,posX);
		repartir(lt,texto,null,f,imp);
		lt.calcFinXUlt(f);
		return lt;
	}

	private static int medir(String s, GraficoTexto g, Font f, Impresora imp) {
		if(esModoTexto(imp)) return getAncho(s,null,imp);
		if(g!=null) return getAncho(s,g,f);
		return getAncho(s,f);
	}

	private static void repartir(LayoutTexto lt, String texto, GraficoTexto g, Font f, Impresora imp) {
		texto=texto.replace("\n","//");
		String[] parrafos=texto.split("//",-1);
		boolean finConEOL=texto.endsWith("//");
		int nParrafos=finConEOL?parrafos.length-1:parrafos.length;
		int desdeX=lt.iniX1;
		for(int p=0; p<nParrafos; p++) {
			boolean conEOL=p<nParrafos-1 || finConEOL;
			String linea="";
			for(String palabra:parrafos[p].split("(?<= )")) {
				while((linea+palabra).trim().length()>0 && medir((linea+palabra).trim(),g,f,imp)>lt.finX-desdeX) {
					if(linea.length()>0) { lt.add(linea,false); linea=""; desdeX=lt.iniX; }
					else if(desdeX>lt.iniX) { lt.add("",false); desdeX=lt.iniX; }
					else { // la palabra sola no cabe en una línea: se corta
						int n=palabra.length()-1;
						while(n>1 && medir(palabra.substring(0,n),g,f,imp)>lt.finX-desdeX) n--;
						if(n<1) break;
						lt.add(palabra.substring(0,n),false);
						palabra=palabra.substring(n);
					}
				}
				linea+=palabra;
			}
			if(linea.length()>0 || conEOL) lt.add(linea,conEOL);
			desdeX=lt.iniX;
		}
	}
}
