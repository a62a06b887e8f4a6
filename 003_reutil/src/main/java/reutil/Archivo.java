package reutil;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class Archivo implements Serializable {
	
    public static int TIPO_TEXTO=1, TIPO_BINARIO=2;
	
	public String nombre;
	
	// Es TIPO_TEXTO si el contenido se maneja como líneas (en "lineas").
	// Es TIPO_BINARIO si el contenido se maneja como bytes (en "datos").
	public int tipo=TIPO_BINARIO;
	
	// Sólo existe cuando tipo==TIPO_BINARIO.
	public byte[] datos;
	
	// Sólo se usa cuando tipo==TIPO_TEXTO.
	public Vector<String> lineas;
	
	public Fecha fechaModif;
	public Hora horaModif;
	
	public long idArchivoGrande=-1; // ES ACEPTABLE ASIGNAR DIRECTAMENTE
	public int nPartesArchivoGrande=-1; // ES ACEPTABLE ASIGNAR DIRECTAMENTE
		
	public Archivo() { reset(); }
	public Archivo(File f, int modo) throws Exception { reset(); tipo=modo; if(tipo==TIPO_BINARIO) cargar(f); else cargarTexto(f); }
	public Archivo(int modo) { reset(); tipo=modo; }
	
	public Archivo(String nombre, byte[] datos) { reset(); this.nombre=nombre; setDatos(datos); }
	public Archivo(byte[] datos) { reset(); setDatos(datos); }
	
	public void reset() {
		nombre=""; tipo=TIPO_BINARIO; datos=null; lineas=new Vector<String>(); fechaModif=null; horaModif=null;
	}
	
	// -- MÁS PRIMITIVOS

	public void setDatos(byte[] datos) { tipo=TIPO_BINARIO; this.datos=datos; }

	public void agregarLinea(String linea) { tipo=TIPO_TEXTO; lineas.add(linea); }
	
	// Si la extensión actual es "era" (sin importar mayúsculas), la reemplaza por "sera" EXPRESADA EN MINÚSCULA.
	public void cambiarExtension(String era, String sera) {
		if(getExtension().equalsIgnoreCase(era)) nombre=nombre.substring(0,nombre.lastIndexOf(".")+1)+sera.toLowerCase();
	}

    // Devuelve la extension (en minúscula) de nombre, sin el "."!!!.
    public String getExtension() { return nombre.substring(nombre.lastIndexOf(".")+1).toLowerCase(); }
	
	public ByteArrayInputStream getBIS() {
		return new ByteArrayInputStream(datos);
	}
	
	// lanza una excepción en caso de no lograr guardar. dir no debe terminar con el separador de carpetas.
	public void guardarEn(String dir) throws Exception {
		Util.crearDir(dir);
		File f=new File(dir+""+File.separator+""+nombre);
		guardarComo(f);
	}

	// lanza una excepción en caso de no lograr guardar
	public void guardarComo(File f) throws Exception {
		
		File fDir=f.getAbsoluteFile().getParentFile();
		fDir.mkdirs();
		
        if(tipo==TIPO_BINARIO) {
			
			BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(f));
			try {
				out.write(datos,0,datos.length);
				out.flush();
			} finally {
				out.close();
			}
			
		} else {
			
            PrintWriter out=new PrintWriter(new FileWriter(f));
			
			for(int i=0; i<lineas.size(); i++) out.println(lineas.get(i));

            out.flush();
            out.close();
			
		}
		
	}

	// lanza una excepción en caso de no lograr cargar
	public void cargar(File f) throws Exception /* SIEMPRE BINARIO */ {
		tipo=TIPO_BINARIO;
		nombre=f.getName();
		long tiempo=f.lastModified();
		fechaModif=new Fecha(tiempo);
		horaModif=new Hora(tiempo);
		
		datos=new byte[(int)f.length()];
        lineas.clear();

        BufferedInputStream in=new BufferedInputStream(new FileInputStream(f));
		in.read(datos,0,datos.length);
		in.close();
	}
	
	public void cargarTexto(File f) throws IOException {
        cargarTexto(f,null,-1);
    }
	
    
    public void cargarTexto(File f, int nMaxLineas) throws IOException {
        cargarTexto(f,null,nMaxLineas);
    }

    public void cargarTexto(File f, String charset, int nMaxLineas) throws IOException /* SIEMPRE TEXTO */ {
		tipo=TIPO_TEXTO;
		nombre=f.getName();
		long tiempo=f.lastModified();
		fechaModif=new Fecha(tiempo);
		horaModif=new Hora(tiempo);
		
		datos=null;
        lineas.clear();

        BufferedReader in;
        
        if(charset!=null) in=new BufferedReader(new InputStreamReader(new FileInputStream(f),charset));
        else in=new BufferedReader(new FileReader(f));
        
		String linea;
		while((linea=in.readLine())!=null) {
			lineas.add(linea);
            if(nMaxLineas!=-1 && lineas.size()>=nMaxLineas) break;
		}
		
		in.close();

	}
	
    // Separa el contenido en sentencias terminadas en ';' fuera de comillas simples (cada una incluye su ';').
    //   A cada sentencia se le quita un "\r" y luego un "\n" iniciales. Lo que quede después del último ';' se descarta.
    public void cargarTextoScriptSQL(File f, String charset, int nMaxLineas) throws IOException /* SIEMPRE TEXTO */ {
		tipo=TIPO_TEXTO;
		nombre=f.getName();
		long tiempo=f.lastModified();
		fechaModif=new Fecha(tiempo);
		horaModif=new Hora(tiempo);
		
		datos=null;
        lineas.clear();

        BufferedReader in;
        
        if(charset!=null) in=new BufferedReader(new InputStreamReader(new FileInputStream(f),charset));
        else in=new BufferedReader(new FileReader(f));
        
        String linea="";
        
        boolean dentroComillas=false;
        
        int aux;
        char c;
        
		while((aux=in.read())!=-1) {
            c=(char)aux;
            if(c=='\'') { dentroComillas=!dentroComillas; linea+=c; }
            else if(!dentroComillas && c==';') {
                linea+=c;
                
                if(linea.startsWith("\r")) linea=linea.substring(1);
                if(linea.startsWith("\n")) linea=linea.substring(1);
                
                lineas.add(linea);
                if(nMaxLineas!=-1 && lineas.size()>=nMaxLineas) break;
                linea="";
            }
            else linea+=c;
		}
		
		in.close();

	}
	
	
	// -- MÁS SOBRE MODO TEXTO
	
	// Si no encuentra entrega null. Asume que "lineas" tiene información en modo TIPO_TEXTO.
	public String getValor(String campo) { 
		for(int i=0; i<lineas.size(); i++) {
			String s=lineas.get(i);
			if(s.toUpperCase().startsWith("<"+campo.toUpperCase()+">")) {
				return s.substring(s.indexOf(">")+1,s.lastIndexOf("<"));
			}
		}
		return null;
	}

	// Asume que "lineas" tiene información en modo TIPO_TEXTO.
	public void setValor(String campo, String valor) {
		for(int i=0; i<lineas.size(); i++) {
			String s=lineas.get(i);
			if(s.toUpperCase().startsWith("<"+campo.toUpperCase()+">")) {
				lineas.set(i,"<"+campo+">"+valor+"</"+campo+">");
				return;
			}
		}
		
		lineas.add("<"+campo+">"+valor+"</"+campo+">");
	}
	
	
	// -- MÁS BINARIAS (asumen que datos tiene una imagen)
	
	// Si la imagen binaria pesa más que maxKB KB, intenta disminuir su peso.
	public void achicarImagen(int maxKB) throws IOException {
		if(datos.length<=1024*maxKB) return;
		BufferedImage img=ImageIO.read(new ByteArrayInputStream(datos));
		img=Util.getImagenBajoPeso(img,maxKB,getExtension());
		datos=Util.getBytes(img,nombre.substring(nombre.lastIndexOf(".")+1));
	}

	// Graba en la imagen su resolución (puntos por pulgada), en el formato de su extensión.
	public void setDpi(int dpi) throws IOException {
		BufferedImage img=getImagen();
		ImageWriter w=ImageIO.getImageWritersBySuffix(getExtension()).next();
		IIOMetadata meta=w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img),w.getDefaultWriteParam());
		if(getExtension().equals("png")) {
			IIOMetadataNode phys=new IIOMetadataNode("pHYs"); // puntos por metro
			phys.setAttribute("pixelsPerUnitXAxis",""+Math.round(dpi/0.0254));
			phys.setAttribute("pixelsPerUnitYAxis",""+Math.round(dpi/0.0254));
			phys.setAttribute("unitSpecifier","meter");
			IIOMetadataNode raiz=new IIOMetadataNode("javax_imageio_png_1.0");
			raiz.appendChild(phys);
			meta.mergeTree("javax_imageio_png_1.0",raiz);
		} else { // jpg/jpeg: el encabezado JFIF en puntos por pulgada
			IIOMetadataNode raiz=(IIOMetadataNode)meta.getAsTree("javax_imageio_jpeg_image_1.0");
			IIOMetadataNode jfif=(IIOMetadataNode)raiz.getElementsByTagName("app0JFIF").item(0);
			jfif.setAttribute("resUnits","1");
			jfif.setAttribute("Xdensity",""+dpi);
			jfif.setAttribute("Ydensity",""+dpi);
			meta.setFromTree("javax_imageio_jpeg_image_1.0",raiz);
		}
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		ImageOutputStream ios=ImageIO.createImageOutputStream(bos);
		w.setOutput(ios);
		w.write(new IIOImage(img,null,meta));
		ios.close();
		w.dispose();
		datos=bos.toByteArray();
	}

	// lanza una excepción en caso de no lograr obtener la imagen
	public BufferedImage getImagen() throws IOException {
		return ImageIO.read(new ByteArrayInputStream(datos));
	}
	
	
	// -- MÁS EXTRAS

	// Devuelve el peso del archivo en bytes; SIEMPRE ES APROXIMADO CUANDO ES UN ARCHIVO TEXTO, pues se considera sólo una terminación de línea.
	public long getPorteBytes() {
		if(tipo==TIPO_BINARIO) return datos.length; 
		else {
			long resp=0;			
			for(int i=0; i<lineas.size(); i++) resp+=lineas.get(i).length()+1; // 1 es SOLO UNA APROXIMACIÓN por el \n que a veces no está...
			return resp;
		}
	}
	
	// Si es un archivo texto, une las líneas con '\n' (sin '\n' después de la última);
	//    si es un archivo binario el encoding es UTF-8.
	public String getString() {
		if(tipo==TIPO_TEXTO) {
			String resp="";
			
			for(int i=0; i<lineas.size(); i++) {
				if(i>0) resp+='\n';
				resp+=lineas.get(i);
			}
			
			return resp;
		}
		
		else return getString("UTF-8");	
	}
	
	public String getString(String charset) {
		try { return new String(datos,charset); } catch(Exception e) { return null; }
	}

	// Obtiene el hash de los datos del archivo; si no se pudo calcular, devuelve null.
	public String getHash() {
		try { return Util.getHash(datos); } catch(Exception e) { return null; }
	}	
	
	public void validarUnidad() throws CException {
		nombre=Util.formatear(nombre);
	}
	
	// -- PARA ENVIAR POR RED (replicación de logs)

	public static final int ESTADO_OK=0, ESTADO_ERROR=1;
	// ESTADO_ERROR si su contenido no se pudo cargar: quien lo recibe no lo guarda.
	public int estado=ESTADO_OK;
	public boolean comprimido=false;

	// Comprime "datos" (si es texto, antes pasa sus líneas a binario).
	public void comprimir() {
		if(comprimido) return;
		if(tipo==TIPO_TEXTO) setDatos(getString().getBytes());
		datos=ZIP.getComprimido(datos);
		comprimido=true;
	}

	// Deja "datos" como estaban antes de comprimir; lanza una excepción si no lo logra.
	public void descomprimir() throws Exception {
		if(!comprimido) return;
		datos=ZIP.getDescomprimido(datos);
		comprimido=false;
	}

}
