package reutil;

/**
 * Fechas que se llevan juntas.
 */
public class DateHelper {

    /**
     * Una fecha sin día, mes ni año (en cero) parte de la fecha base; si no hay base, o la fecha
     * ya tiene valor, queda como está.
     */
    public static void sync(Fecha base, Fecha fecha) {
        if (base == null || fecha == null || fecha.año != 0)
            return;
        fecha.dia = base.dia;
        fecha.mes = base.mes;
        fecha.año = base.año;
    }
}
