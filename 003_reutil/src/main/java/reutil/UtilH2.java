package reutil;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UtilH2 {
    /** Indica si otra tabla tiene llaves foráneas hacia esta tabla. */
    public static boolean tieneTablaHija_(Usuario ID, String nombreTablaPadre)
    throws SQLException {
        ResultSet rs = SCon.getCon(ID).getMetaData().getExportedKeys("%", "%",
                nombreTablaPadre.toUpperCase());
        boolean resp = rs.next();
        rs.close();
        return resp;
    }

    /** Indica si la tabla tiene llave primaria. */
    public static boolean tieneLlavesPrincipales_(Usuario ID, String nombreTabla)
    throws SQLException {
        ResultSet rs = SCon.getCon(ID).getMetaData().getPrimaryKeys("%", "%",
                nombreTabla.toUpperCase());
        boolean resp = rs.next();
        rs.close();
        return resp;
    }
}
