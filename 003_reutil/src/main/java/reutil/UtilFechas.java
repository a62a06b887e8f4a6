package reutil;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Fechas en Java.
 * IMPORTANTE: por defecto, los meses parten en 1
 *   1 Enero 2 Febrero ..., 12 Diciembre
 */
public class UtilFechas {

    public static String[] meses = {
            "",
            "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
            "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"
    };
    public static String[] mesesCortos = {
            "",
            "Ene", "Feb", "Mar", "Abr", "May", "Jun",
            "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"
    };

    /** Periodo de lunes a domingo que contiene a la fecha. */
    public static Periodo getPeriodoSemanal(Fecha fecha) {
        int dia = diaSemana(fecha);
        Fecha fechaIni = sumarDias(fecha, -dia);
        Fecha fechaFin = sumarDias(fechaIni, 6);
        return new Periodo(fechaIni, fechaFin);
    }

    /** Cantidad de días del mes de la fecha. */
    public static int getDiasDelMes(Fecha fecha) {
        fecha = fecha.clon();
        fecha.dia = 1;
        fecha.mes++;
        if (fecha.mes > 12) {
            fecha.mes = 1;
            fecha.año++;
        }
        fecha = UtilFechas.sumarDias(fecha, -1);
        return fecha.dia;
    }

    /**
     * Compara dos fechas sql y calcula la diferencia.
     */
    public static int compare(java.sql.Date fecha1, java.sql.Date fecha2) {
        GregorianCalendar cal1 = new GregorianCalendar();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal1.setTime(fecha1);
        cal2.setTime(fecha2);

        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
            if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
                return cal1.get(Calendar.DAY_OF_MONTH)
                        - cal2.get(Calendar.DAY_OF_MONTH);
            else
                return cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH);
        else
            return cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
    }

    /**
     * Compara dos horas sql y calcula la diferencia incluyendo segundos.
     */
    public static int compare(Time hora1, Time hora2) {
        GregorianCalendar cal1 = new GregorianCalendar();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal1.setTime(hora1);
        cal2.setTime(hora2);

        if (cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY))
            if (cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE))
                return cal1.get(Calendar.SECOND)
                        - cal2.get(Calendar.SECOND);
            else
                return cal1.get(Calendar.MINUTE) - cal2.get(Calendar.MINUTE);
        else
            return cal1.get(Calendar.HOUR_OF_DAY) - cal2.get(Calendar.HOUR_OF_DAY);
    }

    public static boolean esHoy(Fecha fecha) {
        return fecha != null && fecha.compareTo(new Fecha()) == 0;
    }

    public static boolean esHoy(Periodo p) {
        return p != null && esHoy(p.fechaIni) && esHoy(p.fechaFin);
    }

    /** Si el período tiene fecha inicial y final (no es abierto hacia atrás ni hacia adelante). */
    public static boolean esAcotado(Periodo p) {
        return p != null && p.fechaIni != null && p.fechaFin != null;
    }

    /** Si la fecha cae en el mes y año de hoy. */
    public static boolean esMesActual(Fecha fecha) {
        Fecha hoy = new Fecha();
        return fecha != null && fecha.mes == hoy.mes && fecha.año == hoy.año;
    }

    /**
     * Obtiene la fecha en un formato distinto:
     * "21 de Diciembre de 1970"
     */
    public static String getFechaEnPal(Fecha fecha) {
        return fecha.dia + " de " + meses[fecha.mes] + " de " + fecha.año;
    }

    /** Ejemplo: "21 Diciembre 1970" */
    public static String getFechaEnPalCorta(Fecha fecha) {
        return fecha.dia + " " + meses[fecha.mes] + " " + fecha.año;
    }


    /**
     * Indica si una fecha es válida o no.
     * Se le llama con el formato dia-mes-año,
     * fechaDMA = "25-07-1974"
     */
    public static boolean esFecha(String fechaDMA) {
        if ((fechaDMA == null) || (fechaDMA.length() < 10)) return false;

        int i = fechaDMA.indexOf('-');
        if (i == -1) return false;
        String dia = fechaDMA.substring(0, i);
        int j = fechaDMA.lastIndexOf('-');
        if ((j != -1) && (j > i)) {
            String mes = fechaDMA.substring(i + 1, j);
            String año = fechaDMA.substring(j + 1);
            return esFecha(dia, mes, año);
        }
        return false;
    }

    /**
     * Indica si una fecha es válida o no.
     * Se le llama con el día, mes y año por separado.
     */
    public static boolean esFecha(String dia, String mes, String año) {
        if ((!Validador.esInt(dia, 1, 31)) ||
                (!Validador.esInt(mes, 1, 12)) ||
                (!Validador.esInt(año, 1))) return false;

        int ndia = Integer.parseInt(dia);
        int nmes = Integer.parseInt(mes);
        int naño = Integer.parseInt(año);

        GregorianCalendar cal = new GregorianCalendar();
        cal.clear();
        cal.set(naño, nmes - 1, ndia); //como cada mes comienza en 0... nmes-1

        // si la fecha descasilla es que ndia/nmes/naño no existe, sino SÍ
        if (cal.get(Calendar.DATE) != ndia) return false;
        else return true;
    }


    public static boolean esHora(String hora, String minuto) {
        if ((!Validador.esInt(hora, 0, 23)) ||
                (!Validador.esInt(minuto, 0, 59))) return false;
        return true;
    }

    /**
     * Obtiene una hora a partir de una hora y minuto de un string.
     */
    public static java.sql.Time getTime(String hora, String minuto) {
        return Time.valueOf(hora + ":" + minuto + ":" + "00");
    }

    public static int minuto(Time ts) {
        java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
        cal.setTime(new java.util.Date(ts.getTime()));
        return cal.get(java.util.Calendar.MINUTE);
    }

    public static int hora(Time ts) {
        java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
        cal.setTime(new java.util.Date(ts.getTime()));
        return cal.get(java.util.Calendar.HOUR_OF_DAY);
    }

    public static int segundo(Time ts) {
        java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
        cal.setTime(new java.util.Date(ts.getTime()));
        return cal.get(java.util.Calendar.SECOND);
    }

    public static java.sql.Time hora() {
        return new java.sql.Time(System.currentTimeMillis());
    }

    public static int dia(Timestamp ts) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(ts.getTime());
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 0 lunes, ..., 6 domingo
     */
    public static int diaSemana(Fecha fecha) {
        GregorianCalendar cal = new GregorianCalendar(fecha.año, fecha.mes - 1, fecha.dia);
        // según GregorianCalendar, el domingo es 1, los demás días son el indicado
        // menos 1, o sea 2 para lunes, hasta 7 para el Sábado.
        int dia = cal.get(Calendar.DAY_OF_WEEK);
        if (dia == 1) return 6;
        else return (dia - 2);
    }

    public static int mes(Timestamp ts) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(ts.getTime());
        return (cal.get(Calendar.MONTH) + 1);
    }

    public static int mes(java.sql.Date fecha) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(fecha.getTime());
        return (cal.get(Calendar.MONTH) + 1);
    }

    public static int año(java.sql.Timestamp ts) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(ts.getTime());
        return (cal.get(Calendar.YEAR));
    }

    public static int dia(java.sql.Date fecha) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(fecha.getTime());
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int dia(String fecha) {
        return Integer.parseInt(fecha.substring(0, fecha.indexOf('-')));
    }

    public static int mes(String fecha) {
        return Integer.parseInt(fecha.substring(fecha.indexOf('-') + 1, fecha.lastIndexOf('-')));
    }

    public static int año(java.sql.Date fecha) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(fecha.getTime());
        return cal.get(Calendar.YEAR);
    }

    public static int año(String fecha) {
        return Integer.parseInt(fecha.substring(fecha.lastIndexOf('-') + 1));
    }

    public static java.sql.Timestamp ahora() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * Obtiene la hora en String.
     * Ejemplo: "17:22:07" (separador es ":")
     */
    public static String getS(Time ts) {
        return calcString(hora(ts), minuto(ts), segundo(ts)).replace('-', ':');
    }

    /** Obtiene la hora en String corta.
     * Ejemplo: "17:22" (separador es ":")
     */
    public static String getSCorta(Time ts) {
        return calcString(  hora(ts), minuto(ts), 0 ).replace( '-', ':' ).
            substring( 0, 5 );
    }

    /**
     * Obtiene la fecha a partir de un String.
     * Ejemplo: "22-06-2005"
     */
    public static java.sql.Date toDate(String fecha) {
        int dia = UtilFechas.dia(fecha),
                mes = UtilFechas.mes(fecha),
                año = UtilFechas.año(fecha);

        GregorianCalendar cal = new GregorianCalendar();
        cal.clear();
        cal.set(año, mes - 1, dia); //como cada mes comienza en 0... mes-1
        return new java.sql.Date(cal.getTimeInMillis());
    }

    public static String getS(String dia, String mes, String año) {
        return calcString(Integer.parseInt(dia),
                Integer.parseInt(mes),
                Integer.parseInt(año));
    }

    public static String getS(Timestamp ts) {
        return calcString(dia(ts), mes(ts), año(ts));
    }

    public static String getSQL(Fecha fecha) throws java.sql.SQLException {
        return "" + fecha.getSQL2();
    }

    /**
     * Calcula las fechas de cada cuota, mes a mes, en formato
     * dia-mes-año.
     *
     * @param añoInicial son los números enteros, no hay que sumarles 1900.
     * @return Vector de strings de fecha
     */
    public static java.util.Vector<String> calcFechasAlDia(int dia, int mesInicial, int añoInicial,
                                                           int nCuotas) {
        java.util.Vector<String> fechas = new java.util.Vector<String>();

        int mes, año;
        for (int i = 0; i < nCuotas; i++) {
            mes = ((mesInicial - 1 + i) % 12) + 1;
            // al pasar del mes 12 a enero se avanza el año.
            año = añoInicial + (mesInicial - 1 + i) / 12;
            int d = dia;
            // vamos retrocediendo en el día, para que haya uno válido.
            if (!esFecha("" + d, "" + mes, "" + año)) d--;
            if (!esFecha("" + d, "" + mes, "" + año)) d--;
            if (!esFecha("" + d, "" + mes, "" + año)) d--;

            fechas.add(calcString(d, mes, año));
        }

        return fechas;
    }

    /**
     * Obtiene la diferencia de días de una fecha a otra:
     * (-) si fecha1 < fecha2
     * (+) si fecha1 > fecha2
     * 0 si son iguales.
     */
    public static int getDiasDif(Fecha fecha1, Fecha fecha2) {
        GregorianCalendar cal = new GregorianCalendar(fecha1.año, fecha1.mes - 1, fecha1.dia);
        GregorianCalendar cal2 = new GregorianCalendar(fecha2.año, fecha2.mes - 1, fecha2.dia);
        int dif = 0;
        while ((cal.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR)) ||
                (cal.get(Calendar.YEAR) != cal2.get(Calendar.YEAR))) {
            if (cal.before(cal2)) {
                cal.add(Calendar.DATE, 1);
                dif--;
            } else if (cal.after(cal2)) {
                cal2.add(Calendar.DATE, 1);
                dif++;
            }
        }
        return dif;
    }


    /**
     * Devuelve los tres números en String
     * separados por "-" y con al menos dos dígitos cada uno.
     */
    private static String calcString(int n1, int n2, int n3) {
        return calcString(n1, n2, n3, "-");
    }

    /**
     * Devuelve los tres números en String
     * separados por sep y con al menos dos dígitos cada uno.
     */
    public static String calcString(int n1, int n2, int n3, String sep) {
        String fecha = "";
        // ese es el día
        if (n1 < 10) fecha += "0";
        fecha += n1 + sep;

        // ese es el mes
        if (n2 < 10) fecha += "0";
        fecha += n2 + sep;

        // ese es el año
        if (n3 < 10) fecha += "0";
        fecha += n3;
        return fecha;
    }

    /**
     * @return La fecha en formato: 14 Febrero 2006
     */
    public static String toPalabras(java.sql.Date fecha) {
        java.sql.Timestamp f = new java.sql.Timestamp(fecha.getTime());
        return dia(f) + " " + UtilFechas.meses[mes(f)] + " " + UtilFechas.año(f);
    }

    /**
     * Creo un getTimeStamp con String's
     */
    public static Timestamp toTimestamp(String dia, String mes, String año,
                                        String hora, String minuto, String segundo) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.clear();
        cal.set(Integer.parseInt(año), Integer.parseInt(mes) - 1, Integer.parseInt(dia),
                Integer.parseInt(hora), Integer.parseInt(minuto), Integer.parseInt(segundo));
        return new Timestamp(cal.getTimeInMillis());

    }

    public static Timestamp toTimestamp(Fecha fecha, Hora hora) {
        return toTimestamp("" + fecha.dia, "" + fecha.mes, "" + fecha.año,
                "" + hora.hora, "" + hora.minuto, "" + hora.segundo);
    }

    /**
     * Crea una nueva fecha sumándole días a una existente.
     */
    public static Fecha sumarDias(Fecha fecha, int dias) {
        GregorianCalendar cal = new GregorianCalendar(fecha.año, fecha.mes - 1,
                fecha.dia);
        cal.add(GregorianCalendar.DATE, dias);
        return new Fecha(cal.get(GregorianCalendar.DATE),
                cal.get(GregorianCalendar.MONTH) + 1,
                cal.get(GregorianCalendar.YEAR));
    }

    /**
     * Crea una nueva fecha sumándole meses a una existente.
     */
    public static Fecha sumarMeses(Fecha fecha, int meses) {
        GregorianCalendar cal = new GregorianCalendar(fecha.año, fecha.mes - 1, fecha.dia);
        cal.add(GregorianCalendar.MONTH, meses);
        return new Fecha(cal.get(GregorianCalendar.DATE),
                cal.get(GregorianCalendar.MONTH) + 1,
                cal.get(GregorianCalendar.YEAR));
    }

    /**
     * Obtiene el mismo día del mes anterior... o de otra fecha.
     */
    public static Fecha getMismoDiaMesAnterior() {
        return getMismoDiaMesAnterior(new Fecha());
    }

    public static Fecha getMismoDiaMesAnterior(Fecha fecha) {
        int dia = fecha.dia;
        int mes = fecha.mes;
        int año = fecha.año;

        // restarle uno al mes.
        if (--mes == 0) {
            mes = 12;
            año--;
        }
        // devolvemos el mismo día, o el último válido del mes.
        while (!esFecha("" + dia, "" + mes, "" + año)) dia--;

        return new Fecha(dia, mes, año);
    }

    /**
     * Formato de fecha de H2 (Base de datos)
     * @param fechaH String AAAA-MM-DDTHH:MM:ss
     */
    public static Timestamp toTimestampDesdeFechaHSII(String fechaH) {
        return toTimestamp(fechaH.substring(8, 10),
                fechaH.substring(5, 7),
                fechaH.substring(0, 4),
                fechaH.substring(11, 13),
                fechaH.substring(14, 16),
                fechaH.substring(17));
    }

    /**
     * Formato de fecha de H2 (Base de datos)
     * @param fechaH String AAAA-MM-DDTHH:MM:ss
     */
    public static FechaHora toFechaHoraDesdeFechaHSII(String fechaH) {
        return new FechaHora(new Fecha(
                Integer.parseInt(fechaH.substring(8, 10)),
                Integer.parseInt(fechaH.substring(5, 7)),
                Integer.parseInt(fechaH.substring(0, 4))
        ),
                new Hora(
                        Integer.parseInt(fechaH.substring(11, 13)),
                        Integer.parseInt(fechaH.substring(14, 16)),
                        Integer.parseInt(fechaH.substring(17))
                )
        );
    }

    /**
     * Normaliza la fecha recreándola desde su texto aaaa-mm-dd,
     * descartando la parte de la hora.
     */
    public static java.sql.Date norm(Date fecha) {
        return Date.valueOf("" + fecha);
    }
}
