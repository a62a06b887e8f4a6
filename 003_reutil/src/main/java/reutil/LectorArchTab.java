package reutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

// Lee un archivo tipo CSV (separado por comas, tabs, o algún otro caracter delimitador)
public class LectorArchTab {
	/**
	 * The separator is only set through the leer overloads; guardar writes with whichever one was
	 * last used, tab if none.
	 */
	private File archivo;
	private int nCols;
	private char sep = '\t'; // puede ser ';', ',', etc.

	public LectorArchTab(File archivo) {
		this.archivo = archivo;
		nCols = -1;
	}
	public LectorArchTab(File archivo, int nCols) {
		this.archivo = archivo;
		this.nCols = nCols;
	}

	public Informe leer(char sep) throws Exception {
		this.sep = sep;
		return leer();
	}
	public Informe leer(String charSep) throws Exception {
		this.sep = charSep.charAt(0);
		return leer();
	}
	public Informe leer(char sep, int nFilas) throws Exception {
		this.sep = sep;
		return leer(nFilas);
	}
	public Informe leer() throws Exception {
		return leer(-1);
	}
	/**
	 * nFilas -1 reads every line. When nCols is -1 it is counted from the first line once and
	 * kept, so later reads reuse it.
	 */
	public Informe leer(int nFilas) throws Exception {
		if (nCols == -1) {
			nCols = autodetectarNCols();
		}
		BufferedReader reader = new BufferedReader(new FileReader(archivo));
		Informe informe = new Informe();
		String linea;
		while ((linea = reader.readLine()) != null) {
			Vector<Object> fila = new Vector<>();
			// Every row gets exactly nCols fields. Lines with fewer separators are padded with "",
			// and fields past nCols are dropped.
			for (int i = 0 ; i < nCols ; i++) {
				String elem = leerCampo(linea, i);
				fila.add(elem);
			}

			informe.agregarFila(fila);
			if (nFilas != -1 && informe.size() >= nFilas) {
				break;
			}
		}
		reader.close();
		informe.inicializarColumnas(nCols);
		// Column titles are letters, A for column 0, B for column 1, and so on.
		informe.ponerTitulosLetras();
		return informe;
	}

	/**
	 * Returns field col, trimmed, with sep as the only delimiter (no quoting). Example with sep
	 * tab on "a<tab><tab>c": col 1 gives "" and col 2 gives "c".
	 */
	private String leerCampo(String linea, int col) {
		int i = 0;
		int cual = 0;
		while (cual != col) {
			if (i == linea.length()) return "";
			if (linea.charAt(i) == sep) cual++;
			i++;
		}
		if (i == linea.length()) return "";
		if (linea.charAt(i) == sep) return "";
		
		int j = i+1;
		while (!(j == linea.length())) {
			if (linea.charAt(j) == sep) break;
			j++;
		}
		return linea.substring(i, j).trim();
	}
	/**
	 * Separators in the first line plus one, so "a;b;c" with ';' gives 3. An empty file gives 0
	 * and every row is empty.
	 */
	private int autodetectarNCols() throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(archivo));
		String linea;
		linea = reader.readLine();
		if (linea == null) {
			reader.close();
			return 0;
		}
		int n = 1;
		for (int i = 0 ; i < linea.length() ; i++) {
			if (linea.charAt(i) == sep) n++;
		}
		reader.close();
		return n;
	}

	/**
	 * Reads column nCol (from 0) of a tab-separated file. With soloNumeros only the cells holding
	 * a whole number are kept, as Long (titles and empty cells are skipped); otherwise every cell
	 * is kept as text. A column past the end throws.
	 */
	public static Vector<Object> leerColumna(File archivo, int nCol, boolean soloNumeros) throws Exception {
		Informe inf = new LectorArchTab(archivo).leer();
		Vector<Object> resp = new Vector<Object>();
		for (int i = 0 ; i < inf.size() ; i++) {
			String celda = "" + inf.get(i, nCol);
			if (!soloNumeros)
				resp.add(celda);
			else if (Validador.esLong(celda))
				resp.add(Long.parseLong(celda));
		}
		return resp;
	}

	public void guardar(Informe inf, String nombre) throws Exception {
		PrintWriter out = new PrintWriter(new FileWriter(nombre));
		for (int i = 0 ; i < inf.size() ; i++) {
			Vector<Object> fila = inf.getFila(i);
			for (int j = 0 ; j < fila.size() ; j++) {
				// The separator goes only between fields, so a row of 3 values writes 2
				// separators.
				if (j != 0) out.print(""+sep);
				out.print("" + fila.get(j));
			}
			out.println();
		}
		out.close();
	}
}
