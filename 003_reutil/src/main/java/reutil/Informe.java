/*
 * Holds a report as rows of cells (datos) with one PropCol per column, side columns kept
 * row-aligned with datos (colsExtra, looked up by name through nombresColExtra), filter lines and
 * a nested Informe of labelled totals. Rows come in from a JDBC ResultSet, arrays or Vectors, are
 * reshaped by column and row operations and sorted through the inner Comparador, then written out
 * as an XLS workbook through Apache POI, as HTML, as tab-separated text or as a Swing table model.
 * Column operations keep the cells of every row index-aligned with propsCol, and row removals and
 * sorts move every extra column with datos. comprimir and comprimir0 swap the rows for a deflated
 * byte form and set datos to null, so descomprimir must run before any row is read again. Static
 * fields carry HTML options, file naming and decimal settings shared by every instance.
 */
package reutil;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Tabla de datos con títulos, filtros y totales, exportable a XLS y HTML.
 */

public class Informe implements Serializable, Cloneable {
    /**
     * Shared by every Informe, so setOpciones on any instance changes it for all; generarHTML and
     * ponerCuerpoHTML(PrintWriter) work on a clone so one run sees fixed values, though
     * generarHTML reads usarLogo from the shared object itself.
     */
    public static OpcionesInf opciones = new OpcionesInf(); // opciones de presentación en HTML
    /**
     * generarHTML builds the logo path as the current directory, a separator, this value and
     * "logo_informes.jpg", so with the default value the path carries a doubled separator before
     * the file name.
     */
    public static String rutaLogos = File.separator; // ruta del archivo de logo
    /**
     * exportar and enviarXLSPorEmail insert "_" plus this value before the last '.' of the file
     * name, so "ventas.html" with the value "B" becomes "ventas_B.html"; only null skips the step,
     * and otherwise the name must contain a '.'.
     */
    public static String sufijoNomArchivo = ""; // sufijo agregado a los nombres de archivo generados

    /**
     * When true, ponerCuerpoHTML leaves out the filter table and the totals block; the XLS output
     * still prints both.
     */
    public static boolean esconderTotalesYFiltrosEnHTML = false;

    /**
     * Each EtiqCont becomes one line: in XLS the label plus " :" in column 0 and the content in
     * column 2, in HTML a three-cell table row.
     */
    private Vector<EtiqCont> filtros = new Vector<EtiqCont>(); // para aparecer al inicio del informe

    /**
     * Null until an annex is added; setInformeAnexo replaces the whole list with one element while
     * agregarInformeAnexo appends. In XLS each annex gets its own sheet named by its title.
     */
    private Vector<Informe> informesAnexos; // para colocar varias tablas en una misma salida en HTML y cada una en su hoja en Excel

    public boolean informesAnexosALoAncho = false; // para que salgan uno al lado del otro en HTML (no implementado en Excel)

    /**
     * Adds nowrap to the plain text cells of the HTML table; numbers, dates and noWrapHTML columns
     * are written without wrapping anyway.
     */
    public boolean unaLinea = false; // si las celdas de la tabla HTML quedan sin salto de línea

    /**
     * Rows need not have equal length, but getNCols reads the width of row 0 and most column
     * operations assume every row has it. Null while compressed and for a moment inside
     * copiar(Connection, String); size() then reports 0.
     */
    private ArrayList<ArrayList<Object>> datos = new ArrayList<ArrayList<Object>>(); // datos debe ser inicializado cargándolo desde el
                                                                                      // ResultSet o asignándolo

    private ArrayList<ArrayList<Object>> colsExtra = new ArrayList<ArrayList<Object>>(); // para mantener alguna info de apoyo (con
                                                                                          // mismo tamaño que datos)
    private ArrayList<String> nombresColExtra = new ArrayList<String>();

    /**
     * Built on demand as a two-column table (Concepto, Valor) of labelled totals; setInfTotales
     * may put a wider table here, which the XLS and HTML writers then print as a full data table
     * instead of label/value lines.
     */
    private Informe infTotales = null;

    /**
     * ponerCuerpoXLS writes it as it is and localizar calls replace on it, so it has to stay
     * non-null.
     */
    private String titulo = "";
    /**
     * Null or empty means no subtitle line; in XLS the subtitle reuses the title style.
     */
    private String subTitulo = null;

    /**
     * Stamped by every constructor and printed at the top of the XLS sheet and the HTML page;
     * clone shares the same object.
     */
    private FechaHora fechaYHoraGen = null;

    /**
     * Null until columns are named or counted; most column methods index into it without checking,
     * and column operations must keep it aligned with the cells of every row.
     */
    private ArrayList<PropCol> propsCol = null;

    /**
     * True between compressing and descomprimir; both sides test it, so a repeated call does
     * nothing.
     */
    private boolean comprimido = false;
    /**
     * Deflated text of all cells while compressed; descomprimir drops it once read.
     */
    private byte[] datosZip = null;
    /**
     * Row count at compression time: where the row rebuild stops and how many values each extra
     * column gets back.
     */
    private int nFilasEnZip = 0;
    private int[] anchosFilasZip; // the cells of each row, which descomprimir() reads back

    /**
     * One-character tags written before each value by comprimir0 and read back by getSgteDato,
     * which compares that character with the digits "0" to "9"; the FechaHora tag is a letter
     * because all ten digits are in use.
     */
    private static final int TIPO_LONG = 0;
    private static final int TIPO_INTEGER = 1;
    private static final int TIPO_BIGDECIMAL = 2;
    private static final int TIPO_STRING = 3;
    private static final int TIPO_FECHA = 4;
    private static final int TIPO_HORA = 5;
    private static final int TIPO_BOOLEAN = 6;
    private static final int TIPO_PERIODO = 7;
    private static final int TIPO_CHAR = 8;
    private static final int TIPO_MES = 9;
    private static final String TIPO_FECHAHORA = "E";

    /**
     * The new list holds the same PropCol objects as infOrig, so changing a column's properties
     * through one report changes the other, while reordering or removing columns does not. The
     * list of extra-column names is shared outright, and each extra column starts with no values.
     */
    public void copiarProps(Informe infOrig) {
        propsCol = new ArrayList<PropCol>();
        for (int i = 0; i < infOrig.propsCol.size(); i++) {
            PropCol pc = infOrig.getPC(i);
            propsCol.add(pc);
        }
        nombresColExtra = infOrig.nombresColExtra;
        colsExtra = new ArrayList<ArrayList<Object>>();
        for (int i = 0; i < nombresColExtra.size(); i++)
            colsExtra.add(new ArrayList<Object>());
    }

    /**
     * Joins the texts of the non-empty cells with commas, skipping nulls and empty text: cells 3,
     * null, "", 7 give "3,7".
     */
    public String getSDatosCol(int nCol) {
        String s = "";
        for (int i = 0; i < size(); i++)
            if (tieneAlgo(i, nCol)) {
                if (s.length() > 0)
                    s += ",";
                s += get(i, nCol);
            }
        return s;
    }

    /**
     * Cells go through getInt, so null becomes 0 and Long, BigDecimal or Double values are
     * narrowed; a String cell fails the cast there.
     */
    public Vector<Integer> getIntsEnCol(int nCol) {
        Vector<Integer> resp = new Vector<Integer>();
        for (int i = 0; i < size(); i++)
            resp.add(getInt(i, nCol));
        return resp;
    }

    public Vector<Long> getLongsEnCol(int nCol) {
        Vector<Long> resp = new Vector<Long>();
        for (int i = 0; i < size(); i++)
            resp.add(getLong(i, nCol));
        return resp;
    }

    /**
     * Folds a percentage column and an amount column into the percentage one: a non-zero
     * percentage becomes its quitarCeros text plus "%", otherwise a non-zero amount is moved in,
     * otherwise the cell is emptied; then the amount column goes, with its properties.
     */
    public static void fundirColsDescuento(Informe inf, int nColPorc, int nColMonto) {
        for (int i = 0; i < inf.size(); i++) {
            BigDecimal porc = inf.getBigDecimal(i, nColPorc);
            // getBigDecimal gives null for a text cell, so a percentage already written as text
            // counts as zero here; porc 0 with monto 500 leaves 500 in the cell.
            if (porc == null || porc.compareTo(BigDecimal.ZERO) == 0) {
                BigDecimal monto = inf.getBigDecimal(i, nColMonto);
                if (monto == null || monto.compareTo(BigDecimal.ZERO) == 0)
                    inf.set(i, nColPorc, "");
                else
                    inf.set(i, nColPorc, monto);
            }
            else
                inf.set(i, nColPorc, Util.quitarCeros(porc) + "%");
        }
        inf.eliminarColumna(nColMonto, true);
    }

    /**
     * valor is compared with each cell's text ignoring case; a null cell reads as "null".
     */
    public int getCuantasFilasCon(int nCol, String valor) {
        int resp = 0;
        for (int i = 0; i < size(); i++)
            if (valor.equalsIgnoreCase("" + get(i, nCol)))
                resp++;
        return resp;
    }

    /**
     * For each start row, counts the following rows equal to it and returns the first run found as
     * {first, last}. Rows A, B, B, B, C give {1, 3}: at i = 0 row 1 differs, at i = 1 rows 2 and 3
     * match and row 4 ends the run. An empty array means no two adjacent rows are equal.
     */
    public int[] getRangoFilasIguales() { // primer rango de filas consecutivas iguales
        int hastaDonde;
        for (int i = 0; i < size() - 1; i++) {
            hastaDonde = i;
            for (int j = i + 1; j < size(); j++)
                if (filasIguales(i, j))
                    hastaDonde++;
                else
                    break;
            if (hastaDonde > i)
                return new int[] { i, hastaDonde };
        }
        return new int[] {};
    }

    /**
     * Compares each cell's text ignoring case over the width of row 0, so a null and the string
     * "null" count as equal.
     */
    public boolean filasIguales(int i1, int i2) {
        for (int j = 0; j < getNCols(); j++)
            if (!("" + get(i1, j)).equalsIgnoreCase("" + get(i2, j)))
                return false;
        return true;
    }

    /**
     * Feeds every cell, row by row, then every extra-column value to ComprimidorInforme in blocks
     * and keeps only its resulting bytes; nombresColExtra is kept so descomprimir can rebuild each
     * extra column with nFilasEnZip values.
     */
    public void comprimir() throws Exception {
        // Nothing happens when already compressed, with fewer than 24 rows, without column
        // properties, or when none of the three Util flags tested is set.
        if (comprimido || size() < 24 || propsCol == null || !(Util.internet || Util.tranmar || Util.ibikes))
            return;

        // Both values let descomprimir cut the decoded stream back into rows of their original
        // widths.
        nFilasEnZip = size();
        anchosFilasZip = new int[size()];
        Runtime rt = Runtime.getRuntime();
        // Logs used and reserved heap in KB; this and the ratio line below only report, the result
        // does not depend on them.
        System.out.println("RAM USADA =  " + (rt.totalMemory() - rt.freeMemory()) / 1024 + ",  RAM TOTAL RESERVADA = " + (rt.totalMemory() / 1024));
        // Sums the text length of every cell and extra value, used only for the logged ratio.
        int porteInicial = 0;
        long tiempoIni = System.currentTimeMillis();

        ComprimidorInforme com = new ComprimidorInforme(size());

        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            anchosFilasZip[i] = fila.size();

            for (int j = 0; j < fila.size(); j++) {
                // desde aquí se coloca cada dato en un buffer intermedio y se va comprimiendo en bloques
                porteInicial += ("" + fila.get(j)).length();
                Object o = fila.get(j);
                com.agregarACola(o);
            }
            // && binds tighter than ||, so the queue is processed at rows 512, 1024 and so on and
            // at the last row; the flag passed is true only on the very last flush, which falls
            // here when there are no extra columns.
            if (i > 0 && i % 512 == 0 || i == size() - 1)
                com.procesarCola(i == size() - 1 && colsExtra.size() == 0);
        }
        for (int cv = 0; cv < colsExtra.size(); cv++) {
            ArrayList<Object> col = colsExtra.get(cv);

            for (int i = 0; i < col.size(); i++) {
                // desde aquí se coloca cada dato en un buffer intermedio y se va comprimiendo en bloques
                porteInicial += ("" + col.get(i)).length();
                Object o = col.get(i);
                com.agregarACola(o);
                // Inside an extra column the first block flush comes at value 16384, since at 8192
                // the test i > 8192 fails; the last value of each column always flushes, and the
                // one of the last column passes true.
                if (i > 8192 && i % 8192 == 0 || i == col.size() - 1)
                    com.procesarCola(cv == colsExtra.size() - 1 && i == col.size() - 1);
            }
        }
        // Dropping the rows frees their memory and makes size() report 0 until descomprimir; the
        // extra values are emptied but their names kept for the rebuild.
        datos = null;
        colsExtra.clear();

        datosZip = com.getResultado();
        System.out.println("Compresión " + (100 * datosZip.length / porteInicial) + "% en " + (System.currentTimeMillis() - tiempoIni) + " ms");
        comprimido = true;
    }

    /**
     * Writes every cell as an apostrophe followed, when the cell is non-empty, by a one-character
     * type tag and the value's text, where an apostrophe or backslash comes after a backslash. For
     * example, the row [12 (Integer), null, "O'Hara"] becomes "'112''3O\'Hara". Extra columns are
     * not written here.
     */
    public void comprimir0() throws Exception {
        // Same guard as comprimir without the Util flags, so any report of 24 rows or more with
        // column properties is compressed.
        if (comprimido || size() < 24 || propsCol == null)
            return;
        nFilasEnZip = size();
        anchosFilasZip = new int[size()];
        Runtime rt = Runtime.getRuntime();
        System.out.println("RAM USADA =  " + (rt.totalMemory() - rt.freeMemory()) / 1024 + ",  RAM TOTAL RESERVADA = " + (rt.totalMemory() / 1024));
        int porteInicial = 0;
        long tiempoIni = System.currentTimeMillis();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(0);
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            // The cell count per row lets descomprimir take back exactly that many cells, since an
            // empty cell writes nothing after its apostrophe.
            anchosFilasZip[i] = fila.size();
            for (int j = 0; j < fila.size(); j++) {
                porteInicial += ("" + fila.get(j)).length();
                // Every cell, null ones too, opens with an apostrophe so the count of cells
                // survives; a null or empty cell decodes as "", so a null comes back as empty
                // text.
                bos.write("'".getBytes("UTF-8"));
                Object o = fila.get(j);
                if (o != null) {
                    int largoOb = ("" + o).length();
                    if (largoOb != 0) {
                        // Tag 0 covers Long. Other unlisted numbers take the BigDecimal tag and
                        // other unlisted types the String tag. On reading, getSgteDato turns tag
                        // 0 into a Long.
                        String idt = "0";
                        if (o instanceof Integer)
                            idt = "" + TIPO_INTEGER;
                        else if (o instanceof BigDecimal)
                            idt = "" + TIPO_BIGDECIMAL;
                        else if (o instanceof String)
                            idt = "" + TIPO_STRING;
                        else if (o instanceof Fecha)
                            idt = "" + TIPO_FECHA;
                        else if (o instanceof Hora)
                            idt = "" + TIPO_HORA;
                        else if (o instanceof Boolean)
                            idt = "" + TIPO_BOOLEAN;
                        else if (o instanceof Periodo)
                            idt = "" + TIPO_PERIODO;
                        else if (o instanceof Character)
                            idt = "" + TIPO_CHAR;
                        else if (o instanceof Mes)
                            idt = "" + TIPO_MES;
                        else if (o instanceof FechaHora)
                            idt = TIPO_FECHAHORA;
                        else if (o instanceof Number && !(o instanceof Long))
                            idt = "" + TIPO_BIGDECIMAL;
                        else if (!(o instanceof Long))
                            idt = "" + TIPO_STRING;
                        // Escaping keeps apostrophes inside values from being read as cell
                        // separators when decoding.
                        bos.write((idt + escapar(o)).getBytes("UTF-8"));
                    }
                }
            }
        }
        // The rows are dropped before deflating, since the deflate step needs the whole text as
        // one array.
        datos = null;
        Deflater comp = new Deflater();
        // BEST_COMPRESSION trades time for size; finish() marks the input complete so deflate can
        // emit the final block and finished() can turn true.
        comp.setLevel(Deflater.BEST_COMPRESSION);
        comp.setInput(bos.toByteArray());
        comp.finish();
        // porteInicial only sets the buffer's first capacity; it grows as needed.
        ByteArrayOutputStream bos2 = new ByteArrayOutputStream(porteInicial);
        byte[] buf = new byte[4096];
        while (!comp.finished()) {
            int nb = comp.deflate(buf);
            bos2.write(buf, 0, nb);
        }
        // end() frees the Deflater's native memory now rather than at garbage collection.
        comp.end();
        bos2.close();
        bos = null;
        datosZip = bos2.toByteArray();
        System.out.println("Compresión " + (100 * datosZip.length / porteInicial) + "% en " + (System.currentTimeMillis() - tiempoIni) + " ms");
        comprimido = true;
    }

    /**
     * Rebuilds datos, and colsExtra if present, from datosZip. Rows come first, each with the
     * cells it had (anchosFilasZip), then nFilasEnZip values for each extra column.
     */
    public void descomprimir() throws Exception {
        // A report that is not compressed keeps its rows as they are.
        if (!comprimido)
            return;
        long tiempoIni = System.currentTimeMillis();
        Inflater decomp = new Inflater();
        decomp.setInput(datosZip);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(0);
        byte[] buf = new byte[4096];
        // Each inflate call fills buf with up to 4096 bytes; the loop ends when the end of the
        // deflated stream is reached.
        while (!decomp.finished()) {
            int count = decomp.inflate(buf);
            bos.write(buf, 0, count);
        }
        decomp.end();
        datosZip = null;
        // Decoded as UTF-8, the same charset comprimir0 uses to write the bytes.
        String todo = bos.toString("UTF-8");
        bos = null;
        datos = new ArrayList<ArrayList<Object>>();
        int desde = 0;
        // desde always points at the apostrophe that opens the next cell; sgteSeparador gives -1
        // after the last cell.
        while (desde < todo.length()) {
            ArrayList<Object> fila = new ArrayList<Object>();
            // size() is the index of the row being built, since each finished row is appended
            // before the next starts, so anchosFilasZip[size()] is that row's original cell count.
            for (int j = 0; j < anchosFilasZip[size()]; j++) {
                Object o = getSgteDato(todo, desde);
                fila.add(o);
                desde = sgteSeparador(todo, desde);
            }
            agregarFila(fila);

            // Stops once nFilasEnZip rows exist, leaving desde at the first extra value, or when
            // the text runs out.
            if (desde == -1 || size() >= nFilasEnZip)
                break;
        }
        // Extra columns are read only when text remains after the rows, each taking nFilasEnZip
        // values in the order they were written.
        if (desde != -1) {
            for (int cv = 0; cv < nombresColExtra.size(); cv++) {
                ArrayList<Object> col = new ArrayList<Object>();
                for (int i = 0; i < nFilasEnZip; i++) {
                    Object o = getSgteDato(todo, desde);
                    col.add(o);
                    desde = sgteSeparador(todo, desde);
                }
                colsExtra.add(col);
            }
        }
        System.out.println("descomp. en " + (System.currentTimeMillis() - tiempoIni) + " ms");
        comprimido = false;
    }

    /** A value's text as the compressed form writes it: \' for an apostrophe, \\ for a backslash. */
    static String escapar(Object o) {
        // Backslashes are doubled before apostrophes are escaped so the backslash added before an
        // apostrophe is not doubled again: a\b'c becomes a\\b\'c.
        return ("" + o).replace("\\", "\\\\").replace("'", "\\'");
    }

    /** The apostrophe after desde that opens the next cell, skipping the escaped ones; -1 if none. */
    private static int sgteSeparador(String todo, int desde) {
        for (int i = desde + 1; i < todo.length(); i++) {
            // A backslash makes the loop skip the next character, so both \' and \\ are passed
            // over and a value ending in a backslash still ends at the next real apostrophe.
            if (todo.charAt(i) == '\\')
                i++;
            else if (todo.charAt(i) == '\'')
                return i;
        }
        return -1;
    }

    /**
     * desde is the index of the apostrophe that opens a cell. The value runs up to the next
     * apostrophe that is not escaped, or to the end of the text. It returns null when desde is
     * past the end.
     */
    private Object getSgteDato(String todo, int desde) {
        if (desde >= todo.length())
            return null;
        int hasta = sgteSeparador(todo, desde);
        if (hasta == -1)
            hasta = todo.length();
        // An apostrophe right after desde is a cell with no tag and no text.
        if (hasta == desde + 1) // dato vacío
            return "";

        // The tag is the character after the opening apostrophe and the value starts one character
        // further.
        String tipoDato = "" + todo.charAt(desde + 1);
        // The regex drops the backslash before any escaped character, turning \' into ' and \\
        // into \, the reverse of escapar.
        String queHay = todo.substring(desde + 2, hasta).replaceAll("\\\\(.)", "$1");
        if (tipoDato.equals("0"))
            return Long.parseLong(queHay);
        else if (tipoDato.equals("1"))
            return Integer.parseInt(queHay);
        else if (tipoDato.equals("2"))
            return new BigDecimal(queHay);
        else if (tipoDato.equals("3"))
            return queHay;
        else if (tipoDato.equals("4"))
            return new Fecha(Integer.parseInt(queHay) + 20000000);
        else if (tipoDato.equals("5"))
            return new Hora(queHay);
        else if (tipoDato.equals("6")) {
            if (queHay.equals("true"))
                return new Boolean(true);
            else
                return new Boolean(false);
        }
        else if (tipoDato.equals("7")) {
            // A Periodo's text is split at its first and last space into two dates, so it must
            // contain a space; each side goes to the Fecha(String) constructor.
            return new Periodo(new Fecha(queHay.substring(0, queHay.indexOf(" "))), new Fecha(queHay.substring(queHay.lastIndexOf(" ") + 1)));
        }
        else if (tipoDato.equals("8"))
            return queHay.charAt(0);
        else if (tipoDato.equals("9"))
            return queHay;
        else if (tipoDato.equals(TIPO_FECHAHORA)) {
            return new FechaHora(Long.parseLong(queHay) + 20000000000000l);
        }
        else
            return null;
    }

    /**
     * Sums columns nColIni to nColFin inclusive through getLong, so nulls add 0: cells 1, null and
     * 5 in columns 2 to 4 give 6, stored as a Long.
     */
    public void ponerSumaFilaEnCol(int nColIni, int nColFin, int nColSuma) {
        for (int i = 0; i < size(); i++) {
            long suma = 0;
            for (int j = nColIni; j <= nColFin; j++)
                suma += getLong(i, j);
            set(i, nColSuma, suma);
        }
    }

    /**
     * Acts only when Util.internet is set and PropCol.codificar accepts the table/column and the
     * extra-column name; then every row whose named extra column holds a non-null value gets its
     * visible cell emptied, and rows with a null extra value keep their cell.
     */
    public void codificarCol(int nCol, String tablaYColBD, String nombreColExtraConId) {
        if (!Util.internet)
            return;
        PropCol pc = getPC(nCol);
        if (!pc.codificar(tablaYColBD, nombreColExtraConId))
            return; // no se ha podido codificar la cuestión
        for (int i = 0; i < size(); i++) {
            Object o = getExtra(i, nombreColExtraConId);
            if (o != null)
                set(i, nCol, null);
        }
    }

    public void codificarCol(int nCol, String tablaYColBD, String nombreColExtraConId, boolean verificarSiAmerita) {
        codificarCol(nCol, tablaYColBD, nombreColExtraConId, verificarSiAmerita, false);
    }

    /**
     * Without Util.internet the call can only drop the extra column. With verificarSiAmerita the
     * column's text length decides: under three characters per row on average, with
     * borrarColExtraSiNoAmerita, the extra column is dropped; under one per row the column is left
     * uncoded. With 10 rows and 25 characters, borrar drops it (25 < 30); otherwise coding goes
     * ahead (25 >= 10).
     */
    public void codificarCol(int nCol, String tablaYColBD, String nombreColExtraConId, boolean verificarSiAmerita, boolean borrarColExtraSiNoAmerita) {
        if (!Util.internet) {
            if (borrarColExtraSiNoAmerita && getColExtra(nombreColExtraConId) != null) {
                eliminarColExtra(nombreColExtraConId);
            }
            return;
        }
        // Without the named extra column there is nothing to code against.
        if (getColExtra(nombreColExtraConId) == null)
            return;
        if (verificarSiAmerita) {
            int nCaracteres = 0;
            for (int i = 0; i < size(); i++) {
                // A null cell counts its text "null", four characters.
                nCaracteres += ("" + get(i, nCol)).length();
            }
            if (borrarColExtraSiNoAmerita && nCaracteres < 3 * size()) {
                eliminarColExtra(nombreColExtraConId);
                return;
            }
            if (nCaracteres < size()) // en promedio hay menos de un carácter por celda
                return;
        }
        codificarCol(nCol, tablaYColBD, nombreColExtraConId);
    }

    /**
     * Keeps the row count, widths, properties and extra columns; only the visible cells become "".
     */
    public void dejarTodoVacio() {
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            for (int j = 0; j < fila.size(); j++)
                fila.set(j, "");
        }
    }

    /**
     * Writes one tab-separated line per row, null cells as nothing and others by their text,
     * through a FileWriter in the platform's default encoding.
     */
    public void guardarComoCSV(File f) throws Exception {
        PrintWriter out = new PrintWriter(new FileWriter(f));
        for (int i = 0; i < size();) {
            ArrayList<Object> fila = datos.get(i);
            String linea = "";
            for (int j = 0; j < fila.size(); j++) {
                if (j != 0)
                    linea += "\t";
                if (fila.get(j) != null)
                    linea += "" + fila.get(j);
            }
            // The writer is closed before the exception is passed on, so the file is not left
            // open.
            try {
                out.println(linea);
                i++;
            } catch (Exception e) {
                try {
                    out.close();
                } catch (Exception e2) {
                }
                throw e;
            }
        }
        out.close();
    }

    public void agregarMontosXMoneda(String prefijo, int nColTipoMoneda, int nColMonto) {
        agregarMontosXMoneda(prefijo, nColTipoMoneda, nColMonto, -1, -1);
    }

    /**
     * Sums amounts per currency text, skipping rows with an empty currency cell. nColPor
     * multiplies each amount (an empty factor makes it zero) and nColDiv divides it when positive,
     * at 6 decimals half up; -1 turns either off. Totals are then added for the pesos, USD, EUR
     * and UF groups, in that order.
     */
    public void agregarMontosXMoneda(String prefijo, int nColTipoMoneda, int nColMonto, int nColPor, int nColDiv) {
        Vector<String> tiposMoneda = new Vector<String>();
        Vector<BigDecimal> montos = new Vector<BigDecimal>();
        for (int i = 0; i < size(); i++) {
            if (tieneAlgo(i, nColTipoMoneda)) {
                String tipoMoneda = "" + get(i, nColTipoMoneda);
                BigDecimal monto = getBigDecimal(i, nColMonto);
                if (nColPor != -1) {
                    BigDecimal factor = getBigDecimal(i, nColPor);
                    if (factor != null)
                        monto = monto.multiply(factor);
                    else
                        monto = BigDecimal.ZERO; // no podemos multiplicar por vacío porque queda mal la suma
                }
                if (nColDiv != -1) {
                    BigDecimal factor = getBigDecimal(i, nColDiv);
                    if (factor != null && factor.compareTo(BigDecimal.ZERO) > 0)
                        monto = monto.divide(factor, 6, BigDecimal.ROUND_HALF_UP);
                }
                // A currency not seen before starts a group, a known one adds to it: rows ($, 100)
                // and ($, 50) give 150 under prefijo plus " $".
                int donde = Util.getIndexOf(tipoMoneda, tiposMoneda);
                if (donde == -1) {
                    tiposMoneda.add(tipoMoneda);
                    montos.add(monto);
                }
                else {
                    BigDecimal nuevoMonto = montos.get(donde).add(monto);
                    montos.set(donde, nuevoMonto);
                }
            }
        }
        // Groups whose currency text matches none of the four are summed but never become totals.
        int donde = Util.getIndexOf("$", tiposMoneda);
        if (donde != -1)
            agregarTotal(prefijo + " $", Util.getSValorTotalPantalla(montos.get(donde), Util.MONEDA_PESOS));
        donde = Util.getIndexOf(Util.getSMoneda(Util.MONEDA_USD), tiposMoneda);
        if (donde != -1)
            agregarTotal(prefijo + " " + tiposMoneda.get(donde), Util.getSValorTotalPantalla(montos.get(donde), Util.MONEDA_USD));
        donde = Util.getIndexOf(Util.getSMoneda(Util.MONEDA_EUR), tiposMoneda);
        if (donde != -1)
            agregarTotal(prefijo + " " + tiposMoneda.get(donde), Util.getSValorTotalPantalla(montos.get(donde), Util.MONEDA_EUR));
        donde = Util.getIndexOf(Util.getSMoneda(Util.MONEDA_UF), tiposMoneda);
        if (donde != -1)
            agregarTotal(prefijo + " " + tiposMoneda.get(donde), Util.getSValorTotalPantalla(montos.get(donde), Util.MONEDA_UF));
    }

    /**
     * Index of the first cell with non-empty text, or -1 when the whole row is null or empty.
     */
    public int getNColLlena(int nFila) {
        Vector<Object> fila = getFila(nFila);
        for (int i = 0; i < fila.size(); i++)
            if (fila.get(i) != null && ("" + fila.get(i)).length() != 0)
                return i;
        return -1;
    }

    /**
     * Pairs each row's getInt value with the text of another column; a null text cell becomes
     * "null".
     */
    public Vector<IntString> getIntString(int nColInt, int nColString) {
        Vector<IntString> resp = new Vector<IntString>();
        for (int i = 0; i < size(); i++)
            resp.add(new IntString(getInt(i, nColInt), "" + get(i, nColString)));
        return resp;
    }

    /**
     * Integer, Long and BigDecimal cells change sign; nulls, text and other types stay as they
     * are.
     */
    public void cambiarSigno(int... nCols) {
        for (int i = 0; i < size(); i++) {
            for (int nCol : nCols) {
                Object ob = get(i, nCol);
                if (ob == null)
                    continue;
                if (ob instanceof Integer)
                    set(i, nCol, -((Integer) ob));
                else if (ob instanceof Long)
                    set(i, nCol, -((Long) ob));
                else if (ob instanceof BigDecimal)
                    set(i, nCol, ((BigDecimal) ob).negate());
            }
        }
    }

    /**
     * Compares each cell's text with cont ignoring case; a null cell reads as "null".
     */
    public boolean filaTieneCeldaCon(int nFila, String cont) {
        Vector<Object> fila = getFila(nFila);
        for (int i = 0; i < fila.size(); i++)
            if (cont.equalsIgnoreCase("" + fila.get(i)))
                return true;
        return false;
    }

    /**
     * Adds 0.5 and truncates toward zero: 2.5 gives 3, 2.4 gives 2, -2.4 gives -1 and -2.6 gives
     * -2. A null cell becomes 0; a text cell, for which getBigDecimal gives null, is left alone.
     */
    public void pasarAEntero(int nCol) {
        for (int i = 0; i < size(); i++) {
            BigDecimal valor = getBigDecimal(i, nCol);
            if (valor != null)
                set(i, nCol, valor.add(new BigDecimal("0.5")).longValue());
        }
    }

    /**
     * Only String cells go through Util.formatear; numbers, dates and nulls stay.
     */
    public void formatear() {
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            for (int j = 0; j < fila.size(); j++) {
                Object ob = fila.get(j);
                if (ob != null && ob instanceof String)
                    fila.set(j, Util.formatear(("" + ob)));
            }
        }
    }

    // gets y sets
    public Vector<Informe> getInfAnexos() {
        return informesAnexos;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSubTitulo() {
        return subTitulo;
    }

    /**
     * Titles come from propsCol, whose length may differ from the row width.
     */
    public String[] getTitulos() {
        String[] titulos = new String[propsCol.size()];
        for (int i = 0; i < propsCol.size(); i++)
            titulos[i] = propsCol.get(i).titulo;
        return titulos;
    }

    /**
     * Each non-empty cell becomes true when getInt reads 1 and false for any other number; empty
     * and null cells stay, and a text cell fails getInt's cast.
     */
    public void cambiarABoolean(int... nCols) {
        for (int i = 0; i < size(); i++) {
            for (int nCol : nCols) {
                if (tieneAlgo(i, nCol)) {
                    int que = getInt(i, nCol);
                    if (que == 1)
                        set(i, nCol, true);
                    else
                        set(i, nCol, false);
                }
            }
        }
    }

    /**
     * Swaps the cells in every row and the two PropCol objects; extra columns are untouched.
     */
    public void swapCols(int nCol1, int nCol2) {
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            Object aux = fila.get(nCol1);
            fila.set(nCol1, fila.get(nCol2));
            fila.set(nCol2, aux);
        }
        PropCol aux = getPC(nCol1);
        setPC(nCol1, getPC(nCol2));
        setPC(nCol2, aux);
    }

    public void swapCols(String col1, String col2) {
        swapCols(getNCol(col1), getNCol(col2));
    }

    /**
     * Writes both cells' texts joined by sep into nCol (a null cell reads "null"), then removes
     * only the cells of nCol2; propsCol keeps its entry for nCol2.
     */
    public void fundirColumnas(int nCol, int nCol2, String sep) {
        if (sep == null)
            sep = "";
        for (int i = 0; i < size(); i++) {
            String s = "" + get(i, nCol);
            String s2 = "" + get(i, nCol2);
            set(i, nCol, s + sep + s2);
        }
        eliminarColumna(nCol2);
    }

    /**
     * Inserts a copy of the column at pos, then removes the original, whose index moved up by one
     * if it was at or after pos. Column 3 to position 1: insert at 1, the original is now 4 and
     * goes. Column 1 to position 3: insert at 3, remove 1, so the column ends at index 2.
     */
    public void moverColumna(String col1, int pos) {
        int nCol = getNCol(col1);
        for (int i = 0; i < size(); i++) {
            Object o = get(i, nCol);
            datos.get(i).add(pos, o);
        }
        // getPC(col1) finds the first column with that title, still the original here because the
        // property list has not shifted yet.
        propsCol.add(pos, getPC(col1));
        if (nCol >= pos) {
            eliminarColumna(nCol + 1);
            propsCol.remove(nCol + 1);
        }
        else {
            eliminarColumna(nCol);
            propsCol.remove(nCol);
        }
    }

    // ordenamiento por una o más columnas (separadas por ";", "e*" para columnas extra)
    public void orderBy(int nCol, boolean asc) {
        orderBy("" + nCol, asc);
    }

    /**
     * Each key is a column index, "e*" plus an extra-column name, or a column title, separated by
     * ";". Each row becomes a Comparador with its key values and original index; after sorting,
     * the rows and every extra column are rebuilt in that order so they stay aligned.
     */
    public void orderBy(String cualesCol, boolean asc) {
        Vector<String> cuales = Util.getPartesString(cualesCol, ";");
        for (int i = 0; i < cuales.size(); i++) {
        }

        Comparador cs[] = new Comparador[size()];
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            Vector<Object> valoresEnCols = new Vector<Object>();
            for (int j = 0; j < cuales.size(); j++) {
                String cual = cuales.get(j);
                if (Validador.esInt(cual)) // number
                    valoresEnCols.add(fila.get(Integer.parseInt(cual)));
                else if (cual.startsWith("e*"))
                    valoresEnCols.add(getExtra(i, cual.substring(2)));
                else
                    valoresEnCols.add(fila.get(getNCol(cual)));
            }
            cs[i] = new Comparador(valoresEnCols, i, asc);
        }
        // Arrays.sort on objects is a stable merge sort, so rows with equal keys keep their
        // earlier order.
        Arrays.sort(cs);
        ArrayList<ArrayList<Object>> datos_ = new ArrayList<ArrayList<Object>>();
        ArrayList<ArrayList<Object>> colsExtra_ = new ArrayList<ArrayList<Object>>();

        for (int i = 0; i < colsExtra.size(); i++)
            colsExtra_.add(new ArrayList<Object>());
        for (int i = 0; i < cs.length; i++) {
            Comparador c = cs[i];
            // The row lists themselves are reused, only their order changes.
            ArrayList<Object> fila = datos.get(c.nFila);
            datos_.add(fila);
            for (int j = 0; j < colsExtra.size(); j++) {
                Object o = colsExtra.get(j).get(c.nFila);
                colsExtra_.get(j).add(o);
            }
        }
        datos = datos_;
        colsExtra = colsExtra_;

    }

    /**
     * Sort key of one row: its key values in key order and the row's original index, used
     * afterwards to fetch the row and its extra values.
     */
    private class Comparador implements Comparable {
        public Vector<Object> valores;
        public int nFila;
        public boolean asc;

        public Comparador(Vector<Object> valores, int nFila, boolean asc) {
            this.valores = valores;
            this.nFila = nFila;
            this.asc = asc; //solo el primer parámetro lo considera para asc/desc
        }

        @SuppressWarnings("unchecked")
        public int compareTo(Object oc) {
            // Keys are compared in order until one differs; only the first key is reversed for a
            // descending sort, later keys always sort ascending.
            Comparador c2 = (Comparador) oc;
            for (int i = 0; i < valores.size(); i++) {
                int dif = compareToUnit(valores.get(i), c2.valores.get(i));
                if (dif != 0) {
                    if (i == 0 && !asc)
                        return -dif;
                    else
                        return dif;
                }
            }
            return 0;
        }

        /**
         * Null and "" sort after every value, or before them when the first key is descending. A
         * BigDecimal sorts after any other non-empty type and a String before a BigDecimal;
         * Strings compare by text, so "10" comes before "9". Types not listed compare as equal.
         */
        private int compareToUnit(Object o1, Object o2) {
            if (o1 == null || o1.equals("")) {
                if (o2 == null || o2.equals(""))
                    return 0;
                return 1;
            }
            if (o2 == null || o2.equals(""))
                return -1;

            if (o1 instanceof BigDecimal) {
                if (o2 instanceof BigDecimal)
                    return ((BigDecimal) o1).compareTo((BigDecimal) o2);
                return 1;
            }
            if (o1 instanceof Long)
                return ((Long) o1).compareTo((Long) o2);
            if (o1 instanceof Integer)
                return ((Integer) o1).compareTo((Integer) o2);
            if (o1 instanceof String) {
                if (o2 instanceof BigDecimal)
                    return -1;
                return ("" + o1).compareTo("" + o2);
            }
            if (o1 instanceof Fecha)
                return ((Fecha) o1).compareTo((Fecha) o2);
            if (o1 instanceof FechaHora)
                return ((FechaHora) o1).compareTo((FechaHora) o2);
            return 0;
        }

        /**
         * Two keys are equal when every value compares as equal, matching compareTo.
         */
        public boolean equals(Object o) {
            if (!(o instanceof Comparador))
                return false;
            return compareTo(o) == 0;
        }
    }

    // constructores
    public Informe() {
        // Every constructor stamps the generation date and time at creation.
        fechaYHoraGen = new FechaHora();
    }

    public Informe(String titulo) {
        this.titulo = titulo;
        fechaYHoraGen = new FechaHora();
    }

    public Informe(String titulo, String[] titulos) {
        this.titulo = titulo;
        fechaYHoraGen = new FechaHora();
        // setTitulosColumnas also creates the totals table when there is none.
        setTitulosColumnas(titulos);
    }

    public Informe(String[] titulos) {
        fechaYHoraGen = new FechaHora();
        setTitulosColumnas(titulos);
    }

    public Fecha getFechaGen() {
        return fechaYHoraGen.getFecha();
    }

    public Hora getHoraGen() {
        return fechaYHoraGen.getHora();
    }

    // setters
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setSubTitulo(String subTitulo) {
        this.subTitulo = subTitulo;
    }

    /**
     * Creates nCols columns with empty titles, replacing any existing properties; the totals table
     * is created only if missing, so totals already added are kept.
     */
    public void inicializarColumnas(int nCols) {
        propsCol = new ArrayList<PropCol>();
        for (int i = 0; i < nCols; i++) {
            PropCol pcol = new PropCol("");
            propsCol.add(pcol);
        }
        if (infTotales == null)
            inicializarInfTotales();
    }

    /**
     * Replaces every column property, so widths, alignments and formats set earlier are lost.
     */
    public void setTitulosColumnas(String... titulos) {
        propsCol = new ArrayList<PropCol>();
        for (int i = 0; i < titulos.length; i++) {
            PropCol pcol = new PropCol(titulos[i]);
            propsCol.add(pcol);
        }
        if (infTotales == null)
            inicializarInfTotales();
    }

    public void setTituloCol(int nCol, String titulo) {
        propsCol.get(nCol).titulo = titulo;
    }

    public void setTituloCol(String nombreViejo, String nombreNuevo) {
        // getNCol gives -1 for an unknown title, so the call then fails.
        setTituloCol(getNCol(nombreViejo), nombreNuevo);
    }

    // Los anchos de las columnas, uno por columna.
    public int[] getAnchosCol() {
        // One width per cell of row 0, or per property when there are no rows.
        int[] anchos = new int[getNCols()];
        for (int i = 0; i < anchos.length; i++)
            anchos[i] = getPC(i).ancho;
        return anchos;
    }

    /**
     * anchos needs at least getNCols entries.
     */
    public void setAnchosCol(int[] anchos) {
        for (int i = 0; i < getNCols(); i++)
            getPC(i).ancho = anchos[i];
    }

    /**
     * Keeps only the columns nCols, in that order (the ones a report prints): their cells and properties.
     */
    public void setColumns(int[] nCols) {
        ArrayList<PropCol> pcs = new ArrayList<PropCol>();
        for (int nCol : nCols)
            pcs.add(getPC(nCol));
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = new ArrayList<Object>();
            for (int nCol : nCols)
                fila.add(datos.get(i).get(nCol));
            // Each row is replaced by a new list; extra columns are not touched. A column listed
            // twice appears twice, sharing one PropCol.
            datos.set(i, fila);
        }
        propsCol = pcs;
    }

    public void setNoWraps(int... nCols) {
        for (int nCol : nCols)
            getPC(nCol).noWrapHTML = true;
    }

    /**
     * The HTML writer only checks align against Util.DERECHA; the XLS writer ignores it.
     */
    public void setAlignsCol(int[] aligns) {
        for (int i = 0; i < getNCols(); i++)
            getPC(i).align = aligns[i];
    }

    public void setAlignCol(int nCol, int align) {
        getPC(nCol).align = align;
    }

    public void setAnchoCol(int nCol, int ancho) {
        propsCol.get(nCol).ancho = ancho;
    }

    public void setNegritaCol(int nCol, boolean negrita) {
        getPC(nCol).negrita = negrita;
    }

    /**
     * The totals table is a plain Informe of two columns; formatearCifras(1) gives its value
     * column thousands separators in HTML and number styles in XLS. It has no totals table of its
     * own.
     */
    public void inicializarInfTotales() {
        infTotales = new Informe();
        infTotales.propsCol = new ArrayList<PropCol>();
        PropCol pcol = new PropCol("Concepto");
        infTotales.propsCol.add(pcol);
        pcol = new PropCol("Valor");
        infTotales.propsCol.add(pcol);
        infTotales.formatearCifras(1);
    }

    /**
     * Writes 1, 2, 3 and so on as Integers down the column.
     */
    public void ponerCorrelativo(int nCol) {
        for (int i = 0; i < size(); i++) {
            set(i, nCol, i + 1);
        }
    }

    /**
     * Only datos is reversed; the extra columns keep their order.
     */
    public void invertir() {
        ArrayList datos2 = new ArrayList();
        for (int i = size() - 1; i >= 0; i--)
            datos2.add(datos.get(i));
        datos = datos2;
    }

    public void invertirCol(int nCol) {
        // The column is read into a copy first so the writes below don't overwrite values still to
        // be read.
        Vector<Object> datosCol = getDatosCol(nCol);
        for (int i = 0; i < size(); i++)
            set(i, nCol, datosCol.get(size() - 1 - i));
    }

    public Vector<Object> getDatosCol(int nCol) {
        Vector<Object> resp = new Vector<Object>();
        for (int i = 0; i < size(); i++) {
            resp.add(get(i, nCol));
        }
        return resp;
    }

    public void agregarFiltro(String titulo, String valor) {
        EtiqCont ec = new EtiqCont(titulo, valor);
        filtros.add(ec);
    }

    public Vector<EtiqCont> getFiltros() {
        return filtros;
    }

    public void setFiltros(Vector<EtiqCont> filtros) {
        this.filtros = filtros;
    }

    public void setInformeAnexo(Informe infAnexo) {
        informesAnexos = new Vector<Informe>();
        informesAnexos.add(infAnexo);
    }

    public void setInformesAnexos(Vector<Informe> informesAnexos) {
        this.informesAnexos = informesAnexos;
    }

    public void agregarInformeAnexo(Informe inf) {
        if (informesAnexos == null)
            informesAnexos = new Vector<Informe>();
        informesAnexos.add(inf);
    }

    public Informe getInfTotales() {
        return infTotales;
    }

    /**
     * The width of row 0 when there are rows, else the number of properties, else 0.
     */
    public int getNCols() {
        if (datos.size() > 0)
            return datos.get(0).size();
        if (propsCol == null)
            return 0;
        return propsCol.size();
    }

    public int getNColsExtra() {
        return nombresColExtra.size();
    }

    /**
     * Each inner Vector becomes an ArrayList through Util.toArrayList; extra columns are left as
     * they were.
     */
    public void setDatos(Vector<Vector<Object>> datos) {
        this.datos = new ArrayList<ArrayList<Object>>();
        // A Vector of cells instead of rows (ExpenseDialog's payment detail) is the one row.
        if (!datos.isEmpty() && !(((Vector) datos).get(0) instanceof java.util.List)) {
            this.datos.add(new ArrayList<Object>((Vector) datos));
            return;
        }
        for (int i = 0; i < datos.size(); i++) {
            this.datos.add(Util.toArrayList(datos.get(i)));
        }
    }

    public void setDatos(ArrayList<ArrayList<Object>> datos) {
        // Stores the caller's list itself, so later changes on either side are shared.
        this.datos = datos;
    }

    public void setDatos(Object[][] datos) {
        // Each array row is added through a Vector copy after the old rows are cleared.
        this.datos.clear();
        for (int i = 0; i < datos.length; i++) {
            agregarFila(Util.toVector(datos[i]));
        }
    }

    public void setTipoCol(int nCol, int tipo) {
        // tipoCol decides in llenarMinDec which of the two static minimum-decimal settings the
        // column receives.
        getPC(nCol).tipoCol = tipo;
    }

    /** Mismo tipo (COL_CANT, COL_PREC...) para varias columnas. */
    public void setTipoCols(int tipo, int... nCols) {
        for (int nCol : nCols)
            setTipoCol(nCol, tipo);
    }

    public void setMinDec(int nCol, int minDec) {
        getPC(nCol).minDec = minDec;
    }

    /**
     * Decimales de una columna de montos en la moneda: 0 en pesos, 2 en dólares y euros, hasta 3
     * en otras (como Util.convert).
     */
    public void setColumnCurrency(int nCol, int tipoMoneda) {
        // USD or EUR give min 2 and max 2 decimals, pesos give 0 and 0, any other currency 0 and
        // 3.
        boolean dosDec = tipoMoneda == Util.MONEDA_USD || tipoMoneda == Util.MONEDA_EUR;
        setMinDec(nCol, dosDec ? 2 : 0);
        setMaxDec(nCol, tipoMoneda == Util.MONEDA_PESOS ? 0 : dosDec ? 2 : 3);
    }

    public void setMaxDec(int nCol, int maxDec) {
        getPC(nCol).maxDec = maxDec;
    }

    public ArrayList<PropCol> getPCs() {
        return propsCol;
    }

    public PropCol getPC(int nCol) {
        return propsCol.get(nCol);
    }

    public PropCol getPC(String nombreCol) {
        // Returns the first column whose title matches ignoring case, or null; it scans getNCols,
        // so it needs as many properties as row 0 has cells.
        for (int i = 0; i < getNCols(); i++) {
            PropCol pc = getPC(i);
            if (pc.titulo.equalsIgnoreCase(nombreCol))
                return pc;
        }
        return null;
    }

    public int getNCol(String nombreCol) {
        // -1 when no title matches, ignoring case.
        for (int i = 0; i < getNCols(); i++) {
            PropCol pc = getPC(i);
            if (pc.titulo.equalsIgnoreCase(nombreCol))
                return i;
        }
        return -1;
    }

    public void setPC(int nCol, PropCol pc) {
        propsCol.set(nCol, pc);
    }

    public boolean getMultiLinea(int nCol) {
        return propsCol.get(nCol).multiLinea;
    }

    public void setMultiLinea(int nCol, boolean multiLinea) {
        propsCol.get(nCol).multiLinea = multiLinea;
    }

    public String getTitulo(int nCol) {
        return propsCol.get(nCol).titulo;
    }

    public boolean tieneTitulos() {
        if (propsCol == null)
            return false;
        // True once any title is non-empty.
        for (int i = 0; i < propsCol.size(); i++) {
            if (propsCol.get(i).titulo.length() != 0)
                return true;
        }
        return false;
    }

    public void formatearCifras(int... nCols) {
        // formatearCifra gives HTML thousands separators and XLS number styles to the column.
        for (int nCol : nCols)
            getPC(nCol).formatearCifra = true;
    }

    public void pasarAFechas(int... nCols) {
        for (int nCol : nCols)
            for (int i = 0; i < size(); i++) {
                // Each cell goes through getInt, so a null becomes 0 before Fecha.get2 turns it
                // into a date.
                int f = getInt(i, nCol);
                Fecha fecha = Fecha.get2(f);
                set(i, nCol, fecha);
            }
    }

    public void pasarAHoras(int... nCols) {
        for (int nCol : nCols)
            for (int i = 0; i < size(); i++) {
                // Same as pasarAFechas with new Hora(int); nulls go in as 0.
                int h = getInt(i, nCol);
                Hora hora = new Hora(h);
                set(i, nCol, hora);
            }
    }

    public void setParentesisCifras(int usoParentesis, int... nCols) {
        // Every column is cleared first, so only the listed columns keep the given setting.
        for (int i = 0; i < propsCol.size(); i++) {
            getPC(i).usoParentesis = 0;
        }
        for (int nCol : nCols) {
            getPC(nCol).usoParentesis = usoParentesis;
        }
    }

    public void negar(int... nCols) {
        // Same effect as cambiarSigno: Integer, Long and BigDecimal cells change sign, others
        // stay.
        for (int i = 0; i < size(); i++) {
            for (int nCol : nCols) {
                Object o = get(i, nCol);
                if (o instanceof BigDecimal)
                    set(i, nCol, ((BigDecimal) o).negate());
                else if (o instanceof Integer)
                    set(i, nCol, -((Integer) o));
                else if (o instanceof Long)
                    set(i, nCol, -((Long) o));
            }
        }
    }

    public void setOpciones(OpcionesInf opciones) {
        // Sets the static options, so the change applies to every report.
        Informe.opciones = opciones;
    }

    public void copiar(ResultSet rs) throws SQLException {
        // Titles come from the column labels, which JDBC numbers from 1; java.sql.Date values
        // become Fecha and Time values Hora. Timestamp extends java.util.Date, not java.sql.Date,
        // so timestamps stay as read.
        ResultSetMetaData rsmd = rs.getMetaData();
        int cantColumnas = rsmd.getColumnCount();
        propsCol = new ArrayList<PropCol>();
        for (int i = 0; i < cantColumnas; i++) {
            PropCol pc = new PropCol(rsmd.getColumnLabel(i + 1));
            propsCol.add(pc);
        }
        datos = Util.toArrayList(rs);
        
        for(int i=0;i<size();i++)
        {   ArrayList <Object> fila = datos.get(i);
            for(int j=0;j<fila.size();j++)
            {   Object o = fila.get(j);
                if(o instanceof Date)
                    fila.set(j, new Fecha ((Date)o));
                // Tested against the original o, so a value just turned into a Fecha is not tested
                // again.
                if(o instanceof Time)
                    fila.set(j, new Hora ((Time)o));                
            }
        }        
    }

    public void copiar(Connection con, String sql) throws SQLException {
        // datos goes null first, so a failing query leaves the report empty (size() 0) rather than
        // with old rows; closing the Statement in finally also closes its ResultSet, as JDBC
        // defines.
        datos = null;
        Statement stm = con.createStatement();
        try {
            ResultSet rs = stm.executeQuery(sql);
            copiar(rs);
        } finally {
            stm.close();
        }
    }

    public static void setSQLPreproc(SQLPreproc sqlPreproc) {
        Informe.sqlPreproc = sqlPreproc;
    }

    public static SQLPreproc sqlPreproc = null;

    public void copiar(Usuario ID, String sql) throws SQLException {
        copiar(SCon.getCon(ID), sql);
    }

    public void copiar(Usuario ID, String sql, int indSQLPreproc) throws SQLException {
        // The SQL is rewritten by the registered preprocessor only for a positive index.
        if (indSQLPreproc > 0 && sqlPreproc != null)
            sql = sqlPreproc.getSQLProc(ID, sql, indSQLPreproc);
        copiar(SCon.getCon(ID), sql);
    }

    // totales
    public void agregarTotal(String nombre, long valor) {
        // Each total is a two-cell row (label, value); this overload stores a Long, the type
        // getTotalLong casts back to.
        if (infTotales == null)
            inicializarInfTotales();
        Vector<Object> total = new Vector<Object>();
        total.add(nombre);
        total.add(valor);
        infTotales.agregarFila(total);
    }

    public void agregarTotal(String nombre, Object valor) {
        if (infTotales == null)
            inicializarInfTotales();
        Vector<Object> total = new Vector<Object>();
        total.add(nombre);
        total.add(valor);
        infTotales.agregarFila(total);
    }

    /** Agrega a los totales el total de cada columna dada, con el título dado (null: sin etiqueta). */
    public void setTotals(int[] columnas, String titulo) {
        // Each listed column's BigDecimal sum becomes one totals row, all under the same label.
        for (int nCol : columnas)
            agregarTotal(titulo, getTotalColumnaBD(nCol));
    }

    public void eliminarTotales() {
        // A later agregarTotal creates a fresh totals table.
        infTotales = null;
    }

    public void setInfTotales(Informe infTotales) {
        this.infTotales = infTotales;
    }

    public void insertarCol(int nCol, String tituloCol) {
        // New cells are null; extra columns are not touched.
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            fila.add(nCol, null);
        }
        propsCol.add(nCol, new PropCol(tituloCol));
    }

    public void mostrarEnXLS(String nomArchivo) throws Exception {
        generarXLS(nomArchivo);
        UtilI.openFile(nomArchivo);
    }

    public void generarXLS(String nomArchivo) throws Exception {
        // The XLS format holds at most 65536 rows per sheet; this check counts only data rows, not
        // the header, filter and totals lines above them nor annex rows.
        if (size() > 65000)
            throw new Exception("El informe es demasiado grande (más de 65.000 filas)");
        // Sets the minimum decimals of quantity and price columns before numbers are styled.
        llenarMinDec();
        HSSFWorkbook wb = new HSSFWorkbook();
        Estilos estilos = new Estilos();
        estilos.inicializar(wb);

        // The main report goes on a sheet named "Informe" and each annex on a sheet named by its
        // title, all sharing one Estilos set.
        HSSFSheet hoja1 = wb.createSheet("Informe");
        ponerCuerpoXLS(hoja1, estilos, 0);
        if (informesAnexos != null)
            for (int i = 0; i < informesAnexos.size(); i++) {
                Informe inf = informesAnexos.get(i);
                HSSFSheet hoja = wb.createSheet(inf.getTitulo());
                inf.ponerCuerpoXLS(hoja, estilos, 0);
            }
        File f = new File(nomArchivo);
        // The file is removed when the JVM exits.
        f.deleteOnExit();
        FileOutputStream fileOut = new FileOutputStream(f);
        wb.write(fileOut);
        fileOut.close();
    }

    /**
     * Cell styles for one workbook, created once and shared by every cell and sheet instead of a
     * new style per cell; styleNum0 to styleNum6 differ only in decimal places, picked by a
     * value's scale.
     */
    private class Estilos {
        HSSFCellStyle styleFE;
        HSSFCellStyle styleT;
        HSSFCellStyle styleF;
        HSSFCellStyle styleST;
        HSSFCellStyle styleTC;
        HSSFCellStyle style;
        HSSFCellStyle styleFECHA;
        HSSFCellStyle styleNum0;
        HSSFCellStyle styleNum1;
        HSSFCellStyle styleNum2;
        HSSFCellStyle styleNum3;
        HSSFCellStyle styleNum4;
        HSSFCellStyle styleNum5;
        HSSFCellStyle styleNum6;

        public void inicializar(HSSFWorkbook wb) {
        	HSSFDataFormat formato = wb.createDataFormat();
            styleFE = wb.createCellStyle();
            HSSFFont fontFE = wb.createFont();
            fontFE.setFontHeightInPoints((short) 9);
            fontFE.setFontName("Times New Roman");
            styleFE.setFont(fontFE);

            styleT = wb.createCellStyle();
            HSSFFont fontT = wb.createFont();
            fontT.setFontHeightInPoints((short) 12);
            fontT.setFontName("Times New Roman");
            fontT.setBoldweight((short) 700);
            styleT.setFont(fontT);

            styleF = wb.createCellStyle();
            HSSFFont fontF = wb.createFont();
            fontF.setFontHeightInPoints((short) 10);
            fontF.setFontName("Arial Narrow");
            styleF.setFont(fontF);

            styleST = wb.createCellStyle();
            HSSFFont fontST = wb.createFont();
            fontST.setFontHeightInPoints((short) 10);
            fontST.setFontName("Arial Narrow");
            fontST.setItalic(true);
            styleST.setFont(fontST);

            styleTC = wb.createCellStyle();
            HSSFFont fontTC = wb.createFont();
            fontTC.setFontHeightInPoints((short) 10);
            fontTC.setFontName("Arial Narrow");
            styleTC.setFont(fontTC);
            styleTC.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            styleTC.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleTC.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleTC.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleTC.setBorderTop(HSSFCellStyle.BORDER_THIN);

            style = wb.createCellStyle();
            HSSFFont font = wb.createFont();
            font.setFontHeightInPoints((short) 10);
            font.setFontName("Arial Narrow");
            style.setFont(font);
            style.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            style.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style.setBorderTop(HSSFCellStyle.BORDER_THIN);

            styleFECHA = wb.createCellStyle();
            HSSFFont fontFECHA = wb.createFont();
            fontFECHA.setFontHeightInPoints((short) 10);
            fontFECHA.setFontName("Arial Narrow");
            // Dates use the same body font as the other data cells.
            styleFECHA.setFont(font);
            styleFECHA.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            styleFECHA.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleFECHA.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleFECHA.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleFECHA.setBorderTop(HSSFCellStyle.BORDER_THIN);
            styleFECHA.setDataFormat(wb.createDataFormat().getFormat("dd/mm/yyyy"));

            styleNum0 = wb.createCellStyle();
            styleNum0.setFont(font);
            styleNum0.setDataFormat(formato.getFormat("#,##0"));
            styleNum0.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            styleNum0.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleNum0.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleNum0.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleNum0.setBorderTop(HSSFCellStyle.BORDER_THIN);

            styleNum1 = wb.createCellStyle();
            styleNum1.setFont(font);
            styleNum1.setDataFormat(formato.getFormat("#,##0.0"));
            styleNum1.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            styleNum1.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleNum1.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleNum1.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleNum1.setBorderTop(HSSFCellStyle.BORDER_THIN);

            styleNum2 = wb.createCellStyle();
            styleNum2.setFont(font);
            styleNum2.setDataFormat(formato.getFormat("#,##0.00"));
            styleNum2.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            styleNum2.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleNum2.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleNum2.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleNum2.setBorderTop(HSSFCellStyle.BORDER_THIN);

            styleNum3 = wb.createCellStyle();
            styleNum3.setFont(font);
            styleNum3.setDataFormat(formato.getFormat("#,##0.000"));
            styleNum3.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            styleNum3.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleNum3.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleNum3.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleNum3.setBorderTop(HSSFCellStyle.BORDER_THIN);

            styleNum4 = wb.createCellStyle();
            styleNum4.setFont(font);
            styleNum4.setDataFormat(formato.getFormat("#,##0.0000"));
            styleNum4.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            styleNum4.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleNum4.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleNum4.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleNum4.setBorderTop(HSSFCellStyle.BORDER_THIN);

            styleNum5 = wb.createCellStyle();
            styleNum5.setFont(font);
            styleNum5.setDataFormat(formato.getFormat("#,##0.00000"));
            styleNum5.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            styleNum5.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleNum5.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleNum5.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleNum5.setBorderTop(HSSFCellStyle.BORDER_THIN);

            styleNum6 = wb.createCellStyle();
            styleNum6.setFont(font);
            styleNum6.setDataFormat(formato.getFormat("#,##0.000000"));
            styleNum6.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            styleNum6.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleNum6.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleNum6.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleNum6.setBorderTop(HSSFCellStyle.BORDER_THIN);
        }
    }

    /**
     * Writes one report block starting at row nFilaIni and returns the next free row: a date line
     * (only at row 0), title, optional subtitle, a blank row, filters plus a blank row, totals
     * plus a blank row, then the header row and one row per data row. Totals wider than two
     * columns are written by a recursive call on the totals report, which starts below row 0 and
     * so prints no date line.
     */
    private int ponerCuerpoXLS(HSSFSheet hoja, Estilos estilos, int nFilaIni) throws Exception {
        int nFila = nFilaIni;
        if (nFila == 0) {
            HSSFRow rowFecha = hoja.createRow((short) nFila);
            HSSFCell cellFecha = rowFecha.createCell((short) 0);
            cellFecha.setCellValue(fechaYHoraGen.getFecha() + ", " + fechaYHoraGen.getHora());
            cellFecha.setCellStyle(estilos.styleFE);
            nFila++;
        }
        HSSFRow rowTitulo = hoja.createRow((short) nFila);
        HSSFCell cellTitulo = rowTitulo.createCell((short) 0);
        cellTitulo.setCellValue(titulo);
        cellTitulo.setCellStyle(estilos.styleT);
        nFila++;
        if (subTitulo != null && subTitulo.length() != 0) {
            HSSFRow rowST = hoja.createRow((short) nFila);
            HSSFCell cellST = rowST.createCell((short) 0);
            cellST.setCellValue(subTitulo);
            cellST.setCellStyle(estilos.styleT);
            nFila++;
        }

        // Blank separator row between the titles and the filters.
        hoja.createRow(nFila);
        nFila++;

        for (int i = 0; i < filtros.size(); i++) {
            HSSFRow rowF = hoja.createRow((short) nFila);
            EtiqCont f1 = filtros.get(i);
            HSSFCell cellF1 = rowF.createCell((short) 0);
            cellF1.setCellValue(f1.etiqueta + " :");
            cellF1.setCellStyle(estilos.styleF);
            HSSFCell cellF2 = rowF.createCell((short) 2);
            cellF2.setCellValue("" + f1.contenido);
            cellF2.setCellStyle(estilos.styleF);
            nFila++;
        }
        if (filtros.size() > 0) {
            hoja.createRow(nFila);
            nFila++;
        }

        if (infTotales != null) {
            if (infTotales.getNCols() == 2)
                for (int i = 0; i < infTotales.size(); i++) {
                    // A totals row with empty label and value writes no cells, but the counter
                    // still advances, leaving a blank line.
                    if (("" + infTotales.get(i, 0)).length() != 0 || ("" + infTotales.get(i, 1)).length() != 0) {
                        HSSFRow rowF = hoja.createRow((short) nFila);
                        HSSFCell cellF1 = rowF.createCell((short) 0);
                        cellF1.setCellValue(infTotales.get(i, 0) + " :");
                        cellF1.setCellStyle(estilos.styleST);
                        HSSFCell cellF2 = rowF.createCell((short) 2);
                        llenarCelda(cellF2, infTotales.get(i, 1));
                        cellF2.setCellStyle(estilos.styleST);
                    }
                    nFila++;
                }
            else {
                // For titles starting "DETALLE DE LIBRO" the totals print from a clone with two
                // empty columns inserted at 3 and 4; the clone has its own row lists and property
                // list, so the report's own totals stay as they were.
                if (titulo.startsWith("DETALLE DE LIBRO")) {
                    Informe infTotales = getInfTotales().clon();
                    infTotales.insertarCol(3, "");
                    infTotales.insertarCol(4, "");
                    nFila = infTotales.ponerCuerpoXLS(hoja, estilos, nFila);
                }
                else
                    nFila = infTotales.ponerCuerpoXLS(hoja, estilos, nFila);
            }
            // A blank row separates non-empty totals from the column headers.
            if (infTotales.size() > 0) {
                hoja.createRow(nFila);
                nFila++;
            }
        }

        HSSFRow rowTC = hoja.createRow((short) nFila);
        for (int j = 0; j < propsCol.size(); j++) {
            String nombre = propsCol.get(j).titulo;
            HSSFCell cell = rowTC.createCell((short) j);
            cell.setCellValue(nombre);
            cell.setCellStyle(estilos.styleTC);
        }
        nFila++;

        for (int i = 0; i < size(); i++) {
            HSSFRow row1 = hoja.createRow(nFila);
            ArrayList<Object> fila = datos.get(i);
            for (int j = 0; j < fila.size(); j++) {
                Object o = get(i, j);
                HSSFCell cell = row1.createCell((short) j);
                if (o instanceof Fecha) {
                    cell.setCellStyle(estilos.styleFECHA);
                    llenarCelda(cell, o);
                }
                else if (getPC(j).formatearCifra) {
                    // A BigDecimal is trimmed to minDec by quitarCeros and cut to maxDec by
                    // abreviar; the resulting scale picks the #,##0 style with that many decimals,
                    // and a scale above 6 leaves the cell's default style.
                    if (o instanceof BigDecimal) {
                        BigDecimal n = (BigDecimal) o;
                        n = Util.quitarCeros(n, getPC(j).minDec);
                        n = Util.abreviar(n, getPC(j).maxDec);
                        int escala = n.scale();
                        if (escala == 0)
                            cell.setCellStyle(estilos.styleNum0);
                        else if (escala == 1)
                            cell.setCellStyle(estilos.styleNum1);
                        else if (escala == 2)
                            cell.setCellStyle(estilos.styleNum2);
                        else if (escala == 3)
                            cell.setCellStyle(estilos.styleNum3);
                        else if (escala == 4)
                            cell.setCellStyle(estilos.styleNum4);
                        else if (escala == 5)
                            cell.setCellStyle(estilos.styleNum5);
                        else if (escala == 6)
                            cell.setCellStyle(estilos.styleNum6);
                        llenarCelda(cell, n);
                    }
                    else if (Validador.esLong("" + o, 0)) {
                        // Text that Validador.esLong accepts is written as a number with no
                        // decimals.
                        cell.setCellStyle(estilos.styleNum0);
                        llenarCelda(cell, Util.getLong("" + o));
                    }
                    else {
                        // Other values in a figure column get the no-decimal style and are written
                        // by their type, so text stays text.
                        cell.setCellStyle(estilos.styleNum0);
                        llenarCelda(cell, o);
                    }
                }
                else {
                    cell.setCellStyle(estilos.style);
                    llenarCelda(cell, o);
                }
            }
            nFila++;
        }
        return nFila;
    }

    /**
     * Numbers go in as doubles, so values beyond about 15 significant digits lose precision; a
     * Fecha goes in as a date for the dd/mm/yyyy style, null as empty text, anything else as its
     * text.
     */
    public void llenarCelda(HSSFCell cell, Object o) {
        if (o instanceof BigDecimal) {
            BigDecimal bd = (BigDecimal) o;
            cell.setCellValue(bd.doubleValue());
        }
        else if (o instanceof Long) {
            Long n = (Long) o;
            cell.setCellValue(n.doubleValue());
        }
        else if (o instanceof Integer) {
            Integer n = (Integer) o;
            cell.setCellValue(n.doubleValue());
        }
        else if (o instanceof Fecha) {
            Date f = ((Fecha) o).toDate();
            cell.setCellValue(f);
        }
        else {
            if (o == null)
                cell.setCellValue("");
            else
                cell.setCellValue("" + o);
        }
    }

    public void enviarXLSPorEmail(JDialog padre, String asunto, String nomArchivo) throws Exception {
        // Spaces in the subject are replaced by %20 before it is passed to UtilI.composeEmail.
        asunto = asunto.replace(" ", "%20");
        // A bare file name goes to the temporary directory; ".xls" is added after the suffix, so
        // "informe.txt" with suffix "B" gives "informe_B.txt.xls".
        if (nomArchivo.indexOf(File.separator) == -1)
            nomArchivo = Util.getTempDir() + File.separator + "" + nomArchivo;
        if (sufijoNomArchivo != null)
            nomArchivo = nomArchivo.substring(0, nomArchivo.lastIndexOf('.')) + "_" + sufijoNomArchivo + nomArchivo.substring(nomArchivo.lastIndexOf('.'));
        nomArchivo += ".xls";
        generarXLS(nomArchivo);
        File file = new File(nomArchivo);
        file.deleteOnExit();
        // Swapping separators for '>' and collapsing ">>" removes doubled separators:
        // "/tmp//a.xls" becomes "/tmp/a.xls".
        String donde = file.getAbsolutePath().replace(File.separatorChar, '>');
        donde = donde.replace(">>", ">").replace('>', File.separatorChar);
        // The quoted path goes to VArchivoAdjunto before UtilI.composeEmail is called with the
        // subject.
        new VArchivoAdjunto(padre, false, "\"" + donde + "\"");
        UtilI.composeEmail("", asunto, "");
    }

    public static boolean verificarPermiso = true;

    public void exportar(Window padre, String nomArchivo) throws Exception { // excel u html
        exportar(padre, nomArchivo, true);
    }

    public void exportar(Window padre, String nomArchivo, boolean verifPermiso) throws Exception { // excel u html
        // Unless verifPermiso is false, Permiso.ok must pass before anything is written.
        if (verifPermiso && !Permiso.ok(2206)) {
            UtilI.showError(padre, "No tiene permiso para exportar informes");
            return;
        }
        // localizar rewrites titles in place before the output is chosen.
        localizar();
        VEjecutorHTML v;
        // padre must be a JDialog or a JFrame; any other Window fails the cast.
        if (padre instanceof JDialog)
            v = new VEjecutorHTML((JDialog) padre, true);
        else
            v = new VEjecutorHTML((JFrame) padre, true);
        // VEjecutorHTML, shown modal, picks the output; 0 means nothing is written.
        if (v.donde == 0)
            return;

        if (nomArchivo.indexOf(File.separator) == -1)
            nomArchivo = Util.getTempDir() + File.separator + "" + nomArchivo;
        if (sufijoNomArchivo != null)
            nomArchivo = nomArchivo.substring(0, nomArchivo.lastIndexOf('.')) + "_" + sufijoNomArchivo + nomArchivo.substring(nomArchivo.lastIndexOf('.'));
        if (v.donde == VEjecutorHTML.EN_EXCEL) { // Excel
            // A trailing ".html" is dropped before ".xls" is added: "r.html" with suffix "S"
            // becomes "r_S.html", then "r_S.xls".
            if (nomArchivo.endsWith(".html"))
                nomArchivo = nomArchivo.substring(0, nomArchivo.length() - 5);
            nomArchivo += ".xls";
            generarXLS(nomArchivo);
            if (v.envioEmail) {
                // The attachment gets the absolute path, whatever directory the name was relative
                // to.
                nomArchivo = new File(nomArchivo).getAbsoluteFile().getAbsolutePath();
                if (padre instanceof JDialog)
                    new VArchivoAdjunto((JDialog) padre, false, "\"" + nomArchivo + "\"");
                else
                    new VArchivoAdjunto((JFrame) padre, false, "\"" + nomArchivo + "\"");
                UtilI.composeEmail("", getTitulo(), "");
            }
            else
                UtilI.openFile(nomArchivo);
            return;
        }

        // HTML

        generarHTML(nomArchivo);
        // The HTML output keeps the name as given, suffix included.
        UtilI.openFile(nomArchivo);
    }

    /**
     * Writes the page header, then either the report followed by each annex, or with
     * informesAnexosALoAncho only the annexes, each in one cell of a single table row.
     */
    private void generarHTML(String nomArchivo) throws Exception {
        // A clone so this page uses fixed option values even if the shared options change during
        // the run.
        OpcionesInf op = (OpcionesInf) opciones.clone();
        llenarMinDec();
        File f = new File(nomArchivo);
        f.deleteOnExit();
        PrintWriter out = new PrintWriter(new FileWriter(f));
        out.println("<html><head><title>" + escaparHTML(titulo) + "</title></head><body bgcolor=\"#ffffff\">");
        // UtilI.versionEvaluacion adds a notice line at the top.
        if (UtilI.versionEvaluacion)
            out.println("<h6 align=right>versión de evaluación.</h6>");
        out.println("<h6 align=right>" + fechaYHoraGen.getFecha() + ", " + fechaYHoraGen.getHora() + "</h6>");
        if (opciones.usarLogo == 1) {
            out.println("<img src=\"file://" + (new File(".")).getAbsolutePath() + File.separator + rutaLogos + "logo_informes.jpg\">");
            out.println("<br>&nbsp;<br>");
        }

        if (informesAnexos == null)
            ponerCuerpoHTML(out, op);
        else {
            if (informesAnexosALoAncho) {
                out.println("<table border=\"0\"><tr>");
                for (int i = 0; i < informesAnexos.size(); i++) {
                    Informe inf = informesAnexos.get(i);
                    out.println("<td valign=\"top\">");
                    inf.ponerCuerpoHTML(out, op);
                }
                out.println("</tr></table>");
            }
            else {
                ponerCuerpoHTML(out, op);
                for (int i = 0; i < informesAnexos.size(); i++) {
                    Informe inf = informesAnexos.get(i);
                    out.println("<p>");
                    inf.ponerCuerpoHTML(out, op);
                }
            }
        }

        out.println("</body></html>");
        out.close();
    }

    public void ponerCuerpoHTML(PrintWriter out) {
        // Clones the options and fills minimum decimals first, for callers that embed the body in
        // a page of their own.
        OpcionesInf op = opciones.clon();
        llenarMinDec();
        ponerCuerpoHTML(out, op);
    }

    /**
     * Writes title, subtitle, filters and totals, then the rows as tables of at most 2000 rows,
     * each with its own header row.
     */
    public void ponerCuerpoHTML(PrintWriter out, OpcionesInf op) {
        if (titulo != null)
            out.println("<h3 style=\"font-size:16;font-family:Verdana,Arial;font-color:#333333\">" + escaparHTML(titulo) + "</h3>");
        if (subTitulo != null)
            out.println("<h3 style=\"font-size:14;font-family:Verdana,Arial;font-color:#333333\">" + escaparHTML(subTitulo) + "</h3>");
        out.println("<h5><p>");
        if (filtros.size() != 0 && !esconderTotalesYFiltrosEnHTML) {
            out.println("<table cellspacing=0>");
            for (int i = 0; i < filtros.size(); i++) {
                String izq = escaparHTML(filtros.get(i).etiqueta);
                String der = escaparHTML(filtros.get(i).contenido);
                out.print("<tr><td>" + izq + "<td>&nbsp;&nbsp;:&nbsp;&nbsp;");
                out.println("<td align=left>" + der + "");
            }
            out.println("</table><p>");
        }
        if (infTotales != null && infTotales.size() != 0 && !esconderTotalesYFiltrosEnHTML) {
            // A totals table wider than two columns is printed whole as a data table.
            if (infTotales.getNCols() > 2) { // Para el caso de detalle libro
                infTotales.ponerTablaDatosHTML(out, op, 0, infTotales.size());
                out.println("<br>");
            }
            else {
                out.println("<table cellspacing=1>");
                for (int i = 0; i < infTotales.size(); i++) {
                    Vector<Object> total = infTotales.getFila(i);

                    String izq = escaparHTML(total.get(0));
                    String der = escaparHTML(total.get(1));
                    // A row with both parts empty becomes a spacer row.
                    if (izq.length() == 0 && der.length() == 0)
                        out.println("<tr><td>&nbsp;<td>&nbsp;<td>&nbsp;");
                    else {
                        String estilo = "style=\"font-size:14;font-family:Verdana,Arial;font-style:italic\"";
                        out.print("<tr><td " + estilo + ">" + izq + "<td>&nbsp;&nbsp;:&nbsp;&nbsp;");
                        // Integer, Long and BigDecimal totals get thousands separators and right
                        // alignment; a BigDecimal is first trimmed by quitarCeros with no forced
                        // decimals.
                        if (total.get(1) instanceof Integer)
                            out.println("<td align=right>" + Util.getCifraConPuntos(((Integer) total.get(1)).intValue()));
                        else if (total.get(1) instanceof Long)
                            out.println("<td align=right>" + Util.getCifraConPuntos(((Long) total.get(1)).longValue()));
                        else if (total.get(1) instanceof BigDecimal)
                            out.println("<td align=right>" + Util.getCifraConPuntos(Util.quitarCeros((BigDecimal) total.get(1), 0)));
                        else
                            out.println("<td align=left>" + der + "");
                    }
                }
                out.println("</table><p>");
            }
        }

        // Chunk i covers rows i to i + 1999: with 4500 rows the chunks are 0 to 1999, 2000 to 3999
        // and 4000 to 4499, the last one stopped by size().
        for (int i = 0; i < size(); i += 2000) {
            ponerTablaDatosHTML(out, op, i, i + 2000 - 1);
            out.println("<br>");
        }
    }

    private void ponerTablaDatosHTML(PrintWriter out, OpcionesInf op, int filaIni, int filaFin) {
        out.println("<table cellspacing=\"0\" cellpadding=\"1\" style=\"font-size:" + op.porteLetra + ";font-family:Verdana,Arial\" width=93% border=1>");
        out.println("<tr>");
        String align = " align=\"center\"";
        if (op.alinearCeldasADerecha == 1)
            align = " align=\"right\"";
        String colorFondo = " bgcolor=\"#a7a7a7\"";
        if (op.fondoCabeceras == 0)
            colorFondo = "";
        for (int i = 0; i < propsCol.size(); i++)
            if (op.cabecerasBlancas == 1)
                out.println("<th" + align + colorFondo + " nowrap><font color=\"#ffffff\">" + escaparHTML(getPC(i).titulo) + "</font></th>");
            else
                out.println("<th" + align + colorFondo + " nowrap>" + escaparHTML(getPC(i).titulo) + "</th>");
        out.println("</tr>");
        String nowrap = "";
        if (unaLinea)
            nowrap = " nowrap";
        for (int i = filaIni; i < size() && i <= filaFin; i++) {
            ArrayList<Object> fila = datos.get(i);
            // Shading uses the absolute row index, so the alternation continues across chunks; odd
            // rows are grey only when intercalarTonalidades is 1.
            if (i % 2 == 0)
                out.println("<tr bgcolor=\"#ffffff\">");
            else {
                if (op.intercalarTonalidades == 1)
                    out.println("<tr bgcolor=\"#d0d0d0\">");
                else
                    out.println("<tr bgcolor=\"#ffffff\">");
            }
            align = "";
            if (op.alinearCeldasADerecha == 1)
                align = " align=right";
            for (int j = 0; j < fila.size(); j++) {
                Object o = fila.get(j);
                if (o == null)
                    out.println("<td>&nbsp;</td>");
                else {
                    String alinD = align;
                    if (getPC(j).align == Util.DERECHA)
                        alinD = " align=right";

                    // Numbers and figure columns are right-aligned whatever the column's align;
                    // dates, times and text right-align only for Util.DERECHA or when op forces
                    // it.
                    if (o instanceof Integer || o instanceof Long || o instanceof Double || o instanceof BigDecimal || getPC(j).formatearCifra)
                        out.println("<td valign=top align=right nowrap>");
                    else if (o instanceof Fecha || o instanceof Hora)
                        out.println("<td valign=top" + alinD + " nowrap>");
                    else if (Validador.pareceRut("" + o))
                        out.println("<td valign=top align=right nowrap>");
                    else {
                        if (getPC(j).noWrapHTML)
                            out.println("<td valign=top" + alinD + " nowrap>");
                        else
                            out.println("<td valign=top" + alinD + nowrap + ">");
                    }
                    // The href is link.direccion, "?" and name=value for each listed extra column
                    // of this row, joined by &amp; and HTML-escaped; only cells with non-empty
                    // text get a link.
                    if (getPC(j).link != null && o.toString().length() != 0) {
                        LinkCol link = getPC(j).link;
                        String dir = "<a href=\"" + link.direccion + "?";
                        for (int k = 0; k < link.nomColsExtra.size(); k++) {
                            String nombre = link.nomColsExtra.get(k);
                            if (k > 0)
                                dir += "&amp;";
                            dir += nombre + "=" + escaparHTML(getExtra(i, nombre));
                        }
                        out.println(dir + "\">");
                    }
                    if (o instanceof Integer) {
                        if (getPC(j).formatearCifra)
                            out.println("" + Util.getCifraConPuntos(((Integer) o).intValue()) + "");
                        else
                            out.println("" + o + "");
                    }
                    else if (o instanceof Long) {
                        if (getPC(j).formatearCifra)
                            out.println("" + Util.getCifraConPuntos(((Long) o).longValue()) + "");
                        else
                            out.println("" + o + "");
                    }
                    else if (o instanceof BigDecimal) {
                        // Trimmed to minDec; without formatearCifra the '.' of its text becomes
                        // ',', so 12.5 shows as "12,5".
                        BigDecimal bd = Util.quitarCeros((BigDecimal) o, getPC(j).minDec);
                        if (getPC(j).formatearCifra)
                            out.println("" + Util.getCifraConPuntos(bd) + "");
                        else
                            out.println(new String("" + bd).replace('.', ','));
                    }
                    else if (o instanceof String && getPC(j).formatearCifra && Validador.esLong("" + o, 1))
                        out.println("" + Util.getCifraConPuntos(Util.getLong("" + o)) + "");

                    else if (o instanceof Fecha || o instanceof Hora)
                        out.println("" + o + "");
                    else if (o.toString().equals(""))
                        out.println("&nbsp;");
                    else {
                       // Text is escaped here; numbers, dates and times are written as produced
                       // above.
                       out.println(escaparHTML(o));
                    }
                    if (getPC(j).link != null && o.toString().length() != 0)
                        out.println("</a>");
                    out.println("</td>");
                }
            }
            out.println("</tr>");
        }
        out.println("</table>");
    }

    /**
     * Escapes the five HTML special characters; a null object gives "null". a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;.
     */
    private static String escaparHTML(Object o) {
        String s = "" + o;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a Swing model from new Vectors holding the same cell objects; each BigDecimal is
     * trimmed to minDec and cut to maxDec, raised to minDec when smaller (minDec 2 with maxDec 1
     * uses 2). localizar changes the report's titles in place.
     */
    public DefaultTableModel getModeloTabla() {
        localizar();
        llenarMinDec();
        Vector<Vector> datosCorr = new Vector<Vector>();
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);

            Vector<Object> filaCorr = new Vector<Object>(fila);

            for (int j = 0; j < filaCorr.size(); j++) { // se ajustan los decimales de las cifras
                Object o = filaCorr.get(j);
                if (o instanceof BigDecimal) {

                    int minDec = getPC(j).minDec;
                    int maxDec = getPC(j).maxDec;
                    if (maxDec < minDec)
                        maxDec = minDec;
                    BigDecimal bd = Util.quitarCeros((BigDecimal) o, minDec);
                    o = Util.abreviar(bd, maxDec);
                    filaCorr.set(j, o);
                }
            }

            datosCorr.add(filaCorr);
        }

        Vector<String> titulos = new Vector<String>();
        for (int i = 0; i < propsCol.size(); i++) {
            String tituloCol = getPC(i).titulo;
            titulos.add(tituloCol);
        }
        return new DefaultTableModel(datosCorr, titulos);
    }

    public DefaultTableModel getModeloTablaTotales() {
        // Requires a totals table; there is no null check here.
        return infTotales.getModeloTabla();
    }

    /**
     * Replaces "$", "IVA" and "RUT" in column titles with Util's local texts, "IVA" in the report
     * title, and "IVA" and "$" in totals labels. It works on the stored texts, so each call
     * applies the replacement again to the result of the last.
     */
    public void localizar() {
        for (int i = 0; i < propsCol.size(); i++) { // localización
            String tituloCol = (getPC(i).titulo.replace("$", Util.signoPesos));
            setTituloCol(i, tituloCol.replace("IVA", Util.nombreIVA).replace("RUT", Util.nombreRUT));
        }
        titulo = titulo.replace("IVA", Util.nombreIVA);

        if (infTotales != null)
            for (int i = 0; i < infTotales.size(); i++) { // localización
                if (infTotales.tieneAlgo(i, 0)) {
                    String s = "" + infTotales.get(i, 0);
                    infTotales.set(i, 0, s.replace("IVA", Util.nombreIVA).replace("$", Util.signoPesos));
                }
            }
    }

	/* Ojo: los elementos SeccionDocImp se devuelven con las mismas referencias */
    public Vector<Object> getFilaParaImpresion(Vector<Object> fila) {
        Vector<Object> filaCorr = new Vector<Object>(fila);
        for (int j = 0; j < filaCorr.size(); j++) { // se ajustan los decimales y se formatea cada celda
            Object o = filaCorr.get(j);
            if (o instanceof BigDecimal) {

                int minDec = getPC(j).minDec;
                int maxDec = getPC(j).maxDec;
                if (maxDec < minDec)
                    maxDec = minDec;
                BigDecimal bd = Util.quitarCeros((BigDecimal) o, minDec);
                bd = Util.abreviar(bd, maxDec);
                // Each cell other than a SeccionDocImp is turned into print form by its column's
                // PropCol.getSArreglado; a BigDecimal is first trimmed and cut as in
                // getModeloTabla.
                filaCorr.set(j, getPC(j).getSArreglado(bd));
            }
            else if (!(o instanceof SeccionDocImp)) {
                filaCorr.set(j, getPC(j).getSArreglado(o));
            }
        }
        return filaCorr;
    }

    public Vector<Object> getFila(int i) {
        // A new Vector from Util.toVector; changing it leaves the stored row alone.
        return Util.toVector(datos.get(i));
    }

    public Object getTotal(int i) {
        // The value cell of totals row i.
        return infTotales.get(i, 1);
    }

    public Object getTotal(String nombre) {
        // The value of the first totals row whose label matches ignoring case, or null.
        for (int i = 0; i < infTotales.size(); i++)
            if (("" + infTotales.get(i, 0)).equalsIgnoreCase(nombre))
                return infTotales.get(i, 1);
        return null;
    }

    public long getTotalLong(String nombre) {
        // The value must be a Long, as agregarTotal(String, long) stores it; -1 when no label
        // matches.
        for (int i = 0; i < infTotales.size(); i++)
            if (("" + infTotales.get(i, 0)).equalsIgnoreCase(nombre))
                return (Long) infTotales.get(i, 1);
        return -1;
    }

    /**
     * Returns the last row of the run of conQue starting at nFilaIni, read through getInt: values
     * 5, 5, 7 from row 0 with 5 give 1, and a first row that differs gives nFilaIni - 1.
     */
    public int getHastaQueFilaCon(int nFilaIni, int nCol, int conQue) { // para sumar
        for (int i = nFilaIni; i < size(); i++) {
            int queHay = getInt(i, nCol);
            if (queHay != conQue)
                return i - 1;
        }
        return size() - 1;
    }

    /**
     * A non-Integer cell is read as the digits before the first '.' of its text, so "12.75" gives
     * 12 and such text must contain a '.'. Removal goes through eliminarFila so extras follow, and
     * i-- revisits the position the next row moved into.
     */
    public void filtrarMenoresQue(int nColumna, int minimo) {
        for (int i = 0; i < datos.size(); i++) {
            Object o = datos.get(i).get(nColumna);
            int cuanto;
            if (o instanceof Integer)
                cuanto = (Integer) o;
            else {
                String s = "" + o;
                cuanto = Integer.parseInt((s.substring(0, s.indexOf('.'))));
            }
            if (cuanto < minimo) {
                eliminarFila(i);
                i--; // se vuelve a revisar la misma posición
            }
        }
    }

    public long getTotalColumna(String nombreCol) {
        int nCol = getNCol(nombreCol);
        // An unknown title gives 0.
        if (nCol == -1)
            return 0;
        return getTotalColumna(nCol);
    }

    public long getTotalColumna(int nColumna) {
        BigDecimal totalBD = getTotalColumnaBD(nColumna);
        // Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, 2.4 gives 2 and -2.4 gives -2.
        if (totalBD.compareTo(BigDecimal.ZERO) >= 0)
            return totalBD.add(new BigDecimal("0.5")).longValue();
        return totalBD.subtract(new BigDecimal("0.5")).longValue();
    }

    /**
     * Integer, Long, Double and Float cells are converted through their text, so a Double 0.1 adds
     * exactly 0.1; other cells count as 0, and the sum is trimmed by quitarCeros(total, 0).
     */
    public BigDecimal getTotalColumnaBD(int nColumna) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < datos.size(); i++) {
            Object o = get(i, nColumna);
            BigDecimal cuanto = BigDecimal.ZERO;
            if (o instanceof BigDecimal)
                cuanto = (BigDecimal) o;
            else if (o instanceof Integer || o instanceof Long || o instanceof Double || o instanceof Float)
                cuanto = new BigDecimal("" + o);
            total = total.add(cuanto);
        }
        return Util.quitarCeros(total, 0);
    }
    
    /**
     * Averages only numeric cells and gives null when there are none: cells 10, "x" and 5 give 15
     * / 2 = 7.5 at nDec 1 and 8 at nDec 0, half up.
     */
    public BigDecimal getPromedioColumnaBD(int nColumna, int nDec) {
        BigDecimal total = BigDecimal.ZERO;
        int cuantos=0;
        for (int i = 0; i < datos.size(); i++) {
            Object o = get(i, nColumna);
            BigDecimal cuanto = BigDecimal.ZERO;
            if (o instanceof BigDecimal) {
            	cuanto = (BigDecimal) o;
            	cuantos++;
            }
            else if (o instanceof Integer || o instanceof Long || o instanceof Double || o instanceof Float) {
                cuanto = new BigDecimal("" + o);
                cuantos++;
            }
            total = total.add(cuanto);
        }
        if (cuantos==0)
        	return null;
        return total.divide(new BigDecimal(cuantos), nDec, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Like getTotalColumnaBD but adds only positive values.
     */
    public BigDecimal getTotalColumnaBDPos(int nColumna) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < datos.size(); i++) {
            Object o = get(i, nColumna);
            BigDecimal cuanto = BigDecimal.ZERO;
            if (o instanceof BigDecimal)
                cuanto = (BigDecimal) o;
            else if (o instanceof Integer || o instanceof Long || o instanceof Double || o instanceof Float)
                cuanto = new BigDecimal("" + o);
            if (cuanto.compareTo(BigDecimal.ZERO) > 0)
                total = total.add(cuanto);
        }
        return Util.quitarCeros(total, 0);
    }

    /**
     * Like getTotalColumnaBD but adds only negative values.
     */
    public BigDecimal getTotalColumnaBDNeg(int nColumna) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < datos.size(); i++) {
            Object o = get(i, nColumna);
            BigDecimal cuanto = BigDecimal.ZERO;
            if (o instanceof BigDecimal)
                cuanto = (BigDecimal) o;
            else if (o instanceof Integer || o instanceof Long || o instanceof Double || o instanceof Float)
                cuanto = new BigDecimal("" + o);
            if (cuanto.compareTo(BigDecimal.ZERO) < 0)
                total = total.add(cuanto);
        }
        return Util.quitarCeros(total, 0);
    }

    public void agregarAColExtra(String nombreColExtra, Object o) {
        // The named extra column must exist; its length then grows by one.
        getColExtra(nombreColExtra).add(o);
    }

    /**
     * Every row gets the same conEsto object; a property is added only when propsCol exists.
     */
    public void agregarColumna(String titulo, Object conEsto) {
        for (ArrayList<Object> fila : datos) {
            fila.add(conEsto);
        }
        if (propsCol != null) {
            PropCol pcol = new PropCol(titulo);
            propsCol.add(pcol);
        }
    }

    /**
     * monto * 100 / total, half up to nDec: 25 of 200 at nDec 1 gives 12.5. total must not be
     * zero, since BigDecimal.divide throws on a zero divisor; cells other than BigDecimal or Long
     * are cast to Integer.
     */
    public void ponerPorcs(int nColPorc, int nColValor, BigDecimal total, int nDec) {
        for (int i = 0; i < datos.size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            Object valor = fila.get(nColValor);
            BigDecimal monto;
            if (valor instanceof BigDecimal)
                monto = (BigDecimal) valor;
            else if (valor instanceof Long)
                monto = new BigDecimal((Long) valor);
            else
                monto = new BigDecimal((Integer) valor);

            BigDecimal porcRec = monto.multiply(new BigDecimal("100"));
            porcRec = porcRec.divide(total, nDec, BigDecimal.ROUND_HALF_UP);
            set(i, nColPorc, porcRec);
        }
    }

    /**
     * Each row's own total is the sum of the listed columns; a zero total writes "n/a" instead of
     * dividing.
     */
    public void ponerPorcs(int nColPorc, int nColValor, int[] nColsTotal, int nDec) {
        for (int i = 0; i < datos.size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            BigDecimal total = BigDecimal.ZERO;
            for (int j = 0; j < nColsTotal.length; j++)
                total = total.add(new BigDecimal("" + get(i, nColsTotal[j])));
            Object valor = fila.get(nColValor);
            BigDecimal monto;
            if (valor instanceof BigDecimal)
                monto = (BigDecimal) valor;
            else if (valor instanceof Long)
                monto = new BigDecimal((Long) valor);
            else
                monto = new BigDecimal((Integer) valor);

            if (total.compareTo(BigDecimal.ZERO) == 0)
                set(i, nColPorc, "n/a");
            else {
                BigDecimal porcRec = monto.multiply(new BigDecimal("100"));
                porcRec = porcRec.divide(total, nDec, BigDecimal.ROUND_HALF_UP);
                set(i, nColPorc, porcRec);
            }
        }
    }

    public void ponerPorcs(int nColPorc, int nColValor, int nColTotal, int nDec) {
        ponerPorcs(nColPorc, nColValor, new int[] { nColTotal }, nDec);
    }

    public void agregarFila(Vector<Object> fila) {
        // Rows are copied through Util.toArrayList and extras do not grow, so a caller with extra
        // columns must add their values too, as agregarFilaConExtras does.
        datos.add(Util.toArrayList(fila));
    }

    public void agregarFila(ArrayList<Object> fila) {
        // Stores the caller's list itself; extras do not grow.
        datos.add(fila);
    }

    public void agregarFilaConExtras(Informe inf, int nFila) {
        // The row is copied through getFila; this report needs at least as many extra columns as
        // inf, matched by position.
        agregarFila(inf.getFila(nFila));
        for (int i = 0; i < inf.colsExtra.size(); i++) {
            ArrayList<Object> colExtra = inf.colsExtra.get(i);
            // los nombres de las columnas extra no se copian; se asume el mismo orden
            colsExtra.get(i).add(colExtra.get(nFila));
        }
    }

    /**
     * Appends a copy of every row of inf with its extra values (same extra columns, as above).
     */
    public void addRows(Informe inf) {
        for (int i = 0; i < inf.size(); i++)
            agregarFilaConExtras(inf, i);
    }

    public void agregarComoFila(Object... os) {
        Vector<Object> fila = new Vector<Object>();
        for (Object o : os)
            fila.add(o);
        // Pads with nulls up to getNCols; more values than columns are kept as given.
        while (fila.size() < getNCols())
            fila.add(null);
        agregarFila(fila);
    }

    public void insertarFila(Vector<Object> fila, int i) {
        datos.add(i, Util.toArrayList(fila));
    }

    public void insertarFila(ArrayList<Object> fila, int i) {
        datos.add(i, fila);
    }

    public void insertarFilaVacia(int pos) {
        // Cells are "" up to getNCols; extras do not grow.
        ArrayList<Object> fila = new ArrayList<Object>();
        for (int i = 0; i < getNCols(); i++)
            fila.add("");
        insertarFila(fila, pos);
    }

    public void insertarFilaVacia(int pos, boolean copiarValorExtra) {
        insertarFilaVacia(pos);
        // The extra values of row pos - 1 are copied into pos so extras stay aligned; at pos 0 or
        // with copiarValorExtra false they do not grow.
        if (copiarValorExtra && pos > 0) // copiar anterior
            for (int i = 0; i < colsExtra.size(); i++) {
                Object extra = colsExtra.get(i).get(pos - 1);
                colsExtra.get(i).add(pos, extra);
            }
    }

    public void insertarFilaCopiada(int pos) {
        insertarFilaVacia(pos);
        // Cells and extras come from row pos - 1, sharing the same objects; at pos 0 only an empty
        // row is inserted.
        if (pos > 0) { // copiar anterior
            for (int j = 0; j < getNCols(); j++) {
                Object ob = get(pos - 1, j);
                set(pos, j, ob);
            }
            for (int i = 0; i < colsExtra.size(); i++) {
                Object extra = colsExtra.get(i).get(pos - 1);
                colsExtra.get(i).add(pos, extra);
            }
        }
    }

    /**
     * Moves an extra column into visible position nCol with a new PropCol titled nombreColNueva
     * and drops it from the extras; the extra column needs one value per row.
     */
    public void insertarColDeExtra(String nombreColExtra, int nCol, String nombreColNueva) {
        ArrayList<Object> colExtra = getColExtra(nombreColExtra);
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            fila.add(nCol, colExtra.get(i));
        }
        eliminarColExtra(nombreColExtra);
        PropCol pc = new PropCol(nombreColNueva);
        propsCol.add(nCol, pc);
    }

    public void insertarComoFila(int pos, Object... os) {
        // Unlike agregarComoFila, the row is not padded to the column count.
        ArrayList<Object> fila = new ArrayList<Object>();
        for (Object o : os)
            fila.add(o);
        insertarFila(fila, pos);
    }

    /**
     * Removes every row where any cell's text contains que, ignoring case; a null cell reads
     * "null", so que "ul" removes it. Going backwards keeps removals from shifting rows still to
     * check.
     */
    public void eliminarFilasConRelax(String que) {
        que = que.toUpperCase();
        for (int i = size() - 1; i >= 0; i--) {
            for (int j = 0; j < getNCols(); j++) {
                if (("" + get(i, j)).toUpperCase().contains(que)) {
                    eliminarFila(i);
                    break;
                }
            }
        }
    }

    public void eliminarFila(int nFila) {
        // Removes the same index from every extra column so they stay aligned with datos.
        datos.remove(nFila);
        for (int i = 0; i < colsExtra.size(); i++)
            colsExtra.get(i).remove(nFila);
    }

    public void eliminarFilasCon(int nCol, String valorCol) {
        // Backwards, so a removal never shifts a row not yet checked.
        for (int i = size() - 1; i >= 0; i--) {
            if (("" + get(i, nCol)).equalsIgnoreCase(valorCol))
                eliminarFila(i);
        }
    }

    public int size() {
        // datos is null while compressed.
        if (datos != null)
            return datos.size();
        return 0;
    }

    public void eliminarColumna(int nColumna) {
        // Only cells are removed; propsCol keeps its entry.
        for (int i = 0; i < datos.size(); i++) {
            datos.get(i).remove(nColumna);
        }
    }

    public void eliminarColExtra(String nombreCol) {
        // Only the first name that matches with exact case is removed, while the name lookups
        // elsewhere ignore case.
        for (int i = 0; i < nombresColExtra.size(); i++) {
            if (nombresColExtra.get(i).equals(nombreCol)) {
                nombresColExtra.remove(i);
                colsExtra.remove(i);
                return;
            }
        }
    }

    public void eliminarColumna(String tituloCol, boolean conTodo) {
        // Matches the title with exact case; an unknown title does nothing.
        int nCol = -1;
        for (int i = 0; i < propsCol.size(); i++) {
            if (tituloCol.equals(propsCol.get(i).titulo)) {
                nCol = i;
                break;
            }
        }
        if (nCol == -1)
            return;
        eliminarColumna(nCol, conTodo);
    }

    /**
     * Una columna colapsable (por título exacto) se elimina con sus propiedades si ninguna fila
     * tiene en ella algo distinto de vacío o cero. No hace nada si no hay columna con ese título.
     */
    public void setCollapsible(String tituloCol, boolean colapsable) {
        int nCol = getNCol(tituloCol);
        if (colapsable && nCol != -1 && !tieneAlgoNoCeroEnColumna(nCol))
            eliminarColumna(nCol, true);
    }

    public void eliminarColumna(int nCol, boolean conTodo) {
        for (int i = 0; i < datos.size(); i++) {
            datos.get(i).remove(nCol);
        }
        // With conTodo the property goes too, when there are properties.
        if (conTodo && propsCol != null && propsCol.size() > 0) {
            propsCol.remove(nCol);
        }
    }

    public void pasarAExtra(int nCol, String nombreColExtra) {
        // The column's title and properties leave with it when they match the data's columns (not
        // when the visible titles were already set without it).
        boolean conProps = propsCol != null && (datos.isEmpty() ? nCol < propsCol.size() : propsCol.size() == datos.get(0).size());
        ArrayList<Object> col = new ArrayList<Object>();
        for (int i = 0; i < datos.size(); i++) {
            col.add(get(i, nCol));
            datos.get(i).remove(nCol);
        }
        if (conProps) propsCol.remove(nCol);
        // The name is appended, so extra columns keep the order they were added in.
        colsExtra.add(col);
        nombresColExtra.add(nombreColExtra);
    }

    public void pasarAExtra(String nombreCol, String nombreColExtra) {
        // An unknown title gives -1, which fails when indexing.
        int nCol = getNCol(nombreCol);
        pasarAExtra(nCol, nombreColExtra);
    }

    public void copiarAExtra(int nCol, String nombreColExtra) {
        // Copies the column's values into a new extra column; the visible column stays.
        ArrayList<Object> col = new ArrayList<Object>();
        for (int i = 0; i < datos.size(); i++) {
            col.add(get(i, nCol));
        }
        colsExtra.add(col);
        nombresColExtra.add(nombreColExtra);
    }

    public void agregarCols(int cuantas, Object conQue) {
        // Adds cells only; no properties are created.
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            for (int j = 0; j < cuantas; j++)
                fila.add(conQue);
        }
    }

    /**
     * Every new column gets the same title.
     */
    public void agregarColsConTitulo(int cuantas, Object conQue, String titulo) {
        for (int i = 0; i < size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            for (int j = 0; j < cuantas; j++)
                fila.add(conQue);
        }
        for (int i = 0; i < cuantas; i++) {
            PropCol pcol = new PropCol(titulo);
            propsCol.add(pcol);
        }
    }

    /**
     * A for column 0, B for column 1, and so on, with AA after Z.
     */
    public void ponerTitulosLetras() {
        for (int i = 0; i < getNCols(); i++) {
            String t = "";
            // n walks the 1-based letter digits: column 27 starts at n = 28, which gives 'B' (27 %
            // 26 = 1), then n = 1 gives 'A', so "AB".
            for (int n = i + 1; n > 0; n = (n - 1) / 26)
                t = (char) ('A' + (n - 1) % 26) + t;
            getPC(i).titulo = t;
        }
    }

    /**
     * Columna de una letra de planilla (A es la 0, como en ponerTitulosLetras), o -1 si el
     * informe no tiene esa columna.
     */
    public int getNColLetra(String letra) {
        // Only a single letter is looked up, so "AA" gives -1; a letter past the last column also
        // gives -1, and a non-letter gives -1 from indexOf.
        int nCol = letra.trim().length() == 1 ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letra.trim().toUpperCase()) : -1;
        return nCol < getNCols() ? nCol : -1;
    }

    // extras
    public void crearExtra(String nombreColExtra, Object o) {
        // One value per current row, the same object each time; rows added later do not extend it.
        ArrayList<Object> col = new ArrayList<Object>();
        for (int i = 0; i < datos.size(); i++) {
            col.add(o);
        }
        colsExtra.add(col);
        nombresColExtra.add(nombreColExtra);
    }

    public Object get(int nFila, int nColumna) {
        return datos.get(nFila).get(nColumna);
    }
    
    public BigDecimal getTotalMultiBD(int nCol1, int nCol2) {
    	return getTotalMultiBD(nCol1, nCol2, 0, -1);
    }

    /**
     * Sums the product of the two columns per row; maxNDec -1 skips abreviar and minDec goes to
     * quitarCeros. Rows (2, 3.5) and (4, 1) give 11.0 before trimming; a text cell makes
     * getBigDecimal give null and the multiply fail.
     */
    public BigDecimal getTotalMultiBD(int nCol1, int nCol2, int minDec, int maxNDec) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < datos.size(); i++) {
            BigDecimal val1 = getBigDecimal(i, nCol1);
            BigDecimal val2 = getBigDecimal(i, nCol2);
            total = total.add(val1.multiply(val2));
        }
        if (maxNDec != -1)
            total = Util.abreviar(total, maxNDec);
        return Util.quitarCeros(total, minDec);
    }

    /**
     * null gives 0, BigDecimal and Double are truncated, anything else is cast to Long.
     */
    public long getLong(int nFila, int nColumna) {
        Object o = datos.get(nFila).get(nColumna);
        if (o == null)
            return 0;
        if (o instanceof BigDecimal)
            return ((BigDecimal) o).longValue();
        if (o instanceof Integer)
            return ((Integer) o).longValue();
        if (o instanceof Double)
            return ((Double) o).longValue();
        return (Long) o;
    }

    /**
     * Like getLong but empty text also gives 0 and a String is parsed.
     */
    public long getLong0(int nFila, int nColumna) {
        Object o = datos.get(nFila).get(nColumna);
        if (o == null || ("" + o).length() == 0)
            return 0;
        if (o instanceof BigDecimal)
            return ((BigDecimal) o).longValue();
        if (o instanceof Integer)
            return ((Integer) o).longValue();
        if (o instanceof Double)
            return ((Double) o).longValue();
        if (o instanceof String)
            return Long.parseLong("" + o);
        return (Long) o;
    }

    public long getLongPos0(int nFila, int nColumna) { // valor absoluto, 0 si está vacío
        Object o = datos.get(nFila).get(nColumna);
        if (o == null || ("" + o).length() == 0)
            return 0;
        if (o instanceof BigDecimal)
            return ((BigDecimal) o).abs().longValue();
        if (o instanceof Integer)
            return Math.abs(((Integer) o).longValue());
        if (o instanceof Double)
            return Math.abs(((Double) o).longValue());
        if (o instanceof String)
            return Math.abs(Long.parseLong("" + o));
        return Math.abs((Long) o);
    }

    /**
     * An Integer is returned as is; any other value is parsed from its text, so a Long 7 gives 7
     * and "7.0" fails.
     */
    public int getInt0(int nFila, int nColumna) {
        Object o = datos.get(nFila).get(nColumna);
        if (o == null || ("" + o).length() == 0)
            return 0;
        if (o instanceof Integer)
            return (Integer) o;
        return Integer.parseInt("" + o);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 0.1 gives
     * 0.1000000000000000055511151231257827021181583404541015625; text and other types give null.
     */
    public BigDecimal getBigDecimal(int nFila, int nColumna) {
        Object o = datos.get(nFila).get(nColumna);
        if (o == null)
            return BigDecimal.ZERO;
        if (o instanceof Double)
            return new BigDecimal((Double) o);
        if (o instanceof Long)
            return new BigDecimal((Long) o);
        if (o instanceof Integer)
            return new BigDecimal((Integer) o);
        if (o instanceof BigDecimal)
            return (BigDecimal) o;
        return null;
    }

    /**
     * Like getBigDecimal but a text cell counts as zero.
     */
    public BigDecimal getBigDecimal0(int nFila, int nColumna) {
        Object o = datos.get(nFila).get(nColumna);
        if (o == null || o instanceof String)
            return BigDecimal.ZERO;
        if (o instanceof Double)
            return new BigDecimal((Double) o);
        if (o instanceof Long)
            return new BigDecimal((Long) o);
        if (o instanceof Integer)
            return new BigDecimal((Integer) o);
        if (o instanceof BigDecimal)
            return (BigDecimal) o;
        return null;
    }

    /**
     * Null for a null or text cell; anything else is cast to Fecha.
     */
    public Fecha getFecha(int nFila, int nColumna) {
        Object o = datos.get(nFila).get(nColumna);
        if (o == null || o instanceof String)
            return null;
        return (Fecha)o;
    }

    public FechaHora getFechaHora(int nFila, int nColumna) {
        Object o = datos.get(nFila).get(nColumna);
        if (o == null || o instanceof String)
            return null;
        return (FechaHora)o;
    }

    public Hora getHora(int nFila, int nColumna) {
        Object o = datos.get(nFila).get(nColumna);
        if (o == null)
            return null;
        return (Hora) o;
    }

    /**
     * Null both when the column is missing and when the value is null.
     */
    public Object getExtra(int nFila, String nombreCol) {
        for (int i = 0; i < nombresColExtra.size(); i++) {
            if (nombresColExtra.get(i).equalsIgnoreCase(nombreCol))
                return colsExtra.get(i).get(nFila);
        }
        return null;
    }

    /**
     * Null when the column is missing, 0 for a null value, otherwise the value cast to Integer.
     */
    public Integer getExtraInt(int nFila, String nombreCol) {
        for (int i = 0; i < nombresColExtra.size(); i++) {
            if (nombresColExtra.get(i).equalsIgnoreCase(nombreCol)) {
                Object resp = colsExtra.get(i).get(nFila);
                if (resp == null)
                    return 0;
                return (Integer)resp;
            }
        }
        return null;
    }

    /**
     * An empty Vector when the column is missing.
     */
    public Vector<Integer> getExtrasInt(int[] nFilas, String nombreCol) {
        Vector<Integer> resp = new Vector<Integer>();
        for (int i = 0; i < nombresColExtra.size(); i++) {
            if (nombresColExtra.get(i).equalsIgnoreCase(nombreCol)) {
                for (int j = 0; j < nFilas.length; j++) {
                    Object o = colsExtra.get(i).get(nFilas[j]);
                    if (o == null)
                        resp.add(0);
                    else
                        resp.add((Integer)o);
                }
                return resp;
            }
        }
        return resp;
    }

    /**
     * A BigDecimal is rounded to one decimal half up and then truncated: 2.96 and 2.95 give 3.0
     * and so 3, 2.94 gives 2.9 and so 2.
     */
    public Long getExtraLong(int nFila, String nombreCol) {
        for (int i = 0; i < nombresColExtra.size(); i++) {
            if (nombresColExtra.get(i).equalsIgnoreCase(nombreCol)) {
                Object resp = colsExtra.get(i).get(nFila);
                if (resp == null)
                    return 0l;
                if(resp instanceof BigDecimal)
                    return ((BigDecimal)resp).setScale(1, BigDecimal.ROUND_HALF_UP).longValue();
                return (Long)resp;
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself, so changes to it change the report.
     */
    public ArrayList<Object> getColExtra(String nombreCol) {
        for (int i = 0; i < nombresColExtra.size(); i++) {
            if (nombresColExtra.get(i).equalsIgnoreCase(nombreCol))
                return colsExtra.get(i);
        }
        return null;
    }

    // Si alguna fila tiene el valor en la columna extra (los números se comparan por valor).
    public boolean contains(String nombreColExtra, Object o) {
        ArrayList<Object> col = getColExtra(nombreColExtra);
        return col != null && Util.estaAqui(o, col);
    }

    public boolean tieneAlgo(int nFila, int nCol) {
        return get(nFila, nCol) != null && ("" + get(nFila, nCol)).length() != 0;
    }

    /**
     * Numbers count only when non-zero; text counts when non-empty, so the text "0" counts.
     */
    public boolean tieneAlgoNoCero(int nFila, int nCol) {
        Object o = get(nFila, nCol);
        if (o == null || ("" + o).length() == 0)
            return false;
        if (o instanceof Integer || o instanceof Long || o instanceof BigDecimal)
            return getBigDecimal(nFila, nCol).compareTo(BigDecimal.ZERO) != 0;
        return true;
    }

    public boolean tieneAlgoEnColumna(int nCol) {
        for (int i = 0; i < size(); i++)
            if (get(i, nCol) != null && ("" + get(i, nCol)).length() != 0)
                return true;
        return false;
    }

    public boolean tieneAlgoNoCeroEnColumna(int nCol) {
        for (int i = 0; i < size(); i++)
            if (tieneAlgoNoCero(i, nCol))
                return true;
        return false;
    }

    /**
     * An empty cell gives false. A Boolean, as cambiarABoolean leaves it, gives its value; any other cell is true when its text is
     * not empty (the relation windows read the related document's number column as their "has a relation" flag).
     */
    public boolean getBoolean(int nFila, int nColumna) {
        Object o = get(nFila, nColumna);
        return o != null && (o instanceof Boolean ? (Boolean) o : ("" + o).length() > 0);
    }

    public boolean tieneAlgoEnFila(int nFila) {
        // A row past the end gives false instead of failing.
        if (nFila > (size() - 1))
            return false;
        for (int j = 0; j < getNCols(); j++)
            if (get(nFila, j) != null && ("" + get(nFila, j)).length() != 0)
                return true;
        return false;
    }

    public void set(int nFila, int nColumna, Object elem) {
        datos.get(nFila).set(nColumna, elem);
    }

    public void set(int nFila, String nombreCol, Object elem) {
        // An unknown title gives -1, which fails when indexing.
        datos.get(nFila).set(getNCol(nombreCol), elem);
    }

    public void setExtra(int nFila, String colExtra, Object elem) {
        getColExtra(colExtra).set(nFila, elem);
    }

    /**
     * Minimum decimals llenarMinDec gives to quantity (COL_CANT) and price (COL_PREC) columns.
     */
    public static int N_DEC_MIN_VISTOS_CANT = 0;
    public static int N_DEC_MIN_VISTOS_PREC = 0;
    /** Usuario (su id: el nick) de la sesión del cliente que pide los informes. */
    public static String sessionId;
    /**
     * Values compared with PropCol.tipoCol.
     */
    public static int COL_TEXTO = 0; // tipo por omisión: ni cantidad ni precio
    public static int COL_CANT = 1;
    public static int COL_PREC = 2;

    /**
     * Overwrites minDec of quantity and price columns at each export and table build, so a
     * setMinDec on those columns is replaced there; text columns keep theirs.
     */
    private void llenarMinDec() {
        for (int i = 0; i < propsCol.size(); i++) {
            int tipo = getPC(i).tipoCol;
            if (tipo == COL_CANT)
                setMinDec(i, N_DEC_MIN_VISTOS_CANT);
            else if (tipo == COL_PREC)
                setMinDec(i, N_DEC_MIN_VISTOS_PREC);
        }
    }

    /**
     * Replaces cells whose text equals que, ignoring case; a null que replaces every cell of the
     * column. A null cell matches que only if que is "null".
     */
    public void reemplazar(int nCol, String que, String conQue) {
        for (int i = 0; i < size(); i++) {
            Object o = get(i, nCol);
            if (o instanceof String) {
                if(que == null || ("" + o).equalsIgnoreCase(que))
                    set(i, nCol, conQue);
            }
            else if (que == null || ("" + o).equalsIgnoreCase(que))
                set(i, nCol, conQue);
        }
    }

    /**
     * Every other column's width becomes width * 720 / 254 in integer arithmetic (100 becomes
     * 283), and the flexible column gets what remains of anchoTotal, which can be negative.
     */
    public void expandirAnchosCol(int nColFlexible, int anchoTotal) {
        int anchoMin = 0;
        for (int k = 0; k < getNCols(); k++) {
            if (k != nColFlexible) {
                int nuevoAncho = (getPC(k).ancho * 720 / 254);
                setAnchoCol(k, nuevoAncho);
                anchoMin += nuevoAncho;
            }
        }
        setAnchoCol(nColFlexible, anchoTotal - anchoMin);
    }

    /**
     * Converts every width with UtilI.getPixeles, then gives the flexible columns (matched by
     * title) the room left under anchoMax in proportion to their widths. Converted widths 100, 50,
     * 50 with both 50s flexible and anchoMax 300: fixed 100, factor (300 - 100) / 100 = 2.00, so
     * each becomes 100. At least one flexible column with a non-zero width is needed or the
     * division throws.
     */
    public void expandirAnchosCol(Vector<String> colFlexibles, int anchoMax) {
        int anchoActual = 0;
        int anchoElastico = 0;
        for (int k = 0; k < getNCols(); k++) {
            PropCol pc = getPC(k);
            int nuevoAncho = UtilI.getPixeles (pc.ancho);
            setAnchoCol(k, nuevoAncho);
            // pc is the object setAnchoCol just changed, so this adds the converted width.
            anchoActual += pc.ancho;
            if (Util.estaAqui(pc.titulo, colFlexibles))
                anchoElastico += pc.ancho;
        }
        int anchoFijo = anchoActual - anchoElastico;
        int anchoElasticoMax = anchoMax - anchoFijo;
        BigDecimal pond = new BigDecimal(anchoElasticoMax).divide(new BigDecimal(anchoElastico), 2, BigDecimal.ROUND_HALF_UP);
        for (int i = 0; i < getNCols(); i++) {
            PropCol pc = getPC(i);
            if (Util.estaAqui(pc.titulo, colFlexibles)) {
                int nuevoAncho = new BigDecimal(pc.ancho).multiply(pond).intValue();
                setAnchoCol(i, nuevoAncho);
            }
        }
    }

    /**
     * Same as the title-based version, matching flexible columns by index.
     */
    public void expandirAnchosCol2(Vector<Integer> colFlexibles, int anchoMax) {
        int anchoActual = 0;
        int anchoElastico = 0;
        for (int k = 0; k < getNCols(); k++) {
            PropCol pc = getPC(k);
            int nuevoAncho = UtilI.getPixeles (pc.ancho);
            setAnchoCol(k, nuevoAncho);
            anchoActual += pc.ancho;
            if (Util.estaAqui(k, colFlexibles))
                anchoElastico += pc.ancho;
        }
        int anchoFijo = anchoActual - anchoElastico;
        int anchoElasticoMax = anchoMax - anchoFijo;
        BigDecimal pond = new BigDecimal(anchoElasticoMax).divide(new BigDecimal(anchoElastico), 2, BigDecimal.ROUND_HALF_UP);
        for (int i = 0; i < getNCols(); i++) {
            PropCol pc = getPC(i);
            if (Util.estaAqui(i, colFlexibles)) {
                int nuevoAncho = new BigDecimal(pc.ancho).multiply(pond).intValue();
                setAnchoCol(i, nuevoAncho);
            }
        }
    }

    public void borrarCeros(int... nCols) {
        for (int nCol : nCols)
            for (int i = 0; i < size(); i++) {
                // getLong reads null as 0, so both null and zero cells become "".
                long n = getLong(i, nCol);
                if (n == 0)
                    set(i, nCol, "");
            }
    }

    public void borrarCerosBD(int... nCols) {
        for (int nCol : nCols)
            for (int i = 0; i < size(); i++) {
                // A null reads as zero and becomes ""; text cells give null and stay.
                BigDecimal n = getBigDecimal(i, nCol);
                if (n != null && n.compareTo(BigDecimal.ZERO) == 0)
                    set(i, nCol, "");
            }
    }

    /**
     * Long, BigDecimal and Double are narrowed to int; anything else is cast to Integer.
     */
    public int getInt(int nFila, int nColumna) {
        Object o = get(nFila, nColumna);
        if (o == null)
            return 0;
        if (o instanceof BigDecimal)
            return ((BigDecimal) o).intValue();
        if (o instanceof Long)
            return ((Long) o).intValue();
        if (o instanceof Double)
            return ((Double) o).intValue();
        return (Integer) o;
    }

    /**
     * Sum of quantity times weight divided by the number of rows: (2, 10) and (3, 20) give (20 +
     * 60) / 2 = 40. null for an empty report.
     */
    public BigDecimal getPondSegunCants(int nColCant, int nColPond, int maxDec) {
        if (size() == 0)
            return null;
        BigDecimal suma = BigDecimal.ZERO;
        for (int i = 0; i < size(); i++)
            suma = suma.add(getBigDecimal(i, nColCant).multiply(getBigDecimal(i, nColPond)));
        return Util.quitarCeros(suma.divide(new BigDecimal(size()), maxDec, BigDecimal.ROUND_HALF_UP));
    }

    /**
     * Transposes the cells: column j becomes row j, with the width taken from row 0, so an empty
     * report fails there; properties and extras are not transposed.
     */
    public void girar() {
        Informe inf = new Informe();
        for (int j = 0; j < getFila(0).size(); j++) {
            ArrayList<Object> filaNueva = new ArrayList<Object>();
            for (int i = 0; i < size(); i++) {
                filaNueva.add(get(i, j));
            }
            inf.agregarFila(filaNueva);
        }
        datos.clear();
        datos = inf.datos;
    }

    /**
     * Prints each cell of a row with its index, for inspection on the console.
     */
    public void printFila(int nFila) {
        ArrayList<Object> fila = datos.get(nFila);
        for (int i = 0; i < fila.size(); i++) {
            System.out.print("(" + i + ")" + fila.get(i));
        }
        System.out.println();
    }

    public Informe clon() {
        try {
            // Gives null instead of an exception when cloning fails.
            return (Informe) clone();
        } catch (Exception e) {
            return null;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so totals, filters, annexes and fechaYHoraGen are
        // shared; copiarProps gives a new property list of the same PropCol objects and empty
        // extra columns, and each row is a new list of the same cells, so row operations on the
        // clone leave the original alone.
        Informe inf = (Informe) super.clone();
        inf.copiarProps(this);
        inf.datos = new ArrayList<ArrayList<Object>>();
        for (int i = 0; i < datos.size(); i++) {
            ArrayList<Object> fila = datos.get(i);
            ArrayList<Object> fila2 = new ArrayList<Object>();

            fila2.addAll(fila);
            inf.datos.add(fila2);
        }
        return inf;
    }

}
