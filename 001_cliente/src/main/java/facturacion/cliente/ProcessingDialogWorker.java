package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Cobranza;
import reutil.Util;

/**
 * Shows a PriceAuthDialog as the left overlay and waits for it to close. If it was accepted, the
 * note advances.
 */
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
        owner.overlayLeft = dialog;
        // Gives the dialog time to become visible, so the loop does not treat it as already
        // closed.
        Util.pausa(300);
        // Wait until the user closes the dialog
        do {
            Util.pausa(200);
        } while (dialog.isVisible());
        panel.hideCaptureOverlay();
        if (dialog.wasAccepted()) {

            owner.overlayLeft = null;
            owner.tryAdvance(true, reload);
        } else {
            // The overlay is cleared on both paths.
            owner.overlayLeft = null;
        }
        return null;

    }
}
