/*
 * Routes SQL for each company to its registered database connector and keeps two per-company side
 * effects in step with writes: an in-memory cache of selected table columns and an SQL log.
 * Connectors, caches and logs live in static vectors and are found by comparing their id with
 * Usuario.idEmpresa. A write goes through ejecutar, which runs the statement, then parses its text
 * in actCache to feed the cache and passes it to the log. Grouped writes must be wrapped as
 * tomarCon or iniTrans, the statements, then liberarCon or finTrans, with cancelarOp on failure so
 * the connection is rolled back and released.
 */
package reutil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

// servidor / conector
public class SCon {

    /**
     * Kept parallel to seControla: agregarCBD, eliminarCBD and eliminarCBDs change both at the
     * same index, and tomarConSinLog and liberarCon read the flag at the index where the connector
     * was found.
     */
    private static Vector<ConectorBD> conexiones = new Vector<>();
    private static Vector<Boolean> seControla = new Vector<>();
    /**
     * One CacheEmpresa per company; agregarCache does not check for an existing entry, and
     * getCache returns the first match.
     */
    private static Vector<CacheEmpresa> caches = new Vector<>();
    /**
     * One LogSQL per company; agregarLog resumes an existing entry instead of appending another.
     */
    private static Vector<LogSQL> logs = new Vector<>();
    /**
     * Raised only at the end of the two ejecutar(Usuario, String...) overloads, after cache and
     * log updates were attempted; a statement that throws, ejecutarCMD, and a NotifEmail delete
     * that touched no rows leave it unchanged.
     */
    public static long nAct = 0; // número de actualizaciones desde el inicio del server

    public static void mostrarInfoDebug() {
        System.out.println(conexiones.size() + " conexiones.(" + seControla.size() + ")");
        System.out.println(caches.size() + " cachés.");
        System.out.println(logs.size() + " logs.");
    }

    /**
     * Matches the connector id case-sensitively and returns null when no connector has that id.
     */
    public static BigDecimal getPorcUso(String idCon) {
        for (int i = 0; i < conexiones.size(); i++) {
            ConectorBD c = conexiones.get(i);
            if (c.id.equals(idCon)) {
                return c.getPorcUso();
            }
        }
        return null;
    }

    /**
     * The cache is initialised before it is added, so a failing init throws SQLException and
     * nothing is registered.
     */
    public static void agregarCache(Usuario ID) throws SQLException {
        CacheEmpresa cache = new CacheEmpresa();
        cache.init(ID);
        caches.add(cache);
    }

    /**
     * Only when no log exists for the company is a new one initialised and appended; an existing
     * one is resumed in place.
     */
    public static void agregarLog(Usuario ID) throws Exception {
        LogSQL log = getLogSQL(ID);
        // existe log que pertenece a la misma empresa?
        if (log != null) {
            log.reanudar();
            return;
        }
        log = new LogSQL();
        log.init(ID);
        logs.add(log);
    }

    // si no existe, retorna nulo
    public static CacheEmpresa getCache(Usuario ID) {
        // Company ids are compared ignoring case, and the first registered cache wins.
        for (int i = 0; i < caches.size(); i++) {
            CacheEmpresa cache = caches.get(i);
            if (cache.id.equalsIgnoreCase(ID.idEmpresa)) {
                return cache;
            }
        }
        return null;
    }

    // si no existe, retorna nulo
    public static LogSQL getLogSQL(Usuario ID) {
        for (int i = 0; i < logs.size(); i++) {
            LogSQL log = logs.get(i);
            if (log.id.equalsIgnoreCase(ID.idEmpresa)) {
                return log;
            }
        }
        return null;
    }

    /**
     * Requires a cache registered for the company through agregarCache; otherwise getCache yields
     * null and the call fails with NullPointerException.
     */
    static void agregarDetalleCache(Usuario ID, int idTabla, int id,
            Vector<IntString> dets) throws SQLException {
        CacheEmpresa cache = getCache(ID);
        cache.agregarDetalle1(ID, idTabla, id, dets);
    }

    /**
     * Saves every log in turn; a failing save is reported and skipped so the remaining logs are
     * still saved.
     */
    public static void actLogs() {
        for (int i = 0; i < logs.size();) {
            LogSQL log = logs.get(i);
            try {
                log.guardar();
                i++;
            } catch (Exception e) {
                System.out.println("No se pudo actualizar log: " + log.id);
                i++;
            }
        }
    }

    /**
     * Unlike getLogSQL this compares ids case-sensitively; the first failing mark is reported and
     * ends the method.
     */
    public static void marcarRespaldoSacado(Usuario ID, String cuando) {
        for (int i = 0; i < logs.size(); i++) {
            LogSQL log = logs.get(i);
            if (log.id.equals(ID.idEmpresa)) {
                try {
                    log.marcarRespaldoSacado(cuando);
                } catch (Exception e) {
                    System.out.println("No se pudo marcar respaldo en log de empresa "
                            + ID.idEmpresa);
                    return;
                }
            }
        }
    }

    // pasa dato a caché
    // se llama solo cuando el sql partió con UPDATE o INSERT
    public static void actCache(Usuario ID, String mensaje) throws Exception {
        // UPDATE branch: only the first cached table whose name prefixes the statement is handled,
        // after which the method returns whether or not anything was cached.
        if (mensaje.toUpperCase().startsWith("UPDATE")) {
            String s = mensaje.toUpperCase();
            // The prefix test runs on the upper-cased text, so a table matches only when its
            // nombreTabla is written in upper case and is followed by a space.
            for (int i = 0; i < Cacheado.cacheados.size();) {
                Cacheado c = Cacheado.cacheados.get(i);
                // ¿update tabla correcta?
                if (!s.startsWith("UPDATE " + c.nombreTabla + " ")) {
                    i++;
                    continue;
                }
                // obtiene id
                int dondeId = s.lastIndexOf("ID=");
                // The row id is read from the last "ID=" in the statement up to the end of the
                // text; statements without it are reported and ignored.
                if (dondeId == -1) {
                    System.out.println("error: act.cacheado sin usar ID");
                    return;
                }
                dondeId += 3;
                int id;
                try {
                    // For "UPDATE PRODUCTO SET NOMBRE='Pan' WHERE ID=7" the rest after "ID=" is
                    // "7", giving 7; any text after the number, such as a space or another
                    // condition, makes parseInt fail and the update is not cached.
                    id = Integer.parseInt(s.substring(dondeId));
                } catch (Exception e) {
                    return;
                }
                Vector<IntString> nuevosSubDet = new Vector<IntString>();
                for (int j = 0; j < c.nombresCampos.size(); j++) {
                    String nc = c.nombresCampos.get(j);
                    // esta col2 cacheada ?
                    int donde = s.indexOf(nc + "='");
                    // Each cached column written as NAME='value' contributes one detail; a column
                    // assigned without quotes is not found by this search.
                    if (donde != -1) {
                        donde += nc.length() + 2;
                        IntString sd = new IntString();
                        sd.id = Cacheado.getIdPorNombreCampo(nc);
                        // Positions come from the upper-cased copy but the value is cut from the
                        // original text so its case is kept; it ends at the next quote, giving
                        // "Pan" in the example above.
                        sd.valor = mensaje.substring(donde, s.indexOf("'", donde));
                        nuevosSubDet.add(sd);
                    }
                }
                // An update that sets no cached column leaves the cache untouched.
                if (nuevosSubDet.size() > 0) {
                    agregarDetalleCache(ID, c.idTabla, id, nuevosSubDet);
                }
                return;
            }
            return;
        }
        // caso INSERT INTO tabla(ID,...) VALUES(...)
        if (mensaje.toUpperCase().startsWith("INSERT")) {
            // INSERT branch: unlike UPDATE, every cached table whose name prefixes the statement,
            // followed by a space or '(', is tried.
            String s = mensaje.toUpperCase();
            for (int i = 0; i < Cacheado.cacheados.size(); i++) {
                Cacheado c = Cacheado.cacheados.get(i);
                // ¿mensaje es insert de una tabla cacheada?
                if (!s.startsWith("INSERT INTO " + c.nombreTabla + " ")
                        && !s.startsWith("INSERT INTO " + c.nombreTabla + "(")) {
                    continue;
                }
                // ok. obtenemos el id e id de campos que están cacheados
                Vector<String> nombresCol = getNombresCampos(s);
                // Column names come from the upper-cased text so they compare with "ID", while
                // values are parsed from the original text to keep their case.
                Vector<String> valoresCol = getValoresCampos(mensaje);
                // busca id
                int id = -1;
                Vector<Integer> nCols = new Vector<Integer>();
                // For "INSERT INTO PRODUCTO(ID,NOMBRE) VALUES(7,'Pan')" with NOMBRE cached, nCols
                // becomes [1] and id becomes 7; an ID value that is not an integer literal makes
                // parseInt throw out of actCache.
                for (int j = 0; j < nombresCol.size(); j++) {
                    String nombreCol = nombresCol.get(j);
                    if (Util.estaAqui(nombreCol, c.nombresCampos)) {
                        nCols.add(j);
                    }
                    if (nombreCol.equals("ID")) {
                        id = Integer.parseInt(valoresCol.get(j));
                    }
                }
                // ok. como sé cuáles SubDets hay que agregar:
                if (id == -1 || nCols.size() == 0) {
                    // Without an ID column or any cached column the method returns at once, so
                    // later cached tables are not examined.
                    return;
                }
                Vector<IntString> nuevosSubDet = new Vector<IntString>();
                for (int j = 0; j < nCols.size(); j++) {
                    int nCol = nCols.get(j);
                    IntString d = new IntString();
                    d.id = Cacheado.getIdPorNombreCampo(nombresCol.get(nCol));
                    d.valor = valoresCol.get(nCol);
                    nuevosSubDet.add(d);
                }
                agregarDetalleCache(ID, c.idTabla, id, nuevosSubDet);
                System.out.println("agregado al caché: id=" + id);
            }
        }
    }

    /**
     * Returns the trimmed, upper-cased names between the first '(' and the first ')'; "INSERT INTO
     * T(ID, Nom)" gives [ID, NOM], so the column list must be the first parenthesised text of the
     * statement.
     */
    public static Vector<String> getNombresCampos(String s) {
        // INSERT INTO Transproducto(ID,idTransproducto,idProducto)
        String camposConComas = s.
                substring(s.indexOf("(") + 1, s.indexOf(")")).toUpperCase();
        String[] campos = camposConComas.split(",");
        Vector<String> resp = new Vector<String>();
        for (String campo : campos) {
            resp.add(campo.trim());
        }
        return resp;
    }

    /**
     * Splits the VALUES list into strings, keeping quoted values whole and un-doubling their
     * quotes; unquoted values such as numbers or function calls are kept as trimmed text.
     */
    public static Vector<String> getValoresCampos(String s) {
        // INSERT INTO Transproducto(ID,idTransproducto,idProducto) VALUES(...)
        int desde = s.indexOf("(");
        // The list starts after the second '(' (the first opens the column list) and ends at the
        // last ')' of the statement.
        desde = s.indexOf("(", desde + 1) + 1;
        int hasta = s.lastIndexOf(")");
        // ok. separamos smensaje con comas:
        s = s.substring(desde, hasta).trim();
        //  (2,3,32) o ('2','34','as as as') o ('abb','4',getdatey)
        Vector<String> resp = new Vector<String>();
        // Trace for "5,'a,b'": the unquoted 5 runs to the comma at 1 and is added, i moves to that
        // comma and the loop steps to the quote at 2; the closing quote is at 6, so "a,b" is
        // added, no comma follows, and the -1 ends the scan.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'') {
                hasta = s.indexOf("'", i + 1);
                // A quote followed by another quote is an escaped quote, so the search for the
                // closing quote jumps past the pair; 'it''s' yields it's after the replace below.
                while (hasta != -1 && hasta + 1 < s.length() && s.charAt(hasta + 1) == '\'') {
                    hasta = s.indexOf("'", hasta + 2);
                }
                resp.add(s.substring(i + 1, hasta).replace("''", "'"));
                i = s.indexOf(",", hasta);
            } else if (s.charAt(i) != ' ') {
                hasta = s.indexOf(",", i + 1);
                if (hasta == -1) {
                    hasta = s.length();
                }
                resp.add(s.substring(i, hasta).trim());
                i = s.indexOf(",", hasta);
            }
            if (i == -1) {
                return resp;
            }
        }
        return resp;
    }

    /**
     * Needs a registered cache for the company, like agregarDetalleCache.
     */
    public static long getNActCache(Usuario ID) {
        return getCache(ID).nAct;
    }

    /**
     * A false flag makes tomarConSinLog and liberarCon skip tomarConexion and liberarConexion for
     * this connector, while getCon still hands out its connections.
     */
    public static void agregarCBD(ConectorBD con, boolean seControla) {
        conexiones.add(con);
        SCon.seControla.add(new Boolean(seControla));
    }

    /**
     * Terminates and removes the first connector whose id matches ignoring case, together with its
     * flag at the same index.
     */
    public static void eliminarCBD(String id) {
        for (int j = 0; j < conexiones.size(); j++) {
            ConectorBD conexion = conexiones.get(j);
            if (conexion.id.equalsIgnoreCase(id)) {
                conexion.terminar();
                conexiones.remove(j);
                seControla.remove(j);
                break;
            }
        }
    }

    /**
     * Terminates every connector before clearing both vectors.
     */
    public static void eliminarCBDs() {
        for (int j = 0; j < conexiones.size(); j++) {
            ConectorBD conexion = conexiones.get(j);
            conexion.terminar();
        }
        conexiones.clear();
        seControla.clear();
    }

    /**
     * Connector ids are compared case-sensitively here; null when the company has no connector,
     * which callers using the result directly turn into a NullPointerException.
     */
    public static Connection getCon(Usuario ID) {
        for (int i = 0; i < conexiones.size(); i++) {
            ConectorBD con = conexiones.get(i);
            if (con.id.equals(ID.idEmpresa)) {
                // nConexion is 1-based: connection 1 is element 0 of the connector's list.
                return con.conexiones.get(ID.nConexion - 1);
            }
        }
        return null;
    }

    /**
     * Returns Statement.execute's flag, true when the first result is a result set; this path
     * bypasses the cache, the log and nAct.
     */
    public static boolean ejecutarCMD(Usuario ID, String mensaje) throws SQLException {
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        boolean resp = stm.execute(mensaje);
        stm.close();
        return resp;
    }

    /**
     * Runs each statement through ejecutar(Usuario, String), stopping at the first exception;
     * earlier statements are not undone unless the caller opened a transaction.
     */
    public static void ejecutar(Usuario ID, Vector<String> mensajes) throws SQLException {
        for (String s : mensajes) {
            ejecutar(ID, s);
        }
    }

    // ejecuta comando sql en otra conex
    public static Informe getAparte(Usuario ID, String sql) throws CException, SQLException {
        // Holds a read-only slot for the query and releases it afterwards; any failure rolls back,
        // releases the slot through cancelarOp and is rethrown as a CException.
        try {
            tomarConLect(ID);
            Informe inf = get(ID, sql);
            liberarCon(ID);
            return inf;
        } catch (Exception e) {
            throw SCon.cancelarOp(ID, e);
        }
    }

    // ejecuta comando sql en otra conex
    public static int ejecutarAparte(Usuario ID, String mensaje) throws CException, SQLException {
        // Same pattern as getAparte but with a write slot from tomarCon, returning the update
        // count.
        try {
            tomarCon(ID);
            int resp = ejecutar(ID, mensaje);
            liberarCon(ID);
            return resp;
        } catch (Exception e) {
            throw SCon.cancelarOp(ID, e);
        }
    }

    // ejecuta cada comando sql en otra conex
    public static void ejecutarAparte(Usuario ID, String mensaje1, String mensaje2)
            throws CException, SQLException {
        // Both statements run in one transaction: iniTrans disables auto-commit and finTrans
        // commits and releases, while a failure in either rolls both back through cancelarOp.
        try {
            iniTrans(ID);
            ejecutar(ID, mensaje1);
            ejecutar(ID, mensaje2);
            finTrans(ID);
        } catch (Exception e) {
            throw SCon.cancelarOp(ID, e);
        }
    }

    // ejecuta cada comando sql en otra conex
    public static void ejecutarAparte(Usuario ID, String mensaje1, String mensaje2,
            Vector<String> mas) throws CException, SQLException {
        // The statements in mas run after the first two, in order, inside the same transaction.
        try {
            iniTrans(ID);
            ejecutar(ID, mensaje1);
            ejecutar(ID, mensaje2);
            for (int i = 0; i < mas.size(); i++) {
                ejecutar(ID, mas.get(i));
            }
            finTrans(ID);
        } catch (Exception e) {
            throw cancelarOp(ID, e);
        }
    }

    // ejecuta cada comando sql en otra conex
    public static void ejecutarAparte(Usuario ID, String mensaje1, String mensaje2,
            String mensaje3) throws CException, SQLException {
        try {
            iniTrans(ID);
            ejecutar(ID, mensaje1);
            ejecutar(ID, mensaje2);
            ejecutar(ID, mensaje3);
            finTrans(ID);
        } catch (Exception e) {
            throw SCon.cancelarOp(ID, e);
        }
    }

    /**
     * Runs one write and, once it succeeds, mirrors it into the company's cache and SQL log and
     * counts it; cache and log failures are printed and change neither the write nor the returned
     * row count.
     */
    public static int ejecutar(Usuario ID, String mensaje)
            throws SQLException {
        // Only one trailing semicolon is removed.
        if (mensaje.endsWith(";")) {
            mensaje = mensaje.substring(0, mensaje.length() - 1);
        }
        if (mensaje.toUpperCase().startsWith("UPDATE")) {
            // pueden haber -- para poner "+"
            boolean dentroComillas = false;
            // Outside single quotes each "--" in an UPDATE becomes "+" so SQL does not read it as
            // a comment start: "SET N=N--1" becomes "SET N=N+1", the same value. The scan starts
            // at character 16 and toggles at every quote, so a doubled quote inside a literal
            // leaves the state unchanged.
            for (int i = 16; i < mensaje.length() - 1; i++) {
                char que = mensaje.charAt(i);
                if (que == '\'') {
                    dentroComillas = !dentroComillas;
                } else if (!dentroComillas && que == '-'
                        && mensaje.charAt(i + 1) == '-') {
                    mensaje = mensaje.substring(0, i) + "+"
                            + mensaje.substring(i + 2);
                }
            }
        }
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        // Statements starting with "DELETE FROM NotifEmail", compared case-sensitively, are not
        // printed.
        if (!mensaje.startsWith("DELETE FROM NotifEmail")) {
            System.out.println(mensaje);
        }
        int resp;
        try {
            resp = stm.executeUpdate(mensaje);
        } finally {
            stm.close();
        }
        // Such a delete that removed no rows also skips the cache, the log and nAct.
        if (resp == 0 && mensaje.startsWith("DELETE FROM NotifEmail")) {
            return resp;
        }
        // ¡¡¡ se actualiza la caché !!!!
        try {
            // The cache is updated before the log; each has its own catch so a cache failure does
            // not stop logging.
            actCache(ID, mensaje);
        } catch (Exception e) {
            System.out.println("Error al actualizar caché:");
            e.printStackTrace();
        }
        try {
            // se actualiza el LOG
            actLogSQL(ID, mensaje);
        } catch (Exception e) {
            System.out.println("Error al actualizar log SQL:");
            e.printStackTrace();
        }
        nAct++;
        return resp;
    }

    // como ejecutar(ID, mensaje), pero con los valores como parámetros: al caché y al log va
    // la sentencia con cada '?' (fuera de comillas) cambiado por su valor como literal SQL
    public static int ejecutar(Usuario ID, String sql, Object... valores) throws SQLException {
        // Executes first, so if executeUpdate throws nothing reaches the cache, the log or nAct;
        // unlike the plain overload there is no semicolon trimming, "--" rewriting or NotifEmail
        // check.
        int resp;
        PreparedStatement stm = getCon(ID).prepareStatement(sql);
        try {
            for (int i = 0; i < valores.length; i++) {
                stm.setObject(i + 1, valores[i]);
            }
            resp = stm.executeUpdate();
        } finally {
            stm.close();
        }
        StringBuilder mensaje = new StringBuilder();
        boolean dentroComillas = false;
        for (int i = 0, n = 0; i < sql.length(); i++) {
            char que = sql.charAt(i);
            // Each quote flips the inside-quotes state, so a '?' inside a literal such as 'a?b' is
            // copied, not replaced.
            dentroComillas ^= que == '\'';
            if (que != '?' || dentroComillas) {
                mensaje.append(que);
            } else {
                Object v = valores[n++];
                // Null becomes NULL, a BigDecimal such as 1E+3 becomes 1000, other numbers and
                // booleans use toString, a byte array {0x0A, 0xFF} becomes X'0aff', and anything
                // else is quoted with inner quotes doubled, so O'Hara becomes 'O''Hara'.
                mensaje.append(v == null ? "NULL" : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString()
                        : v instanceof Number || v instanceof Boolean ? "" + v
                        : v instanceof byte[] ? "X'" + java.util.HexFormat.of().formatHex((byte[]) v) + "'"
                        : "'" + ("" + v).replace("'", "''") + "'");
            }
        }
        try {
            actCache(ID, mensaje.toString());
        } catch (Exception e) {
            System.out.println("Error al actualizar caché:");
            e.printStackTrace();
        }
        try {
            actLogSQL(ID, mensaje.toString());
        } catch (Exception e) {
            System.out.println("Error al actualizar log SQL:");
            e.printStackTrace();
        }
        nAct++;
        return resp;
    }

    /**
     * Companies without a registered log are reported and skipped rather than failing the write.
     */
    private static void actLogSQL(Usuario ID, String mensaje) throws Exception {
        LogSQL log = getLogSQL(ID);
        if (log == null) {
            System.out.println("no tiene log: " + ID.idEmpresa);
            return;
        }
        log.agregarDetalle(ID, mensaje);
    }

    // devuelve un dato o null
    public static Object getDato(Usuario ID, String sql) throws SQLException {
        // First column of the first row, or null when there is no row or the value is SQL NULL.
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet rs = stm.executeQuery(sql);
            if (!rs.next()) {
                return null;
            }
            return rs.getObject(1);
        } finally {
            stm.close();
        }
    }

    // devuelve fecha o null
    public static Fecha getFecha(Usuario ID, String sql) throws SQLException {
        // Reads the first column as an int and converts it with Fecha.get; null only when there is
        // no row, while an SQL NULL arrives as 0.
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet rs = stm.executeQuery(sql);
            if (!rs.next()) {
                return null;
            }
            return Fecha.get(rs.getInt(1));
        } finally {
            stm.close();
        }
    }

    // devuelve hora o null
    public static Hora getHora(Usuario ID, String sql) throws SQLException {
        // Same as getFecha, converting the int with Hora.get.
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet rs = stm.executeQuery(sql);
            if (!rs.next()) {
                return null;
            }
            return Hora.get(rs.getInt(1));
        } finally {
            stm.close();
        }
    }

    // devuelve string o null
    public static String getString(Usuario ID, String sql) throws SQLException {
        // Any non-null value becomes its toString text through concatenation.
        Object o = getDato(ID, sql);
        if (o == null) {
            return null;
        }
        return "" + o;
    }

    public static Vector<Vector<Object>> consultar(Usuario ID, String sql)
            throws SQLException {
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        Vector<Vector<Object>> resp;
        try {
            ResultSet rs = stm.executeQuery(sql);
            // Converted before the finally block closes the statement, since closing a statement
            // also closes its result set.
            resp = Util.toVector(rs);
        } finally {
            stm.close();
        }
        return resp;
    }

    /**
     * Next id is MAX(Id)+1: a maximum of 41 gives 42, and an empty table gives NULL, which getInt
     * reads as 0, so 1.
     */
    public static int getId(Usuario ID, String tabla) throws SQLException {
        int id = 1;
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet rs = stm.executeQuery("SELECT MAX(Id) FROM " + tabla);
            if (rs.next()) {
                id = rs.getInt(1) + 1;
            }
        } finally {
            stm.close();
        }
        return id;
    }

    /**
     * Long counterpart of getId for ids beyond int range.
     */
    public static long getIdLong(Usuario ID, String tabla) throws SQLException {
        long id = 1L;
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet rs = stm.executeQuery("SELECT MAX(Id) FROM " + tabla);
            if (rs.next()) {
                id = rs.getLong(1) + 1L;
            }
        } finally {
            stm.close();
        }
        return id;
    }

    /**
     * Same MAX+1 rule over an arbitrary column.
     */
    public static int getId(Usuario ID, String tabla, String campo) throws SQLException {
        int id = 1;
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet rs = stm.executeQuery("SELECT MAX(" + campo + ") FROM " + tabla);
            if (rs.next()) {
                id = rs.getInt(1) + 1;
            }
        } finally {
            stm.close();
        }
        return id;
    }

    /**
     * where is appended after the table name as given, so it must carry its own WHERE keyword.
     */
    public static int getId(Usuario ID, String tabla, String campo, String where) throws SQLException {
        int id = 1;
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet rs = stm.executeQuery("SELECT MAX(" + campo + ") FROM " + tabla + " " + where);
            if (rs.next()) {
                id = rs.getInt(1) + 1;
            }
        } finally {
            stm.close();
        }
        return id;
    }

    /**
     * Counts tomarCon and tomarConLect calls; direct calls to tomarConSinLog or iniTransSinLog are
     * not counted.
     */
    public static long nLlamada = 0; // debugging. cuenta llamadas a esta funcion
    /**
     * Marks the user as writing and takes a connection slot; a user already marked read-only is
     * reported but still switched.
     */
    public static void tomarCon(Usuario ID) throws CException {
        nLlamada++;
        if (ID.soloLectura) {
            System.out.println("ID.soloLectura = true en tomarCon !!");
        }
        ID.soloLectura = false;
        tomarConSinLog(ID);
    }

    public static void tomarConLect(Usuario ID) throws CException {
        nLlamada++;
        tomarConSinLogLect(ID);
    }

    public static void tomarConSinLogLect(Usuario ID) throws CException {
        if (ID.soloLectura) {
            System.out.println("ID.soloLectura = true en tomarConLect !!");
        }
        ID.soloLectura = true; // esta linea debe ir anterior a tomarConexion
        tomarConSinLog(ID);
    }

    /**
     * Finds the company's connector and, when its control flag is set, asks it for a slot; an
     * uncontrolled connector returns without doing anything, and an unknown company throws
     * CException.
     */
    public static void tomarConSinLog(Usuario ID) throws CException {
        for (int i = 0; i < conexiones.size(); i++) {
            ConectorBD con = conexiones.get(i);
            if (con.id.equals(ID.idEmpresa)) {
                if (seControla.get(i).booleanValue()) {
                    con.tomarConexion(ID);
                }
                return;
            }
        }
        throw new CException("El Servidor no se encuentra prestando servicio a su empresa (" + ID.idEmpresa + ")");
    }

    /**
     * Takes a write slot and turns off auto-commit so the following ejecutar calls form one
     * transaction; auto-commit failures are ignored and log errors only printed, so the
     * transaction starts anyway.
     */
    public static void iniTrans(Usuario ID) throws CException {
        tomarCon(ID);
        try {
            getCon(ID).setAutoCommit(false);
        } catch (SQLException e) {
        }
        try {
            SCon.getLogSQL(ID).iniTrans(ID);
        } catch (Exception e2) {
            System.out.println("error en getLog.iniTrans");
            e2.printStackTrace();
        }
    }

    /**
     * Takes the slot without counting it in nLlamada; an exception from the log's iniTrans,
     * including a missing log, reaches the caller after the slot was taken.
     */
    public static void iniTransSinLog(Usuario ID) throws CException {
        ID.soloLectura = false;
        tomarConSinLog(ID);
        try {
            getCon(ID).setAutoCommit(false);
        } catch (SQLException e) {
        }
        SCon.getLogSQL(ID).iniTrans(ID);
    }

    /**
     * Commits first; if the commit throws, auto-commit stays off and the slot is not released
     * here, so the caller must call cancelarOp, as the ejecutarAparte methods do.
     */
    public static void finTrans(Usuario ID) throws SQLException {
        getCon(ID).commit();
        try {
            getCon(ID).setAutoCommit(true);
        } catch (SQLException e) {
        }
        try {
            SCon.getLogSQL(ID).finTrans(ID);
        } catch (Exception e2) {
            System.out.println("error en getLog.finTrans");
            e2.printStackTrace();
        }
        SCon.liberarCon(ID);
    }

    /**
     * Rolls back, restores auto-commit, cancels the log transaction and releases the slot, then
     * returns e as a CException for the caller to throw; with no connection for the company the
     * rollback is skipped and log errors are not printed.
     */
    public static CException cancelarOp(Usuario ID, Exception e) {
        Connection con = getCon(ID);
        if (con != null) {
            try {
                con.rollback();
            } catch (Exception e2) {
                System.out.println("error en cancelarOp(ID,e).rollback");
                e2.printStackTrace();
            }
            try {
                con.setAutoCommit(true);
            } catch (Exception e2) {
            }
        }
        try {
            SCon.getLogSQL(ID).cancelarTrans(ID);
        } catch (Exception e2) {
            if (con != null) {
                System.out.println("error en getLog.cancelarTrans");
                e2.printStackTrace();
            }
        }
        SCon.liberarCon(ID);
        return CException.get(e);
    }

    /**
     * Same cleanup without an exception to wrap; a missing connection shows up as a printed
     * rollback error.
     */
    public static void cancelarOp(Usuario ID) {
        try {
            getCon(ID).rollback();
        } catch (Exception e2) {
            System.out.println("error en cancelarOp(ID).rollback");
            e2.printStackTrace();
        }
        try {
            getCon(ID).setAutoCommit(true);
        } catch (Exception e2) {
        }
        try {
            SCon.getLogSQL(ID).cancelarTrans(ID);
        } catch (Exception e2) {
            System.out.println("error en getLog.cancelarTrans");
            e2.printStackTrace();
        }
        SCon.liberarCon(ID);
    }

    /**
     * Releases the slot only for a controlled connector; the loop stops at the first id match.
     */
    public static void liberarCon(Usuario ID) {
        for (int i = 0; i < conexiones.size();) {
            ConectorBD con = conexiones.get(i);
            if (con.id.equals(ID.idEmpresa)) {
                if (seControla.get(i).booleanValue()) {
                    con.liberarConexion(ID);
                }
                break;
            }
            i++;
        }
    }

    /**
     * True when the query yields at least one row; no row values are read.
     */
    public static boolean existe(Usuario ID, String sql) throws SQLException {
        Connection con = getCon(ID);
        Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        boolean resp;
        try {
            ResultSet rs = stm.executeQuery(sql);
            resp = rs.next();
        } finally {
            stm.close();
        }
        return resp;
    }

    /**
     * The three get overloads fill a new Informe from the query: this one on the user's current
     * connection, the next passing the user and a preprocessing index, the last on an explicit
     * Connection.
     */
    public static Informe get(Usuario ID, String sql) throws SQLException {
        Informe inf = new Informe();
        inf.copiar(getCon(ID), sql);
        return inf;
    }

    public static Informe get(Usuario ID, String sql,
            int indSQLPreproc) throws SQLException {
        Informe inf = new Informe();
        inf.copiar(ID, sql, indSQLPreproc);
        return inf;
    }

    public static Informe get(Connection con, String sql) throws SQLException {
        Informe inf = new Informe();
        inf.copiar(con, sql);
        return inf;
    }

    /**
     * Returns 0 both when there is no row and when the value is SQL NULL.
     */
    public static int getInt(Usuario ID, String sql) throws SQLException {
        Statement stm = getCon(ID).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        int resp = 0;
        try {
            ResultSet rs = stm.executeQuery(sql);
            if (rs.next()) {
                resp = rs.getInt(1);
            }
        } finally {
            stm.close();
        }
        return resp;
    }

    /**
     * One int per row from the first column, in result order; SQL NULL values become 0.
     */
    public static Vector<Integer> getInts(Usuario ID, String sql) throws SQLException {
        Vector<Integer> resp = new Vector<Integer>();
        Statement stm = getCon(ID).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                resp.add(rs.getInt(1));
            }
        } finally {
            stm.close();
        }
        return resp;
    }

    public static long getLong(Usuario ID, String sql) throws SQLException {
        Statement stm = getCon(ID).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        long resp = 0;
        try {
            ResultSet rs = stm.executeQuery(sql);
            if (rs.next()) {
                resp = rs.getLong(1);
            }
        } finally {
            stm.close();
        }
        return resp;
    }

    /**
     * null when there is no row or the value is SQL NULL.
     */
    public static BigDecimal getBigDecimal(Usuario ID, String sql) throws SQLException {
        Statement stm = getCon(ID).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet rs = stm.executeQuery(sql);
            if (rs.next()) {
                return rs.getBigDecimal(1);
            }
            return null;
        } finally {
            stm.close();
        }
    }

    /**
     * Finds a foreign key from nombreTabla2.nombreCol2 to nombreTabla1.nombreCol1 in
     * INFORMATION_SCHEMA.CROSS_REFERENCES, comparing upper-cased names, and drops it.
     */
    public static boolean eliminarRelacionH2_(Usuario ID, String nombreTabla1,
            String nombreTabla2, String nombreCol1,
            String nombreCol2) throws SQLException {
        Statement stm = getCon(ID).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        String con;
        try {
            ResultSet rs = stm.executeQuery("SELECT FK_NAME FROM "
                    + "INFORMATION_SCHEMA.CROSS_REFERENCES WHERE PKTABLE_NAME='"
                    + nombreTabla1.toUpperCase() + "' AND " + "PKCOLUMN_NAME='"
                    + nombreCol1.toUpperCase() + "' AND FKTABLE_NAME='"
                    + nombreTabla2.toUpperCase() + "' AND FKCOLUMN_NAME='"
                    + nombreCol2.toUpperCase() + "'");
            if (!rs.next()) {
                return false;
            }
            con = rs.getString("FK_NAME");
        } finally {
            stm.close();
        }
        // The drop goes through ejecutar, so it is printed, logged and counted like any other
        // write.
        ejecutar(ID, "ALTER TABLE " + nombreTabla2.toUpperCase()
                + " DROP CONSTRAINT " + con);
        // Repeats the lookup after each drop until no matching constraint remains, then returns
        // false from the first branch.
        return eliminarRelacionH2_(ID, nombreTabla1, nombreTabla2, nombreCol1, nombreCol2);
    }
}
