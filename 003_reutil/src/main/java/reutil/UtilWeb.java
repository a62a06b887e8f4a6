/*
 * Writes HTML form pieces and page frames to a PrintWriter, and copies files between local disk
 * and remote servers through FTP or HTTP URLs. Each form entry method first calls ponerTitulo,
 * which opens a dl block, writes the title and notes and leaves a dd open. The entry method then
 * writes its control and closes the dl itself, so the two must run in that order. Text defaults
 * pass through escaparHTML before they go into the page. Transfers build a URL, open the remote
 * stream, then open the local file, and hand both to a copy loop that closes them.
 */
package reutil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UtilWeb {

    /**
     * Last local address found; it stays "" until the first lookup succeeds, and a failed lookup
     * leaves the old value in place.
     */
    private static String ultIPPropia = "";
    /**
     * Time in milliseconds of the last successful lookup; -1 means there has been none, which
     * forces the first lookup.
     */
    private static long cuandoUltIPPropia = -1;

    /** IP local, recalculada a lo más una vez por minuto. */
    public static String getIpPropia()
    {
        // Looks again only when more than 60000 ms have passed since the last success. Example: a
        // success at t=1000 means a call at t=50000 gets the cached value and a call at t=61001
        // looks again. The time is set only on success, so a lookup that keeps failing is retried
        // on every call.
        if(System.currentTimeMillis() > cuandoUltIPPropia + 60000 || cuandoUltIPPropia == -1)
        {
            try
            {
                UtilWeb.ultIPPropia = InetAddress.getLocalHost().getHostAddress();
                UtilWeb.cuandoUltIPPropia = System.currentTimeMillis();
            }
            catch( Exception e )
            {
                // The failure is only printed; the caller still gets the previous address, or ""
                // if there is none.
                System.out.println( "Error interno del servidor: no se pudo " +
                        "determinar la IP local." );
            }

        }
        return UtilWeb.ultIPPropia;
    }

    /**
     * Pone los errores recibidos arriba de la página.
     */
    public static boolean ponerErroresArriba(PrintWriter out,
                           String... errores_p)
   {
        // Called with no arguments, it writes nothing and returns false.
        if(errores_p.length == 0) return false;
        java.util.Vector<String> errores = Util.toVector(errores_p);
        
      // limpiamos los errores para imprimir
      for (int i = 0; i < errores.size(); i++) {
         String err = errores.get( i );
         if (err == null) {
            errores.removeElementAt( i );
            // Removing an element shifts the next one into position i, so stepping back checks it
            // too. Example: in [a, null, null, b], after the removal at 1 the second null sits at
            // 1 and is removed on the next pass.
            i--; // para no saltarme alguno...
         }
      }
      // If every entry was null, nothing is written and false is returned, as in the empty case.
      if (errores.size() == 0) return false; // no habían errores
      // ponemos los errores.
      out.println( "<font color=red>Ha faltado llenar informaci\u00f3n:<p>" );
      for (int i = 0; i < errores.size(); i++) {
         String error = errores.get( i );
         out.println( "- " + error + "<br>" );
      }
      out.println( "</font><p>" );
      return true;
   }

    /**
     * Pone la entrada al comboBox con la entrada ya marcada.
     */
    public static void ponerEntradaComboBox(PrintWriter out, String titulo,
                                       boolean oblig, String error,
                                       String indicacion, String nombreVal,
                                       java.util.Vector<IntString> elems, int valorSel) {
        // ponerTitulo opens the dl and the dd; the closing tag at the end of this method closes
        // them.
        ponerTitulo(out, titulo, oblig, error, indicacion);

        // las entradas
        out.println("<SELECT NAME=\"" + nombreVal + "\">");
        for (int i = 0; i < elems.size(); i++) {
            int id = elems.get(i).id;
            String texto = elems.get(i).valor;
            // Every option whose id equals valorSel is marked selected; if none matches, no option
            // is marked.
            if (id == valorSel) {
                out.println("<OPTION VALUE=" + id + " selected>" + texto);
            } else {
                out.println("<OPTION VALUE=" + id + ">" + texto);
            }
        }
        out.println("</SELECT>");

        out.println("</DL>");
    }

    public static void ponerEntradaFecha(PrintWriter out, String titulo,
                                         boolean oblig, String error,
                                         String indicacion, String nombreVal,
                                         Fecha fechaPD) {
        // The three fields are named nombreVal plus "_dia", "_mes" and "_ano", so the posted
        // values can be read back separately.
        ponerTitulo(out, titulo, oblig, error, indicacion);

        // las entradas: dia, mes y año juntos en una tabla.
        out.println("<table><tr align=center><td>Dia</td><td>&nbsp;</td><td>Mes</td>" +
                  "<td>&nbsp;</td><td>A\u00f1o</td></tr><tr>");
        // dia.
        out.println("<td>");
        // A day below 1 counts as unset, and the field is left empty.
        if (fechaPD != null && fechaPD.dia >= 1) {
            out.println("<input type=\"text\" name=\"" + nombreVal +
                        "_dia\" size=2 MAXLENGTH=2 value=\"" + fechaPD.dia + "\">");
        } else {
            out.println("<input type=\"text\" name=\"" + nombreVal +
                        "_dia\" size=2 MAXLENGTH=2>");
        }

        // mes.
        out.println("</td><td>-</td><td>");
        out.println("<SELECT NAME=\"" + nombreVal + "_mes\">");
        // Option values run from 1 to 12 to match UtilFechas.meses, whose index 0 is an empty
        // placeholder.
        for (int i = 1; i <= 12; i++) {
            if (fechaPD != null && fechaPD.mes == i)
                out.println("<OPTION VALUE=" + i + " selected>" +
                            UtilFechas.meses[i]);
            else
                out.println("<OPTION VALUE=" + i + ">" + UtilFechas.meses[i]);
        }
        out.println("</SELECT>");


        // año.
        out.println("</td><td>-</td><td>");
        // A year of 0 or less counts as unset and leaves the field empty.
        if (fechaPD != null && fechaPD.año > 0) {
            out.println("<input type=\"text\" name=\"" + nombreVal +
                        "_ano\" size=4 MAXLENGTH=4 value=\"" + fechaPD.año + "\">");
        } else {
            out.println("<input type=\"text\" name=\"" + nombreVal +
                        "_ano\" size=4 MAXLENGTH=4>");
        }

        out.println("</td></tr></table>");

        out.println("</dl>");
    }

    /**
     * Pone la entrada en una línea, para que el usuario meta algo.
     */
    public static void ponerEntradaTexto1L(PrintWriter out, String titulo,
                                      boolean oblig, String error,
                                      String indicacion, String nombreVal,
                                      String valorPD, int porteCampo,
                                      int porteCampoPant) {
        ponerTitulo(out, titulo, oblig, error, indicacion);

        // las entradas
        if (valorPD == null) valorPD = "";
        // porteCampo limits how many characters can be typed (MAXLENGTH), and porteCampoPant sets
        // the visible width (size). A null default was turned into "" just above, so escaparHTML
        // always gets a string.
        out.println("<input type=\"text\" name=\"" + nombreVal + "\" " +
                    "size=" + porteCampoPant + " MAXLENGTH=" + porteCampo +
                    " value=\"" + escaparHTML(valorPD) + "\">");
        out.println("</dl>");
    }

    /**
     * Pone la entrada multiLinea para campos de texto largo.
     */
    public static void ponerEntradaTextoML(PrintWriter out, String titulo,
                                      boolean oblig, String error,
                                      String indicacion, String nombreVal,
                                      String valorPD, int filas, int columnas) {
        ponerTitulo(out, titulo, oblig, error, indicacion);

        // las entradas
        if (valorPD == null) valorPD = "";
        // filas and columnas set the rows and cols. The escaped default goes between the tags as
        // the starting text.
        out.println("<textarea name=\"" + nombreVal + "\" cols=" + columnas + " rows=" + filas +
                  " wrap=virtual>" + escaparHTML(valorPD) + "</textarea>");

        out.println("</dl>");
    }

    /**
     * Codifica los caracteres especiales de HTML de un texto.
     */
    private static String escaparHTML(String s) {
        // Sized to the input because most characters are copied as they are. Each of the five
        // special characters becomes an entity, so "a<b" becomes "a&lt;b".
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // '&' is handled as well, so any entity text already in the input is shown
                // literally and not read by the browser.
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
     * Pone el título para entradas al usuario.
     */
    public static void ponerTitulo(PrintWriter out, String titulo,
                               boolean oblig, String error,
                               String indicacion) {
        // The dl and dd are left open. Each caller writes its control and then closes them.
        out.println("<dl><dt>");
        out.println("<b>" + titulo + "</b>");
        // With no mark and no error, only a line break is written. Otherwise a red bold block
        // holds "(*)" for a required field and then the error text. A non-null but empty error
        // still opens the red block but prints no text.
        if (!oblig && error == null) {
            out.println("<i><br>");
        } else {
            out.println("<i> <b><font color=red size=2>");
            if (oblig) out.println("(*) ");
            if (error != null && error.length() > 0) out.println(error);
            out.println("</b></font><br>");
        }
        // The hint is written only when it is non-empty, inside the same italic block.
        if (indicacion != null && indicacion.length() > 0) out.println(indicacion +
                                                           "<br>");
        out.println("</i>");
        out.println("<dd>");
    }

    /**
     * Pone los radio buttons, uno por renglón.
     */
    public static void ponerRadioButtons(PrintWriter out, String titulo,
                                       boolean oblig, String error,
                                       String indicacion, String nombre,
                                       IntString[] cont, int valorSel) {
        ponerTitulo(out, titulo, oblig, error, indicacion);

        // All inputs share one name, so only one can be chosen. Each input whose id equals
        // valorSel is marked CHECKED.
        for (int i = 0; i < cont.length; i++) {
            int valor = cont[i].id;
            String texto = cont[i].valor;
            String checked = "";
            if (valor == valorSel) checked = " CHECKED";

            out.println("<INPUT type=\"radio\" name=\"" + nombre +
                        "\" value=" + valor +
                        checked + ">" + texto + "<br>");
        }
        out.println("</dl>");
    }

    /**
     * Pone los radio buttons, uno por renglón.
     */
    public static void ponerRadioButtons(PrintWriter out, String titulo,
                                       String error, String nombreVal,
                                       IntString[] cont, int valorSel) {
        // Short form: the field is not required and has no hint.
        ponerRadioButtons(out, titulo, false, error, null, nombreVal, cont,
                              valorSel);
    }

    /**
     * Devuelve el host de la url
     */
    public static String getHost(String url) {
        int dondeEsquema = url.indexOf("://");
        int hasta = url.indexOf("/", dondeEsquema == -1 ? 0 : dondeEsquema + 3);
        String resp = url;
        if (hasta != -1) resp = resp.substring(0, hasta);
        // ponemos el http
        if (!resp.startsWith("http://") && !resp.startsWith("https://")) resp = "http://" + resp;
        return resp;
    }

    /**
     * Sube un archivo por FTP a otro servidor de ftp, indicando el usuario y
     * contraseña
     */
    public static void subirFTP(String host, String user, String pass,
                                String origen, String destino) throws Exception {

        // The destination path becomes the file part of the FTP URL.
        URL url = calcURL_FTP(host, user, pass, destino);

        URLConnection urlc = url.openConnection();
        // The remote stream is opened before the local file. If the file cannot be opened, the
        // remote stream is closed and the exception is thrown again.
        OutputStream os = urlc.getOutputStream();

        FileInputStream is;
        try {
            is = new FileInputStream(origen);
        } catch (Exception e) {
            os.close();
            throw e;
        }

        // subir closes both streams whether the copy ends normally or with an error.
        subir(is, os);
    }

    /**
     * Baja un archivo por HTTP y lo guarda en destino.
     */
    public static void bajarHTTP(String host,
                                String origen, String destino) throws Exception {

        URL url = calcURL_HTTP(host, origen);

        URLConnection urlc = url.openConnection();
        // Same order as the upload: the remote input is opened first, then the local file. If the
        // file cannot be created, the input is closed.
        InputStream is = urlc.getInputStream();

        FileOutputStream os;
        try {
            os = new FileOutputStream(destino);
        } catch (Exception e) {
            is.close();
            throw e;
        }

        bajar(is, os);
    }

    /**
     * Arma la URL FTP en modo binario, anónima si user es null.
     */
    public static URL calcURL_FTP(String host, String user, String pass, String file)
        throws MalformedURLException {
        if (user == null) {
            // ";type=i" asks for FTP binary mode, so bytes are sent without line-end conversion.
            // With user null, no credentials go into the URL.
            return new URL("ftp://" + host + "/" + file + ";type=i");
        } else {
            return new URL("ftp://" + user + ":" + pass + "@" + host + "/" + file + ";type=i");
        }
    }

    public static URL calcURL_HTTP(String host, String file) throws MalformedURLException {
        // Host and file are joined with one "/" and neither is encoded.
        return new URL("http://" + host + "/" + file);
    }

    private static void subir(FileInputStream is, OutputStream os)
        throws Exception {

        // Copies in 16384-byte chunks until read returns 0 or less (-1 at end of stream).
        byte[] buf = new byte[16384];

        int c;
        try {
            while ((c = is.read(buf)) > 0) {
                os.write(buf, 0, c);
            }
        } finally {
            try {
                // The nested finally closes the input even if closing the output throws.
                os.close();
            } finally {
                is.close();
            }
        }

    }

    private static void bajar(InputStream is, FileOutputStream os)
        throws Exception {
        byte[] buf = new byte[16384];
        int c;
        try {
            // Same loop as subir, but the data flows from the network into the local file.
            while ((c = is.read(buf)) > 0) {
                os.write(buf, 0, c);
            }
        } finally {
            try {
                os.close();
            } finally {
                is.close();
            }
        }
    }

    /**
     * Pone la cabecera HTML
     */
    public static void ponerCabeceraHTML(PrintWriter out, String titulo) {
        // Writes only the html and head sections. ponerPieHTML writes the closing body and html
        // tags.
        out.println("<html>");
        out.println("<head>");
        out.println("<title>" + titulo + "</title>");
        out.println("<link rel=\"STYLESHEET\" type=\"text/css\" href=\"http://www.sitio.example/estilos.css\">");
        out.println("<style type=\"text/css\">");
        // The two classes, tdizq and tdder, define centered table-cell styles.
        out.println(".tdizq { text-align : center; font-weight : bold; color: #ffb6b6; }");
        out.println(".tdder { text-align : center; background-color : #656585; color: Yellow; font-family : verdana,arial; }");
        out.println("</style>");
        out.println("</head>");
    }


    /**
     * Pone el final del html
     */
    public static void ponerPieHTML(PrintWriter out) {
        out.println("</body>");
        out.println("</html>");
    }


    /**
     * Imprime el mensaje de la excepción en out y el trace en la consola,
     * y cierra out.
     */
    public static void error(Exception e, PrintWriter out) {
        // With an exception, its message goes to the page and its stack trace to the standard
        // error stream. With null, a general message is written instead.
        if (e != null) {
            out.println(e.getMessage());
            e.printStackTrace();
        } else {
            out.println("Ha ocurrido un error.");
        }
        // out is closed in both cases, so nothing more can be written to this page afterwards.
        out.close();
    }

}
