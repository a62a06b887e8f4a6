/*
 * Makes a single fetchBackupAlt call for the stored period with the shared session and keeps the
 * returned file for getResult; a failure is stored in error instead.
 */
package facturacion.cliente;

class FetchBackupAltTask extends reutil.ProgresoAccesible
{
    reutil.Archivo result;
    reutil.Periodo request;
    final Programa owner;

    public FetchBackupAltTask( Programa owner, reutil.Periodo request )
    {
        super( "Respaldo de datos", false );
        this.owner = owner;
        this.request = request;
    }

    public void run()
    {
        try
        {
            result = facturacion.app.AppContext.DataAccess.fetchBackupAlt( facturacion.app.AppContext.Session, request );
        }
        catch( Exception e )
        {
            // A failed call leaves result unassigned and termino false, so the exception in error
            // is the only outcome of the run.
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
