package facturacion.app;

import java.util.Vector;

import reutil.CosasNuevasCache;
import reutil.DetalleCache;
import reutil.Informe;
import reutil.Sucursal;

/**
 * The client's copy of the company's cached catalogs: the id and text fields of the tables that
 * reutil.Cacheado lists, as the server's cache (reutil.CacheEmpresa) holds them at start.
 */
public class Catalogs
{
    static Vector<DetalleCache> rows = new Vector<DetalleCache>();

    /** Reads every cached row from the server. */
    public Catalogs() throws Exception
    {
        CosasNuevasCache c = AppContext.DataAccess.getCosasNuevasCache(AppContext.Session, 0, 0L);
        rows = c.detalles;
    }

    /** Number of cached rows of the table with the given id (reutil.Cacheado.getIdTabla). */
    public static int count(int idTabla)
    {
        int n = 0;
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).idTabla == idTabla)
                n++;
        return n;
    }

    /**
     * Adds a row for each branch of the company that the table lacks: the branch name, an empty
     * second column and the branch id in the extra column idSucursal.
     */
    public static void completeTable(reutil.Usuario usuario, Informe table)
    {
        if (AppContext.Company == null || AppContext.Company.sucursales == null)
            return;
        for (Sucursal s : AppContext.Company.sucursales) {
            boolean found = false;
            for (int i = 0; i < table.size() && !found; i++)
                found = Integer.valueOf(s.id).equals(table.getExtraInt(i, "idSucursal"));
            if (!found) {
                table.agregarComoFila(s.nombre, null);
                table.setExtra(table.size() - 1, "idSucursal", s.id);
            }
        }
    }
}
