/*
 * Buffers SQL statements for one company and appends them to log_actual.txt under
 * respaldos/emp_<id>/, later renaming that file to the next log_N_.txt number. init must run
 * first, because it sets dir and opens the file through reanudar. Statements issued between
 * iniTrans and finTrans join the main buffer only on finTrans, and cancelarTrans drops them.
 * getArchivosPosteriores reads back the logs numbered above a given one, in ascending order.
 */
package reutil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Vector;

public class LogSQL {
	public String id; // el id de la empresa
	private Vector<String> detalles = new Vector<String>();
	private Vector<String> detallesTran = new Vector<String>();
	private String dir;
	private File f;
	private PrintWriter out;
	/**
	 * Time the current file was opened, checked by guardarInt against a one-minute limit.
	 */
	private long tiempoUltimoArchivo = -1;

	public void init(Usuario usuario) throws SQLException, IOException
	{
		id = usuario.idEmpresa;
		detalles = new Vector<String>();
		detallesTran = new Vector<String>();
		dir = "respaldos" + File.separator + "emp_" + id + File.separator;
		try {
			new File( dir ).mkdirs();
		}
		catch (Exception e) {}
		reanudar();
	}
	
	/**
	 * True while out is open; reanudar does nothing when it is already set, and guardarInt writes
	 * nothing while it is clear.
	 */
	private boolean andando = false;
	public void reanudar() throws IOException {
		if (andando) return;
		f  = new File(dir + "log_actual.txt");
		if (f.exists()) {
			out = new PrintWriter(new FileWriter(f, true),true);
		}
		else {
			out = new PrintWriter(new FileWriter(f));
		}
		tiempoUltimoArchivo = System.currentTimeMillis();
		andando = true;
	}	
	/**
	 * Creates an empty marker file numbered one above the highest log, with cuando in its name.
	 * When logging is active, the current file is rotated first: with log 7 the highest, a
	 * non-empty current file becomes log_8_.txt and the marker becomes log_9_<cuando>.txt.
	 */
	public synchronized void marcarRespaldoSacado(String cuando) throws IOException {
		if (andando) {
			suspender();
			int nUltimoLog = getNUltimoLog();
			File fr  = new File(dir + "log_" + (nUltimoLog+1) + "_" + cuando + ".txt");
			fr.createNewFile();
			reanudar();
			return;
		}
		int nUltimoLog = getNUltimoLog();
		File fr  = new File(dir + "log_" + (nUltimoLog+1) + "_" + cuando + ".txt");
		fr.createNewFile();
	}


	public synchronized void agregarDetalle(Usuario usuario, String s) throws IOException {
		// Statements beginning with INSERT INTO IMPRESION or DELETE FROM IMPRESION, in any letter
		// case, are never logged.
		if (s.toUpperCase().startsWith("INSERT INTO IMPRESION")) return;
		if (s.toUpperCase().startsWith("DELETE FROM IMPRESION")) return;
		if (enTransaccion) {
			detallesTran.add(s);
			// Prints progress at 200, 400 and each further multiple of 200 pending statements.
			if (detallesTran.size() > 100 && (detallesTran.size() % 200 == 0)) {
				System.out.println("van " + detallesTran.size() + " reg.log");
			}
			return;
		}
		detalles.add(s);
		guardarQuizas();
	}
	
	private boolean enTransaccion = false;
	public synchronized void iniTrans(Usuario usuario) {
		enTransaccion = true;
		// A second iniTrans before finTrans discards the statements still pending from the first.
		detallesTran.clear();
	}
	public synchronized void finTrans(Usuario usuario) throws IOException {
		enTransaccion = false;
		for (int i = 0 ; i < detallesTran.size() ; i++) {
			String s = detallesTran.get(i);
			detalles.add(s);
		}
		detallesTran.clear();
		guardarQuizas();
	}
	public synchronized void cancelarTrans(Usuario usuario) {
		enTransaccion = false;
		detallesTran.clear();
	}
	
	private void guardarQuizas() throws IOException {
		if (detalles.size() < 10000) return;
		guardarInt();
	}
	
	public synchronized void guardar() throws IOException {
		guardarInt();
	}
	private void guardarInt() throws IOException {
		if (!andando) return;
		// Hay que ver si el actual se tiene que singularizar con un nombre más descriptivo
		long porteArchivo = f.length();
		// Keeps the current file only while it is under 3000000 bytes and is either empty or was
		// opened less than a minute ago. Otherwise suspender writes the buffer into the old file
		// and renames it, and reanudar opens a fresh one, so a 500-byte file opened two minutes
		// ago is rotated.
		if (porteArchivo < 3000000 && (porteArchivo <= 0 || (tiempoUltimoArchivo+1*60*1000 > System.currentTimeMillis()))) {
			// Seguir con el archivo actual
		}
		else {
			suspender(); // guarda a disco
			reanudar();
			return;
		}
		guardarEnLogActual();
	}
	private boolean guardarEnLogActual() {
		if (detalles.size() == 0) return false;
		for (int i = 0 ; i < detalles.size() ; i++) {
			String s = detalles.get(i);
			// The semicolon after each statement lets the file be read back as a script.
			out.println(s + ";");
		}
		out.flush();
		detalles.clear();
		System.out.println("Log actualizado");
		return true;
	}
	public void suspender() {
		guardarEnLogActual();
		out.close();
		andando = false;
		crearLog();
	}
	private void crearLog() { // lo renombra con el siguiente número de log
		// A non-empty file becomes log_N_.txt, with N one above the highest number found. A failed
		// rename saves an error file and is retried once after 350 ms, and the original is deleted
		// only after a successful rename.
		if (f.length() != 0) {
			Util.pausa(50);
			int nLogNuevo = getNUltimoLog() + 1;
			File fLog = new File("respaldos" + File.separator + "emp_" + id + File.separator + "log_" + nLogNuevo + "_.txt" );
			File f2 = new File(f.getAbsolutePath());
			boolean ok;
			if (!(ok = f2.renameTo(fLog))) {
				// Si falla el renombrado se deja constancia en un archivo de error y se reintenta
				Archivo archivoError = new Archivo(Archivo.TIPO_TEXTO);
				archivoError.setValor("nLog","" + nLogNuevo);
				try { archivoError.guardarComo(new File("error_renombrado_" + new FechaHora().getSParaNombreArchivo() + ".txt")); } catch (Exception e) {}

				Util.pausa(350);
				if (!(ok = f2.renameTo(fLog))) {
					Archivo archivoError2 = new Archivo(Archivo.TIPO_TEXTO);
					archivoError2.setValor("nLog","" + nLogNuevo);
					try { archivoError2.guardarComo(new File("error_renombrado_" + new FechaHora().getSParaNombreArchivo() + "__2.txt")); } catch (Exception e) {}
				}
			}

			Util.pausa(50);
			if (ok) { // si no se pudo renombrar, el archivo no se borra
				f.delete();
			}
		}
		else {
			Util.pausa(50);
			f.delete();
		}
	}
	
	/**
	 * Takes the number between the last 'log_' and the last '_d', or else the last '_.txt'. For
	 * example, 'LOG_12_.txt' gives 12, while 'log_actual.txt' and names not ending in .txt give
	 * -1.
	 */
	public static int getNArchivo(String nombreCorto) {
		String nombre = nombreCorto.toLowerCase();
		if (!nombre.endsWith(".txt")) return -1; // ese archivo no lo miramos xq no queremos nada
		
		int dondeIni = nombre.lastIndexOf("log_") + 4;
		if (dondeIni == 3) return -1;
		int dondeFin = nombre.lastIndexOf("_d"); // return: -1 si no encuentra una cadena!
		if (dondeFin == -1) dondeFin = nombre.lastIndexOf("_.txt");
		if (dondeFin == -1) return -1;
		String sn = nombre.substring(dondeIni, dondeFin);
		return  Integer.parseInt(sn);
	}
	private int getNArchivo(File f) {
		return getNArchivo(f.getName());
	}
	
	private int getNUltimoLog() { // del log_ así encontramos el número mayor guardado
		File fDir = new File(dir);

		File archivos[] = fDir.listFiles();
		int nLogMax = 0;
		for (int i = 0 ; i < archivos.length ; i++) {
			int nLog = getNArchivo(archivos[i]);
			if (nLog > nLogMax) nLogMax = nLog;
		}
		return nLogMax;
	}
	
	//////////////////////////////////////////////////////////////// Para obtener el script siguiente al último respaldo
	public Vector<Archivo> getArchivosPosteriores(int nLogAnt) throws Exception {
		Vector<Archivo> resp = new Vector<>();
		File fDir = new File(dir);
		File archivos[] = fDir.listFiles();

		for (int i = 0 ; i < archivos.length ; i++) {
			String nombre = archivos[i].getName();
			int nLog = getNArchivo(nombre);
			if (nLog > nLogAnt) {
				Archivo archivo = new Archivo();
				archivo.cargarTextoScriptSQL(archivos[i], null, -1);
				resp.add(archivo);
			}
		}
		
		
		// Hay que poner en orden!
		for (int cv = 0 ; cv < resp.size()-1 ; cv++) {
			// Bubble sort, ascending by the number in each Archivo's nombre.
			for (int i = 0 ; i < resp.size()-1-cv ; i++) {
				Archivo archivoA = resp.get(i);
				Archivo archivoB = resp.get(i+1);
				if (getNArchivo(archivoA.nombre) > getNArchivo(archivoB.nombre)) {
					resp.set(i+1, archivoA);
					resp.set(i, archivoB);
				}
			}
		}
		return resp;
	}
	
	/**
	 * Para replicación: los logs de la carpeta dir posteriores a nLogAnt, en orden y comprimidos.
	 * Un log que no se pudo leer va con estado ESTADO_ERROR y los siguientes no se envían.
	 */
	public static Vector<Archivo> getArchivosPosteriores(String dir, int nLogAnt) {
		Vector<Archivo> resp = new Vector<>();
		File archivos[] = new File(dir).listFiles();
		if (archivos == null) return resp;
		// Sorting by log number puts the oldest files first. Names without a number give -1 and
		// are skipped below whenever nLogAnt is -1 or more.
		java.util.Arrays.sort(archivos, (a, b) -> getNArchivo(a.getName()) - getNArchivo(b.getName()));
		for (int i = 0 ; i < archivos.length ; i++) {
			if (getNArchivo(archivos[i].getName()) <= nLogAnt) continue;
			Archivo archivo = new Archivo();
			// Added before loading, so a file that fails still appears last in the result, marked
			// with the error state.
			resp.add(archivo);
			try {
				archivo.cargar(archivos[i]);
				archivo.comprimir();
			}
			catch (Exception e) {
				archivo.nombre = archivos[i].getName();
				archivo.estado = Archivo.ESTADO_ERROR;
				break;
			}
		}
		return resp;
	}
	
}
