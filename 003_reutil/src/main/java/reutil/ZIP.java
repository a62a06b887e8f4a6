package reutil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;

/**
 * Utilidades para comprimir y descomprimir datos y archivos ZIP.
 */
public class ZIP{

	/**
	 * Output is in zlib format and can be read back with getDescomprimido.
	 */
	public static byte[] getComprimido(byte[] b){

		Deflater d=new Deflater();
		d.setLevel(Deflater.BEST_COMPRESSION);

		d.setInput(b);
		ByteArrayOutputStream baos=new ByteArrayOutputStream(b.length);
		// finish() must come before the loop, or finished() never becomes true.
		d.finish();
		byte[] buf = new byte[1024];
		while (!d.finished()) {
			int count = d.deflate(buf);
			baos.write(buf, 0, count);
		}
		d.end();
		try {baos.close();} catch(Exception er){}
		byte[] resp=baos.toByteArray();
		// Sizes use integer division, so 3000 bytes prints as 2 Kb and anything under 1024 bytes
		// prints as 0.
		System.out.println("compresión xml de "+(b.length/1024)+" a "+(resp.length/1024)+" Kb");
		return resp;

	}

	/**
	 * Inverse of getComprimido; throws DataFormatException if the input is not zlib data.
	 */
	public static byte[] getDescomprimido(byte[] comprimidos) throws IOException, DataFormatException {
        Inflater descomprimir = new Inflater();
        descomprimir.setInput(comprimidos);
        ByteArrayOutputStream salida = new ByteArrayOutputStream(comprimidos.length);
        byte[] b = new byte[1024];
        try {
        while (!descomprimir.finished()) {
            int count = descomprimir.inflate(b);
            if (count == 0 && (descomprimir.needsInput() || descomprimir.needsDictionary()))
                throw new DataFormatException("Datos comprimidos incompletos");
            salida.write(b, 0, count);
        }
        } finally {
            descomprimir.end();
        }
        salida.close();
        byte[] resp=salida.toByteArray();
        return resp;
	}

	/**
	* Crea un archivo ZIP con todo el contenido del directorio, pero luego cuando
	* se descomprime todo el contenido queda contenido en un directorio con el mismo
	* nombre que el argumento dir de ésta función
	*/
	public static void zipearDir(String dir, String zipFile) throws IOException {
		zipearDir(dir, zipFile, new Vector<String>(), new Vector<String>()); //no excluye ninguno
	}
	
	/**
	 * Crear un zip agregando todos los archivos de un directorio. Se puede excluir archivos que terminen
	 * con ciertos nombres, o que lleven ciertos nombres.
	 * @param dir Directorio completo con todos los archivos que se van a agregar al zip.
	 * @param zipFile Zip que se creará.
	 * @param nombresSinExtIncluidos Lista con nombres de archivos a incluir. Si es null o vacía incluye todos los archivos.
	 * @param excluidos Lista con terminaciones de rutas de archivos a excluir (se comparan con la ruta en mayúsculas).
	 * @throws java.io.IOException
	 */
	public static void zipearDir(String dir, String zipFile, Vector<String> nombresSinExtIncluidos, Vector<String> excluidos) throws IOException {
		// Same as the full version, with no extra files.
		zipearDir(dir, zipFile, new Vector<String>(), nombresSinExtIncluidos, excluidos);
	}

	public static void zipearDir(String dir, String zipFile, Vector<String> archivosExtra, Vector<String> nombresSinExtIncluidos, Vector<String> excluidos) throws IOException {
		// Creo el stream dónde pondré el zip
		File d=new File(new File(dir).getAbsolutePath());
		// baseDir is the parent of dir, so entry names start with the folder name: dir /a/b/c and
		// file /a/b/c/x.txt give c/x.txt.
		String baseDir=d.getParent();
		// A root-level dir such as /tmp has "/" as its parent; trimming it to "" keeps the +1
		// offset below correct.
		if (baseDir.endsWith(File.separator))
			baseDir=baseDir.substring(0, baseDir.length()-File.separator.length());
		byte[] buf = new byte[4096];
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
		// repito la función recursiva con cada archivo del directorio
			agregarDirAZip(out, buf, d, baseDir, nombresSinExtIncluidos, excluidos);
			// Extra files are added after the directory, each named only by its file name, with no
			// folder.
			for (int i=0; i<archivosExtra.size(); i++)
				agregarArchivoAZip(archivosExtra.get(i), out);
		} finally {
		out.close();
		}
	}

	public static void zipearArchivo(String nombreArchivo, String zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		agregarArchivoAZip(nombreArchivo, out);
		out.close();
	}

	private static void agregarArchivoAZip(String archivo, ZipOutputStream out) throws IOException{
			File f=new File(archivo).getAbsoluteFile();
			File d=new File(new File(archivo).getAbsolutePath());
			String baseDir=d.getParent();
			if (baseDir.endsWith(File.separator))
				baseDir=baseDir.substring(0, baseDir.length()-File.separator.length());
			BufferedInputStream in=new BufferedInputStream(new FileInputStream(f));
			try {
			// baseDir is the file's own parent, so the entry name is just the file name.
			ZipEntry entry = new ZipEntry(f.getPath().substring(baseDir.length()+1)); // divide la parte root de todo el archivo
			out.putNextEntry(entry);
			// Copio un buffer por vez, de entrada a salida
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			entry.setTime(f.lastModified());
			} finally {
			in.close();
			}
	}
	
	/**
	 * The entry is named archivo.nombre exactly as given; both the input stream and the entry are
	 * closed here.
	 */
	public static void agregarArchivoAZip(Archivo archivo, ZipOutputStream out) throws IOException{
			BufferedInputStream in=new BufferedInputStream(archivo.getBIS());
			ZipEntry entry = new ZipEntry(archivo.nombre);
			out.putNextEntry(entry);
			// Copio un buffer por vez, de entrada a salida
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.closeEntry();
	}
	
	/**
	 * Each line of manifs.txt is "jar,dir", split at the first comma, so the jar path cannot
	 * contain a comma.
	 */
	public static void main(String[] args) throws Exception{
	Archivo lista=new Archivo();
	lista.cargarTexto(new File("manifs.txt"));
		for (int i=0; i<lista.lineas.size(); i++){
			String linea=lista.lineas.get(i);
			String jarOrig=linea.substring(0, linea.indexOf(","));
			String dirManif=linea.substring(linea.indexOf(",")+1);
			if (!fixManifest(jarOrig, dirManif))
				UtilI.showError((JDialog)null, "Error");
		}
		UtilI.showMessage((JDialog)null, "Ok");
	}
	
	/**
	 * Builds temp.jar in the working directory, then replaces jarOrig with it; returns false if
	 * the delete or the rename fails.
	 */
	public static boolean fixManifest(String jarOrig, String dirManif) throws Exception{

		// Se arma un jar temporal con el META-INF de dirManif y el resto del jar original

		File fTemp=new File("temp.jar");
		byte[] buf = new byte[1024];

		// Abrir archivo comprimido
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(jarOrig)));
		try {

		// Abrir archivo de salida
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(
				fTemp)));
		try {

			// Primero agregar la carpeta META-INF con el manifest actualizado
			agregarDirAZip(out, new File(dirManif+File.separator+"META-INF"), dirManif);

			// Copiar las entradas del archivo de entrada, salvo las de META-INF
			ZipEntry elem = in.getNextEntry();
			while (elem != null) {
				// Any entry whose name contains META-INF, in any case, is dropped; the replacement
				// comes from dirManif.
				if (!elem.getName().toUpperCase().contains("META-INF")){
					// Entry names are written with '/' as the separator.
					ZipEntry elemOut=new ZipEntry(elem.getName().replace(File.separator, "/"));
					out.putNextEntry(elemOut);
					int len;
					// On a ZipInputStream, -1 marks the end of the current entry, not of the whole
					// archive.
					while ((len = in.read(buf)) != -1)
						out.write(buf, 0, len);
					elemOut.setTime(elem.getTime());
					out.closeEntry();
				} else {
						System.out.println(jarOrig+"   "+elem.getName());
				}
				elem = in.getNextEntry();
			}

			// Cerrar
		} finally {
		out.close();
		}
		} finally {
		in.close();
		}
		Util.pausa(20);
		boolean ok;
		ok=new File(jarOrig).delete();
		// If the delete succeeds but the rename fails, jarOrig is gone and only temp.jar is left.
		ok=ok && fTemp.renameTo(new File(jarOrig));
		return ok;
	}

	private static void agregarDirAZip(ZipOutputStream out, File dir, String baseDir) throws IOException {
		agregarDirAZip(out, new byte[4096], dir, baseDir, new Vector<String>(), new Vector<String>()); //no excluye ninguno
	}

	/**
	 * Recurses into subdirectories; entry names are paths relative to baseDir, using '/'.
	 */
	private static void agregarDirAZip(ZipOutputStream out, byte[] buf, File dir, String baseDir, Vector<String> nombresSinExtIncluidos, Vector<String> excluidos) throws IOException {
		// Obtengo todos los elementos (archivos o directorios) que hay en dir
		String[] arch=dir.list();
		if (arch==null)
			throw new IOException("No se puede leer la carpeta "+dir);
		for (int i=0; i<arch.length; i++){
			File f=new File(dir, arch[i]);
			if (f.isDirectory())
				agregarDirAZip(out, buf, f, baseDir, nombresSinExtIncluidos, excluidos); // es recursiva
			else {
				// Exclusion suffixes are compared with the upper-cased path, so they only match
				// when given in upper case.
				String s=f.getPath().toUpperCase();
				boolean seIncluye=true;
				if (excluidos!=null){
					for (String ex : excluidos){
						if (s.endsWith(ex)){
							seIncluye=false;
							break;
						}
					}
				}
				// A non-empty inclusion list replaces the exclusion result: the file is then
				// included based only on its name.
				if (nombresSinExtIncluidos!=null && nombresSinExtIncluidos.size()>0){
					System.out.println("getName="+f.getName());
					seIncluye=Util.estaAqui(f.getName(), nombresSinExtIncluidos);
				}
				if (seIncluye){
					BufferedInputStream in=new BufferedInputStream(new FileInputStream(f));
					try {
					// Drops baseDir and one separator: baseDir /a/b and file /a/b/c/x.txt give
					// c/x.txt.
					ZipEntry entry = new ZipEntry(f.getPath().substring(baseDir.length()+File.separator.length())
							.replace(File.separator, "/"));
					out.putNextEntry(entry);
					// Copio un buffer por vez, de entrada a salida
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					entry.setTime(f.lastModified());
					} finally {
					in.close();
					}
					out.closeEntry();
				}
			}
		}
	}

	/**
	 * Only checks that the file opens as a zip; any exception, including a missing file, gives
	 * false.
	 */
	public static boolean esZIP(File archivo){
		try {
			ZipFile texto=new ZipFile(archivo);
			texto.entries();
			texto.close();
			return true;
		} catch (Exception ex){
			return false;
		}
	}

	/**
	 * True when every prefix in dirsIncluidos, compared case-insensitively, starts some entry
	 * name. Matched prefixes are removed from the caller's vector.
	 */
	public static boolean ZIPcontiene(File archivo, Vector<String> dirsIncluidos){
		try {
			ZipFile zip=new ZipFile(archivo);
			Enumeration<? extends ZipEntry> entradas=zip.entries();
			ZipEntry entrada=null;
			String d;
			while (entradas.hasMoreElements()){
				entrada=(ZipEntry)entradas.nextElement();
				for (int i=0; i<dirsIncluidos.size(); i++){
					d=dirsIncluidos.get(i);
					if (entrada.getName().toUpperCase().startsWith(d.toUpperCase())){
						dirsIncluidos.remove(i);
						// Step back so the element that shifted into slot i is checked as well.
						i--;
					}
				}
			}
			zip.close();
			if (dirsIncluidos.size()>0)
				return false;
			else
				return true;
		} catch (Exception ex){
			return false;
		}
	}

	/**
	 * Creates all directories first, then all files; each name is checked to resolve inside
	 * dirDonde before anything is written.
	 */
	public static void descomprimir(String zipFile, String dirDonde) throws Exception {
		// Entry names are appended by plain concatenation, so a trailing separator is needed.
		if (!dirDonde.endsWith(File.separator))
			dirDonde=dirDonde+File.separator;
		ZipFile zip=new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entradas=zip.entries();
			System.out.println(zip.size()+" entradas.");
			Vector<ZipEntry> zipDirs=new Vector<ZipEntry>();
			Vector<ZipEntry> zipArchs=new Vector<ZipEntry>();
			while (entradas.hasMoreElements()){
				ZipEntry en=(ZipEntry)entradas.nextElement();
				if (en.isDirectory())
					zipDirs.add(en);
				else
					zipArchs.add(en);
			}
			// Primero creamos todos los directorios del zip
			for (ZipEntry ent : zipDirs){
				System.out.println("Creando directorio: "+ent.getName());
				verificarDestino(dirDonde, ent.getName());
				Util.crearDir(new File(dirDonde+ent.getName()).getAbsolutePath());
			}
			// luego crear todos los archivos
			for (ZipEntry ent : zipArchs){
				System.out.println("Creando archivo: "+ent.getName());
				verificarDestino(dirDonde, ent.getName());
				// Parent folders are created even when the zip has no directory entries for them.
				Util.crearDir(new File(dirDonde+ent.getName()).getParentFile().getAbsolutePath());
				copyInputStream(zip.getInputStream(ent),
							new BufferedOutputStream(new FileOutputStream(dirDonde+ent.getName())));
			}
		} finally {
		zip.close();
		}
	}

	private static void verificarDestino(String dirDonde, String nombre) throws IOException {
		File base=new File(dirDonde).getCanonicalFile();
		File destino=new File(dirDonde+nombre).getCanonicalFile();
		// Canonical paths resolve ".." and links, so an entry such as ../x is rejected with an
		// IOException.
		if (!destino.toPath().startsWith(base.toPath()))
			throw new IOException("Entrada fuera del directorio de destino: "+nombre);
	}

	/**
	 * Closes both streams after copying, including streams opened by the caller.
	 */
	public final static void copyInputStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while((len = in.read(buffer)) >= 0)
			out.write(buffer, 0, len);
		in.close();
		out.close();
	}

}
