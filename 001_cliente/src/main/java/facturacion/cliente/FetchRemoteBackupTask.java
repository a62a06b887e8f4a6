/*
 * Fetches a period's backup file through fetchBackup, the same call FetchBackupTask makes, and
 * keeps it for getResult; any failure is stored in error.
 */
package facturacion.cliente;

class FetchRemoteBackupTask extends reutil.ProgresoAccesible
{
    reutil.Archivo result;
    reutil.Periodo request;
    final Programa owner;

    public FetchRemoteBackupTask( Programa owner, reutil.Periodo request )
    {
        super( "Respaldo de datos", false );
        this.owner = owner;
        this.request = request;
    }

    public void run()
    {
        try
        {
            // result is assigned before termino is set, so once termino is true in this thread,
            // getResult returns the fetched file.
            result = facturacion.app.AppContext.DataAccess.fetchBackup( facturacion.app.AppContext.Session, request );
        }
        catch( Exception e )
        {
            error = e;
            return;
        }
        termino = true;
    }

    /**
     * Devuelve el resultado obtenido por la tarea.
     */
    public reutil.Archivo getResult()
    {
        return result;
    }
}
