package facturacion.cliente;

import java.io.File;
import java.util.Vector;

/**
 * Tarea que genera un respaldo de los datos de la empresa y lo va descargando y copiando
 * a un archivo, una parte a la vez.
 */
class BackupWriteTask extends reutil.ProgresoAccesible
{
    Vector selection;
    boolean withDetails;
    reutil.BackupWriter output;
    File file;
    char[] password;
    final Programa owner;

    /**
     * Construye la tarea para respaldar los objetos seleccionados en el archivo dado.
     */
    public BackupWriteTask( Programa owner, Vector selection, boolean withDetails,
                            File file, char[] password )
    {
        super( "Respaldo de datos empresa", false );

        this.owner = owner;
        this.selection = selection;
        this.withDetails = withDetails;
        this.file = file;
        this.password = password;
        output = new reutil.BackupWriter( file );
    }

    /**
     * Descarga la información correspondiente al respaldo.
     */
    public void run()
    {
        reutil.Archivo backup;

        try {
            backup = facturacion.app.AppContext.AuthService.getRespaldoDatos(facturacion.app.AppContext.Session, selection, -1,
                    password, withDetails);
        } catch( Exception e ) {
            error = e;
            output.discard();
            return;
        }
        // Cancelling at any check discards the partial output and leaves finished false.
        if( cancelar )
        {
            output.discard();
            return;
        }
        // The first part comes with the backup creation. Parts 1 to partCount - 1 are then fetched
        // one at a time, with output.pause(30) after each write.
        output.write( backup.datos );
        byte[] dp;
        for( int i = 1; i < backup.nPartesArchivoGrande && ! output.isStopped(); i++ ) {
            try {
                dp = facturacion.app.AppContext.DataAccess.getBackupPart(facturacion.app.AppContext.Session, backup.idArchivoGrande, i);
            } catch( Exception e ) {
                error = e;
                output.discard();
                return;
            }
            System.out.println( "datosParte pesa " + dp.length + " bytes." );
            if( cancelar )
            {
                output.discard();
                return;
            }
            // A stopped writer ends the loop without discarding; the parts written so far are
            // flushed and closed, and the task is still marked finished.
            if( output.isStopped() )
                break;
            output.write( dp );
            output.pause( 30 );
        }
        output.flush();
        output.close();
        termino = true;
    }

    /**
     * Devuelve el mensaje de estado actual de la tarea.
     */
    public String getTextoProgreso()
    {
        // Size 0 means the backup is still being generated. After that the size shows in whole kB,
        // so 2047 bytes show as 1 kB.
        if( output.size() == 0 )
            return "Generando respaldo...";
        return "Copiando respaldo... (" +
            (output.size() / 1024) + " kB)";
    }
}
