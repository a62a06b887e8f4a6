/*
 * Fetches the backup of the given Libro by its id through fetchEntityBackup, the same call
 * FetchEntityBackupTask makes, and keeps the file for getResult.
 */
package facturacion.cliente;

class FetchEntityRemoteBackupTask extends reutil.ProgresoAccesible
{
    reutil.Archivo result;
    facturacion.ent.Libro entity;
    final Programa owner;

    public FetchEntityRemoteBackupTask( Programa owner, facturacion.ent.Libro entity )
    {
        super( "Respaldo de datos", false );
        this.owner = owner;
        this.entity = entity;
    }

    public void run()
    {
        try
        {
            result = facturacion.app.AppContext.DataAccess.fetchEntityBackup( facturacion.app.AppContext.Session, entity.id );
        }
        catch( Exception e )
        {
            error = e;
            return;
        }
        // termino becomes true only when the call returned without throwing; otherwise error holds
        // the exception.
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
