/*
 * Waits on a background thread for a non-modal PriceAuthDialog over the parent's document and a
 * Cobranza. The dialog is held in panel.printService and polled every 200 ms, after a 300 ms
 * pause, until hidden; then the preview is hidden and printService cleared.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Cobranza;
import reutil.Util;

class ProcessWaitWorker extends SwingWorker {

    /**
     * Creates a new instance of ProcessWaitWorker
     */
    ProcessWaitWorker(DocumentDialog parent, DocumentDialog panel, Cobranza cobranza,
            boolean avance) {
        this.parent = parent;
        this.panel = panel;
        this.cobranza = cobranza;
        this.reload = avance;
    }

    public Object doInBackground() {
        dialog = new PriceAuthDialog(panel, false, parent.document, cobranza);
        panel.printService = dialog;

        Util.pausa(300);

        do {
            Util.pausa(200);
        } while (dialog.isVisible());

        parent.hidePreview();
        if (dialog.isAuthorized()) {
            panel.printService = null;

            // Advances only when authorized, passing (true, reload), the reverse of
            // LoadWaitWorker's (reload, true).
            panel.avanzarPaso(true, reload);
        } else {
            panel.printService = null;
        }
        return null;
    }

    final DocumentDialog parent;

    DocumentDialog panel;

    Cobranza cobranza;

    PriceAuthDialog dialog;

    boolean reload;

}
