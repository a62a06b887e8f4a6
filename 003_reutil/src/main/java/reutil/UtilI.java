package reutil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.DefaultTableModel;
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

	// Los recursos numerados del programa: esta compilación no trae ninguno, así que no encuentra nada.
	public static String getResource(int n) {
		return null;
	}

	private static final Graphics2D gMedidas=new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).createGraphics();

	// -- MENSAJES

	public static void showError(Component padre, String mensaje) {
		JOptionPane.showMessageDialog(padre,mensaje,"Error",JOptionPane.ERROR_MESSAGE);
	}

	// Una CException trae un mensaje para el usuario; otra excepción se muestra con VErrorGrave.
	public static void showError(Component padre, Exception e) {
		e.printStackTrace();
		Window w=padre==null?null:padre instanceof Window?(Window)padre:SwingUtilities.getWindowAncestor(padre);
		if(e instanceof CException || !(w instanceof JDialog || w instanceof JFrame))
			showError(padre,e.getMessage());
		else if(w instanceof JDialog) new VErrorGrave((JDialog)w,true,""+e.getMessage());
		else new VErrorGrave((JFrame)w,true,""+e.getMessage());
	}

	// donde: en qué parte del trabajo ocurrió
	public static void showError(Component padre, String donde, Exception e) {
		e.printStackTrace();
		showError(padre,"Error "+donde+":\n"+e.getMessage());
	}

	public static void showMessage(Component padre, String mensaje) {
		JOptionPane.showMessageDialog(padre,mensaje,"Información",JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarning(Component padre, String mensaje) {
		JOptionPane.showMessageDialog(padre,mensaje,"Advertencia",JOptionPane.WARNING_MESSAGE);
	}

	// Un texto largo en una ventana propia, donde se puede leer con barras y copiar.
	public static void showTextDialog(Component padre, String titulo, String texto) {
		showTextDialog(padre,true,titulo,texto,500,300);
	}

	public static void showTextDialog(Component padre, boolean modal, String texto) {
		showTextDialog(padre,modal,"Mensaje",texto,500,300);
	}

	public static void showTextDialog(Component padre, boolean modal, String titulo, String texto) {
		showTextDialog(padre,modal,titulo,texto,500,300);
	}

	public static void showTextDialog(Component padre, boolean modal, String titulo, String texto, int ancho, int alto) {
		Window w=padre==null?null:padre instanceof Window?(Window)padre:SwingUtilities.getWindowAncestor(padre);
		final JDialog d=new JDialog(w,titulo,modal?Dialog.ModalityType.APPLICATION_MODAL:Dialog.ModalityType.MODELESS);
		JTextArea txt=new JTextArea(texto);
		txt.setEditable(false);
		txt.setLineWrap(true);
		txt.setWrapStyleWord(true);
		txt.setCaretPosition(0);
		JButton btn=new JButton("Cerrar");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { d.dispose(); }
		});
		d.getContentPane().add(new JScrollPane(txt),BorderLayout.CENTER);
		d.getContentPane().add(btn,BorderLayout.SOUTH);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		d.setSize(ancho,alto);
		d.setLocationRelativeTo(w);
		d.setVisible(true);
	}

	public static boolean confirm(Component padre, String mensaje) {
		return JOptionPane.showConfirmDialog(padre,mensaje,"Confirmación",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;
	}

	public static boolean confirmWarning(Component padre, String mensaje) {
		return JOptionPane.showConfirmDialog(padre,mensaje,"Advertencia",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.YES_OPTION;
	}

	// 1 sí, 0 no, -1 si cancela o cierra
	public static int askYesNo(Component padre, String mensaje) {
		int r=JOptionPane.showConfirmDialog(padre,mensaje,"Pregunta",JOptionPane.YES_NO_CANCEL_OPTION);
		return r==JOptionPane.YES_OPTION?1:r==JOptionPane.NO_OPTION?0:-1;
	}

	// índice de la opción elegida, -1 si cierra la ventana
	public static int askOption(Component padre, String mensaje, String[] opciones) {
		return JOptionPane.showOptionDialog(padre,mensaje,"Pregunta",JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,opciones,opciones[0]);
	}

	// -- LECTURA DE DATOS (null si el usuario cancela)

	public static String askText(Component padre, String mensaje) {
		return askText(padre,mensaje,"",true);
	}

	public static String askText(Component padre, String mensaje, boolean formatear) {
		return askText(padre,mensaje,"",formatear);
	}

	public static String askText(Component padre, String mensaje, String valorInicial) {
		return askText(padre,mensaje,valorInicial,true);
	}

	// formatear: se le aplica Util.formatear a lo ingresado
	public static String askText(Component padre, String mensaje, String valorInicial, boolean formatear) {
		String s=(String)JOptionPane.showInputDialog(padre,mensaje,"",JOptionPane.QUESTION_MESSAGE,null,null,valorInicial==null?"":valorInicial);
		return s==null||!formatear?s:Util.formatear(s);
	}

	// Un número con a lo más maxNDec decimales, mayor que min (o igual, si igualAMinOK).
	public static BigDecimal askDecimal(Component padre, String mensaje, Object valorInicial, long min, boolean igualAMinOK, int maxNDec) {
		String s=valorInicial==null?"":valorInicial.toString();
		while(true) {
			s=askText(padre,mensaje,s);
			if(s==null) return null;
			if(Validador.esBD(s,min,igualAMinOK,maxNDec)) return new BigDecimal(s.replace(',','.'));
			showWarning(padre,"Ingrese un número "+(igualAMinOK?"desde ":"mayor que ")+min+(maxNDec>0?", con hasta "+maxNDec+" decimales.":", sin decimales."));
		}
	}

	public static Integer askInteger(Component padre, String mensaje, Object valorInicial, int min) {
		Long l=askLong(padre,mensaje,valorInicial,min);
		while(l!=null && l.longValue()>Integer.MAX_VALUE) {
			showWarning(padre,"Ingrese un número entero desde "+min+" hasta "+Integer.MAX_VALUE+".");
			l=askLong(padre,mensaje,l,min);
		}
		return l==null?null:Integer.valueOf(l.intValue());
	}

	// -1 si el usuario cancela
	public static int askInt(Component padre, String mensaje, Object valorInicial, int min) {
		Integer i=askInteger(padre,mensaje,valorInicial,min);
		return i==null?-1:i.intValue();
	}

	public static Long askLong(Component padre, String mensaje, Object valorInicial, long min) {
		String s=valorInicial==null?"":valorInicial.toString();
		while(true) {
			s=askText(padre,mensaje,s);
			if(s==null) return null;
			if(Validador.esLong(s,min)) return Long.valueOf(s);
			showWarning(padre,"Ingrese un número entero desde "+min+".");
		}
	}

	// -- CAMPOS

	// Un campo vacío vale 0; acepta coma o punto decimal.
	public static BigDecimal getDecimal(JTextField txt) {
		String s=txt.getText().trim().replace(',','.');
		return s.length()==0?BigDecimal.ZERO:new BigDecimal(s);
	}

	public static long getLong(JTextField txt) {
		String s=txt.getText().trim();
		return s.length()==0?0:Long.parseLong(s);
	}

	public static int getInt(JTextField txt) {
		return (int)getLong(txt);
	}

	// Como se escribe para editarlo (Util.formatPlain): sin puntos de miles, con coma decimal.
	public static void setDecimal(JTextField txt, BigDecimal n) {
		txt.setText(n==null?"":Util.formatPlain(n));
	}

	// sinCeros: sin los ceros de más a la derecha de los decimales
	public static void setDecimal(JTextField txt, BigDecimal n, boolean sinCeros) {
		setDecimal(txt,n==null||!sinCeros?n:n.signum()==0?BigDecimal.ZERO:n.stripTrailingZeros());
	}

	// Deja el texto visible desde su comienzo.
	public static void setFieldText(JTextField txt, String s) {
		txt.setText(s);
		txt.setCaretPosition(0);
	}

	// Si el campo está vacío, avisa con el mensaje, lo deja con el foco y responde true.
	public static boolean warnIfEmpty(Component padre, JTextField txt, String mensaje) {
		if(txt.getText().trim().length()>0) return false;
		showWarning(padre,mensaje);
		txt.requestFocus();
		return true;
	}

	public static int selectedAsInt(JCheckBox chk) {
		return chk.isSelected()?1:0;
	}

	// -- VENTANAS

	// color de fondo de las demás ventanas (opciones estéticas)
	public static Color otherScreensBackground=null;

	public static void showWindow(Window w) {
		if(otherScreensBackground!=null && w instanceof RootPaneContainer)
			((RootPaneContainer)w).getContentPane().setBackground(otherScreensBackground);
		w.setLocationRelativeTo(w.getOwner());
		w.setVisible(true);
	}

	// ancho o alto -1: se deja el que tiene
	public static void showWindow(Window w, int ancho, int alto) {
		w.setSize(ancho==-1?w.getWidth():ancho,alto==-1?w.getHeight():alto);
		showWindow(w);
	}

	public static void showWindow(Window w, boolean redimensionable) {
		if(w instanceof Dialog) ((Dialog)w).setResizable(redimensionable);
		else if(w instanceof Frame) ((Frame)w).setResizable(redimensionable);
		showWindow(w);
	}

	public static void showWindow(Window w, boolean redimensionable, int ancho, int alto) {
		w.setSize(ancho==-1?w.getWidth():ancho,alto==-1?w.getHeight():alto);
		showWindow(w,redimensionable);
	}

	public static void minimize(Window w) {
		if(w instanceof Frame) ((Frame)w).setExtendedState(Frame.ICONIFIED);
		else if(w.getOwner() instanceof Frame) ((Frame)w.getOwner()).setExtendedState(Frame.ICONIFIED);
	}

	public static void maximize(Window w) {
		if(w instanceof Frame) ((Frame)w).setExtendedState(Frame.MAXIMIZED_BOTH);
		else w.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
	}

	/**
	 * Antes de leer lo ingresado: termina la edición de las celdas de las tablas y da formato
	 * (Util.formatear) al texto de cada campo de la ventana, salvo a las contraseñas.
	 */
	public static void commitEdits(Container c) {
		for(Component comp:c.getComponents()) {
			if(comp instanceof JTextComponent && !(comp instanceof JPasswordField) && !(comp instanceof JTextPane)) {
				JTextComponent txt=(JTextComponent)comp;
				if(txt.isEditable()) txt.setText(Util.formatear(txt.getText()));
			}
			else if(comp instanceof JTable) {
				if(((JTable)comp).getCellEditor()!=null) ((JTable)comp).getCellEditor().stopCellEditing();
			}
			else if(comp instanceof Container) commitEdits((Container)comp);
		}
	}

	// Vacía los campos de texto editables, y si todos, también los que no se editan.
	public static void clearFields(Container c, boolean todos) {
		for(Component comp:c.getComponents()) {
			if(comp instanceof JTextComponent) {
				if(todos || ((JTextComponent)comp).isEditable()) ((JTextComponent)comp).setText("");
			}
			else if(comp instanceof Container) clearFields((Container)comp,todos);
		}
	}

	// Habilita los campos de texto de la ventana; los botones los maneja cada ventana según su estado.
	public static void enableComponents(Container c, boolean habilitar) {
		for(Component comp:c.getComponents()) {
			if(comp instanceof JTextComponent) comp.setEnabled(habilitar);
			else if(comp instanceof Container) enableComponents((Container)comp,habilitar);
		}
	}

	// -- PANELES

	public static void showCard(JPanel panel, String nombre) {
		((CardLayout)panel.getLayout()).show(panel,nombre);
	}

	public static void setBorderTitle(JPanel panel, String titulo) {
		if(panel.getBorder() instanceof TitledBorder) ((TitledBorder)panel.getBorder()).setTitle(titulo);
		else panel.setBorder(BorderFactory.createTitledBorder(titulo));
		panel.repaint();
	}

	/**
	 * Deja panel en su tamaño preferido, centrado a lo ancho en contenedor (que no tiene layout,
	 * como la pestaña "más datos"), y lo vuelve a centrar cada vez que contenedor cambia de tamaño.
	 */
	public static void centerPanel(final JPanel panel, final JPanel contenedor) {
		ComponentAdapter centrar=new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Dimension d=panel.getPreferredSize();
				panel.setBounds(Math.max(0,(contenedor.getWidth()-d.width)/2),0,d.width,d.height);
				contenedor.revalidate();
				contenedor.repaint();
			}
		};
		if(panel.getParent()!=contenedor) contenedor.add(panel);
		contenedor.addComponentListener(centrar);
		centrar.componentResized(null);
	}

	public static void scrollToEnd(JScrollPane sp) {
		sp.validate();
		JScrollBar sb=sp.getVerticalScrollBar();
		sb.setValue(sb.getMaximum());
	}

	public static void scrollToTop(JScrollPane sp) {
		sp.getVerticalScrollBar().setValue(0);
		sp.getHorizontalScrollBar().setValue(0);
	}

	// Imagen de lo que muestra el componente; del rectángulo dado, o de todo si es null.
	public static BufferedImage captureImage(Component comp, Rectangle r) {
		if(r==null) r=new Rectangle(0,0,comp.getWidth(),comp.getHeight());
		BufferedImage img=new BufferedImage(Math.max(1,r.width),Math.max(1,r.height),BufferedImage.TYPE_INT_RGB);
		Graphics2D g=img.createGraphics();
		g.translate(-r.x,-r.y);
		comp.paint(g);
		g.dispose();
		return img;
	}

	// color guardado como entero RGB (0xRRGGBB)
	public static Color getColor(int rgb) {
		return new Color(rgb);
	}

	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	public static void ponerleIconoAdv(JLabel lbl) {
		lbl.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
	}

	public static void copyToClipboard(String s) {
		StringSelection sel=new StringSelection(s);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel,sel);
	}

	// Abre el archivo con el programa que el sistema asocia a su tipo.
	public static void openFile(String ruta) {
		openFile(new File(ruta.replace("\"","")));
	}

	public static void openFile(File f) {
		try { Desktop.getDesktop().open(f); }
		catch(Exception e) { showError((Component)null,"No se pudo abrir "+f+"\n"+e.getMessage()); }
	}

	public static void openUrl(String url) {
		try { Desktop.getDesktop().browse(new URI(url)); }
		catch(Exception e) { showError((Component)null,"No se pudo abrir "+url+"\n"+e.getMessage()); }
	}

	// Abre un correo nuevo en el cliente de correo del sistema.
	public static void composeEmail(String para, String asunto, String cuerpo) {
		try { Desktop.getDesktop().mail(new URI("mailto:"+enURL(para)+"?subject="+enURL(asunto)+"&body="+enURL(cuerpo))); }
		catch(Exception e) { showError((Component)null,"No se pudo abrir el correo\n"+e.getMessage()); }
	}

	// Los textos pueden venir ya con %20 en vez de espacios: lo ya codificado se deja.
	private static String enURL(String s) {
		StringBuilder sb=new StringBuilder();
		for(char c:s.toCharArray()) {
			if(Character.isLetterOrDigit(c) && c<128 || "%.-_@,".indexOf(c)>=0) sb.append(c);
			else for(byte b:String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) sb.append(String.format("%%%02X",b&0xff));
		}
		return sb.toString();
	}

	public static File chooseFile(Component padre, String titulo) {
		return chooseFile(padre,titulo,null);
	}

	// extensiones: como "pdf", ".csv" o "jpg;jpeg;png"; null si el usuario cancela
	public static File chooseFile(Component padre, String titulo, String extensiones) {
		JFileChooser fc=new JFileChooser();
		fc.setDialogTitle(titulo);
		if(extensiones!=null) {
			String[] exts=extensiones.split(";");
			for(int i=0; i<exts.length; i++) exts[i]=exts[i].trim().startsWith(".")?exts[i].trim().substring(1):exts[i].trim();
			fc.setFileFilter(new FiltroArchivos(exts));
		}
		return fc.showOpenDialog(padre)==JFileChooser.APPROVE_OPTION?fc.getSelectedFile():null;
	}

	public static File chooseSaveFile(Component padre, String titulo, String nombre) {
		JFileChooser fc=new JFileChooser();
		fc.setDialogTitle(titulo);
		fc.setSelectedFile(new File(nombre));
		return fc.showSaveDialog(padre)==JFileChooser.APPROVE_OPTION?fc.getSelectedFile():null;
	}

	public static File chooseDirectory(Component padre, String titulo) {
		JFileChooser fc=new JFileChooser();
		fc.setDialogTitle(titulo);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return fc.showOpenDialog(padre)==JFileChooser.APPROVE_OPTION?fc.getSelectedFile():null;
	}

	// -- TABLAS

	// Muestra el informe en la tabla, con los anchos de columna dados (proporcionales).
	public static void fillTable(JTable tabla, int[] anchos, Informe inf) {
		MiTableModel m=new MiTableModel(inf.getModeloTabla());
		tabla.setModel(m);
		for(int i=0; i<m.getColumnCount(); i++) {
			TableColumn col=tabla.getColumnModel().getColumn(i);
			if(anchos!=null && i<anchos.length) col.setPreferredWidth(anchos[i]);
			if(m.getColumnClass(i)!=Boolean.class) col.setCellRenderer(new MiCellRenderer(inf.getPC(i)));
		}
	}

	// La tabla queda de anchoTotal puntos, repartidos según anchos, con barra horizontal si no cabe.
	public static void fillTable(JTable tabla, int[] anchos, Informe inf, int anchoTotal) {
		int suma=0;
		for(int a:anchos) suma+=a;
		int[] reales=new int[anchos.length];
		for(int i=0; i<anchos.length; i++) reales[i]=suma==0?0:anchos[i]*anchoTotal/suma;
		tabla.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fillTable(tabla,reales,inf);
	}

	// Ya llena la tabla con el informe: deja en rojo la columna dada (como la cantidad que falta).
	public static void fillTable(Informe inf, JTable tabla, int columna) {
		for(int i=0; i<tabla.getColumnCount(); i++) {
			TableCellRenderer r=tabla.getColumnModel().getColumn(i).getCellRenderer();
			if(r instanceof MiCellRenderer)
				for(int fila=0; fila<inf.size(); fila++) ((MiCellRenderer)r).agregarColorLetra(fila,columna,Color.red);
		}
		tabla.repaint();
	}

	public static void setColumnWidths(JTable tabla, int[] anchos, boolean ajustarAlAncho) {
		tabla.setAutoResizeMode(ajustarAlAncho?JTable.AUTO_RESIZE_ALL_COLUMNS:JTable.AUTO_RESIZE_OFF);
		for(int i=0; i<anchos.length && i<tabla.getColumnCount(); i++)
			tabla.getColumnModel().getColumn(i).setPreferredWidth(anchos[i]);
	}

	// cuales: columnas separadas por comas, como "3" o "0,2"
	public static void setColumnEditable(JTable tabla, String cuales, boolean editable) {
		((MiTableModel)tabla.getModel()).setColsEditables(cuales,editable);
	}

	// Vuelve a mostrar los datos del informe después de cambiarlos, con las filas que estaban seleccionadas.
	public static void refreshTable(JTable tabla, Informe inf) {
		int[] filas=tabla.getSelectedRows();
		// fillTable le dio a la tabla una copia de las filas del informe: se copian de nuevo
		if(tabla.getModel() instanceof MiTableModel && ((MiTableModel)tabla.getModel()).m instanceof DefaultTableModel) {
			Vector datos=((DefaultTableModel)((MiTableModel)tabla.getModel()).m).getDataVector();
			datos.clear();
			datos.addAll(inf.getModeloTabla().getDataVector());
		}
		tabla.tableChanged(new TableModelEvent(tabla.getModel()));
		for(int f: filas) if(f<tabla.getRowCount()) tabla.addRowSelectionInterval(f,f);
	}

	// Filas seleccionadas, como índices del modelo (aunque la tabla esté ordenada).
	public static int[] getSelectedRows(JTable tabla) {
		int[] filas=tabla.getSelectedRows();
		for(int i=0; i<filas.length; i++) filas[i]=tabla.convertRowIndexToModel(filas[i]);
		return filas;
	}

	public static void selectRows(JTable tabla, int[] filas) {
		tabla.clearSelection();
		for(int f:filas) {
			int v=tabla.convertRowIndexToView(f);
			if(v>=0) tabla.addRowSelectionInterval(v,v);
		}
	}

	// Destaca con fondo amarillo la celda de la fila y columna dadas.
	public static void highlightRow(Informe inf, JTable tabla, int fila, int columna) {
		colorear(tabla,fila,columna,Color.yellow);
	}

	public static void markRowError(Informe inf, JTable tabla, int fila, int columna) {
		colorear(tabla,fila,columna,new Color(255,160,160));
	}

	public static void markRowWarning(Informe inf, JTable tabla, int fila, int columna) {
		colorear(tabla,fila,columna,new Color(255,220,120));
	}

	private static void colorear(JTable tabla, int fila, int columna, Color color) {
		for(int i=0; i<tabla.getColumnCount(); i++) {
			TableCellRenderer r=tabla.getColumnModel().getColumn(i).getCellRenderer();
			if(r instanceof MiCellRenderer) ((MiCellRenderer)r).agregarColorFondo(fila,columna,color);
		}
		tabla.repaint();
	}

	// Carga los textos con sus estilos y alineación (las de Util son las de StyleConstants).
	public static void setRichText(JTextPane txt, Vector<TextoRico> textos) throws BadLocationException {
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

	// Sin fuente (un texto agregado antes de darle la suya, como el título de StockTransferVoucher), con la de omisión.
	public static int textWidth(String s, Font f) {
		return (f==null ? gMedidas.getFontMetrics() : gMedidas.getFontMetrics(f)).stringWidth(s);
	}

	public static int textWidth(String s, Graphics2D g) {
		return g.getFontMetrics().stringWidth(s);
	}

	public static int textWidth(String s, Graphics g, Font f) {
		if(g==null) return textWidth(s,f);
		return g.getFontMetrics(f).stringWidth(s);
	}

	// En una impresora de matriz de puntos (modo texto) cada carácter mide 72/pitch.
	public static int textWidth(String s, Graphics g, Impresora imp) {
		if(esModoTexto(imp)) return s.length()*72/imp.cod.pitch;
		Font f=imp.cod!=null?new Font(imp.cod.fuente,Font.PLAIN,imp.cod.porteLetra):new Font(imp.fuente,Font.PLAIN,imp.porteLetra);
		return textWidth(s,g,f);
	}

	public static int textWidth(String s, GraficoTexto g) {
		return textWidth(s,g,g.getFont());
	}

	public static int textWidth(String s, GraficoTexto g, Font f) {
		if(esModoTexto(g.imp)) return s.length()*72/g.imp.cod.pitch;
		return textWidth(s,g.g,f);
	}

	private static boolean esModoTexto(Impresora imp) {
		return imp!=null && imp.modoDriver!=1 && imp.cod!=null && imp.cod.pitch>0;
	}

	public static int getSpacing(Font f) {
		return gMedidas.getFontMetrics(f).getHeight();
	}

	public static int getSpacing(GraficoTexto g, Font f) {
		if(g==null || g.g==null) return getSpacing(f);
		return g.g.getFontMetrics(f).getHeight();
	}

	public static String getSAbreviado(String s, Graphics2D g, int ancho) {
		FontMetrics fm=g.getFontMetrics();
		while(s.length()>0 && fm.stringWidth(s+"...")>ancho) s=s.substring(0,s.length()-1);
		return s+"...";
	}

	public static String getSAbreviado(String s, GraficoTexto g, int ancho) {
		while(s.length()>0 && textWidth(s+"...",g)>ancho) s=s.substring(0,s.length()-1);
		return s+"...";
	}

	// Líneas separadas por "//" o fin de línea.
	public static Vector<String> getLineas(String s) {
		Vector<String> resp=new Vector<String>();
		for(String linea:s.replace("\n","//").split("//",-1)) resp.add(linea);
		return resp;
	}

	public static Vector<String> getLineas(String s, Font f, int ancho) {
		return getLineas(s,null,f,ancho,null);
	}

	public static Vector<String> getLineas(String s, Font f, int ancho, Vector<Boolean> conEOLs) {
		return getLineas(s,null,f,ancho,conEOLs);
	}

	// Con las medidas de la impresora (en modo texto, las de sus caracteres).
	public static Vector<String> getLineas(String s, Font f, int ancho, Impresora imp) {
		LayoutTexto lt=new LayoutTexto(0,ancho,0);
		repartir(lt,s,null,f,imp);
		if(lt.size()==0) lt.add("",false);
		return lt.lineas;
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
		if(esModoTexto(imp)) return textWidth(s,null,imp);
		if(g!=null) return textWidth(s,g,f);
		return textWidth(s,f);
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

	// -- SISTEMA

	// Nombre del sistema operativo en mayúsculas (ej: "WINDOWS 10", "LINUX").
	public static String nombreSO=System.getProperty("os.name").toUpperCase();
}
