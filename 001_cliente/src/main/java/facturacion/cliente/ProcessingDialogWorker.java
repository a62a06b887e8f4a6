/*
 * Opens a price authorization dialog for the sales note and a Cobranza document from a background
 * worker. It checks every 200 ms until the dialog closes, then advances the owner's flow only if
 * authorization was granted.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Cobranza;
import reutil.Util;

class ProcessingDialogWorker extends SwingWorker {
    SalesNoteDialog owner;
    Cobranza document;
    PriceAuthDialog dialog;
    boolean reload = false;
    final SalesNoteDialog panel;

    ProcessingDialogWorker(SalesNoteDialog panel, SalesNoteDialog owner, Cobranza document, boolean reload) {
        super();
        this.panel = panel;
        this.owner = owner;
        this.document = document;
        this.reload = reload;
    }


    @Override
    public Object doInBackground() {
        dialog = new PriceAuthDialog(owner, false, panel.salesNote, document);
        owner.priceAuthDialog = dialog;
        // Without this pause the loop could find the dialog not yet visible and stop at once.
        Util.pausa(300);
        // Wait until the user closes the dialog
        do {
            Util.pausa(200);
        } while (dialog.isVisible());
        panel.hideOverlay();
        if (dialog.isAuthorized()) {

            owner.priceAuthDialog = null;
            owner.nextStep(true, reload);
        } else {
            // The reference is cleared on both branches, so the owner never keeps a closed dialog.
            owner.priceAuthDialog = null;
        }
        return null;

    }
}
