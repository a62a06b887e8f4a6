package facturacion.cliente;

import java.util.Vector;

import facturacion.app.AppContext;
import reutil.ProgresoAccesible;
import reutil.Usuario;
import reutil.Util;
import reutil.VerificationProgress;

/**
 * Starts a DTE verification on the server and polls its progress every 4 seconds until it
 * completes or a cancel succeeds.
 */
class DteVerificationTask extends ProgresoAccesible {

    Usuario sesion;
    long idVerificacion;
    Vector documentos;
    int verificados = 0;
    final ReceivedDocsDialog dialog;

    public DteVerificationTask(ReceivedDocsDialog dialog,
                               Usuario sesion, Vector documentos) {
        super("(re)verificaci\u00f3n de DTEs en SII", true);
        this.dialog = dialog;
        this.sesion = sesion;
        this.documentos = documentos;
    }


    public void run() {
        try {
            idVerificacion = AppContext.DataAccess.startVerification(
                    sesion, documentos);
        } catch (Exception ex) {
            // If the verification cannot start, the error is kept and the task ends without
            // polling.
            error = ex;
            return;
        }
        while (true) {
            Util.sleep(4000);
            if (cancelar) {
                // A failed cancel is retried on the next pass; progress is still polled meanwhile.
                try {
                    AppContext.DataAccess.cancelVerification(sesion, idVerificacion);
                    termino = true;
                    return;
                } catch (Exception ex) {
                    // se reintenta en la siguiente vuelta
                }
            }
            
            // Polling errors are ignored, so the loop ends only on completion or a successful
            // cancel.
            try {
                VerificationProgress progreso = AppContext.DataAccess.getVerificationProgress(
                        sesion, idVerificacion);
                verificados = progreso.processed;
                if (!progreso.complete) continue;
                termino = true;
                return;
            } catch (Exception ex) {
                // se reintenta en la siguiente vuelta
            }
        }
    }


    /**
     * Example: "12 de 40" means 12 processed of the 40 documents sent.
     */
    public String getTextoProgreso() {
        return verificados + " de " + documentos.size();
    }

}
