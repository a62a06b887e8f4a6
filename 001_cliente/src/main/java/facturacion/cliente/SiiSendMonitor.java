/*
 * Polls the server for a send's state on its own thread and shows each state as text on an
 * optional progress bar, until a final state is reached or cancel() is called. The pause between
 * polls grows with elapsed time, from 2 s to 15 s. Acceptance fills the bar, while rejections
 * empty it and stop. Other known states only update the text, and the last state handled can be
 * read through getEstado(). Failed queries are printed and retried.
 */
package facturacion.cliente;

import javax.swing.JProgressBar;

import facturacion.app.AppContext;
import reutil.Util;

public class SiiSendMonitor implements Runnable {

    private int                                     envioId;
    private facturacion.ent.CreditNote              envio;
    private JProgressBar                            progressBar;
    private long                                    startTime = 0;
    /**
     * Volatile so that a cancel() from another thread is seen by the loop; it is checked only
     * after each pause, so stopping can take up to 15 s.
     */
    private volatile boolean                        cancelled = false;
    /**
     * Last state handled by run(); failed queries and unrecognised states leave it unchanged.
     */
    private int                                     estado = facturacion.ent.EstadoEnvio.AUTENTICANDO;

    public void cancel() {
        cancelled = true;
    }


    public SiiSendMonitor(int envioId, facturacion.ent.CreditNote envio, JProgressBar progressBar) {
        
        this.envioId = envioId;
        this.envio = envio;
        this.progressBar = progressBar;
    }


    /**
     * Signals success: value 1 of maximum 1 shows a full, determinate bar. Exceptions from the bar
     * are ignored so that display problems never end the polling.
     */
    private void showFinished(String text) {
        if (progressBar != null) {
            try {
                progressBar.setString(text);
                progressBar.setIndeterminate(false);
                progressBar.setMaximum(1);
                progressBar.setValue(1);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Like showFinished, but value 0 leaves the bar empty to signal failure.
     */
    private void showError(String text) {
        if (progressBar != null) {
            try {
                progressBar.setString(text);                       
                progressBar.setIndeterminate(false);
                progressBar.setMaximum(1);
                progressBar.setValue(0);
            } catch (Exception ex) {
            }
        }
    }


    private void setStatusText(String text) {
        if (progressBar != null) {
            try {
                progressBar.setString(text);
            } catch (Exception ex) {
            }
        }
    }


    @Override
    public void run() {

        startTime = System.currentTimeMillis();

        if (progressBar != null) {
            progressBar.setString("Enviando al SII...");
        }

        for (;;) {

            // Measured before the pause, so at 30 s elapsed the next pause is 4 s and the
            // following query runs at about 34 s.
            final long elapsed = System.currentTimeMillis() - startTime;

            // poll less often the longer the send takes
            
            if (elapsed < 20000) {
                Util.pausa(2000);
            } else if (elapsed < 60000) {
                Util.pausa(4000);
            } else if (elapsed < 120000) {
                Util.pausa(10000);
            } else {
                Util.pausa(15000);
            }

            if (cancelled) {
                return;
            }

            
            // get new state of the envio
            
            final int estado;                

            try {

                // This local estado shadows the field; the field is assigned only in the branches
                // below.
                estado = AppContext.DataAccess.getEstadoEnvio(AppContext.Session, envioId);

            } catch (Exception ex) {
                // A failed query adds 2 s to the next scheduled pause and leaves the shown state
                // unchanged.
                System.out.println(ex.getMessage());
                Util.pausa(2000);
                continue;
            }

            System.out.println("idEnvio=" + envioId + ", estado=" + estado);
            
            // act upon new state
            
            if (estado == facturacion.ent.EstadoEnvio.AUTENTICANDO) {

                setStatusText("Autenticando con SII...");
                this.estado = estado;

            } else if (estado == facturacion.ent.EstadoEnvio.ESPERANDO_DOC_REF) {

                setStatusText("Esperando aceptación de doc.ref...");
                this.estado = estado;

            } else if (estado == facturacion.ent.EstadoEnvio.DOC_REF_RECHAZADO) {

                showError("Envío cancelado (doc.ref.rechazado)");
                this.estado = estado;
                return;

            } else if (estado == facturacion.ent.EstadoEnvio.ENVIANDO) {

                setStatusText("Enviando al SII...");
                this.estado = estado;

            } else if (estado == facturacion.ent.EstadoEnvio.ENVIADO || estado == facturacion.ent.EstadoEnvio.ESPERANDO_ACEPTACION) {

                setStatusText("Enviado, esperando aceptación...");
                this.estado = estado;

            } else if (estado == facturacion.ent.EstadoEnvio.ACEPTADO) {

                showFinished("Listo. (docto aceptado por SII)");
                this.estado = estado;
                return;

            } else if (estado == facturacion.ent.EstadoEnvio.ENVIO_RECHAZADO) {

                showError("Error. (envío rechazado por SII)");
                this.estado = estado;
                return;

            } else if (estado == facturacion.ent.EstadoEnvio.DOCTO_RECHAZADO) {

                showError("Error. (docto rechazado por SII)");
                this.estado = estado;
                return;

            } else if (estado == facturacion.ent.EstadoEnvio.RECHAZADO) {

                showError("Error. (envío rechazado por SII)");
                this.estado = estado;
                return;

            } else if (estado == facturacion.ent.EstadoEnvio.ENVIANDO_AL_CLIENTE) {

                // Not final, so polling continues after this state.
                setStatusText("Listo. Enviando al Cliente...");
                this.estado = estado;
            }
        }
    }
    
    
    /**
     * Stays at the authenticating state until the first successful query is handled.
     */
    public int getEstado() {
        return estado;
    }
}
