/*
 * Shows a PriceAuthDialog for a Cobranza on a background thread and waits until it is hidden. If
 * authorized, it resumes the owner's processing step. owner.priceAuthController refers to the
 * dialog only while it is open.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Cobranza;
import reutil.Util;

class DeudaLoadWorker extends SwingWorker {
    @Override
    public Object doInBackground() {
        dialog = new PriceAuthDialog(owner, false, outer.doc, document);
        owner.priceAuthController = dialog;
        // Polling in steps of Util.pausa(200) holds the worker until the user closes the dialog.
        Util.pausa(300);
        do
            Util.pausa(200);
        while(dialog.isVisible());
        // The overlay is removed whether or not authorization was given.
        outer.hideCaptureOverlay();
        if(dialog.isAuthorized()) {
            owner.priceAuthController = null;
            // The controller is cleared before processStep runs, so that step sees no open
            // authorization dialog.
            owner.processStep(true, reload);
        } else {
            owner.priceAuthController = null;
        }
        return null;
    }

    DeudaLoadWorker(BoletaDialog2 outerDialog, BoletaDialog2 ownerDialog, Cobranza document, boolean reload) {
        super();
        outer = outerDialog;
        owner = ownerDialog;
        this.document = document;
        this.reload = reload;
    }

    BoletaDialog2 owner;
    Cobranza document;
    PriceAuthDialog dialog;
    boolean reload;
    final BoletaDialog2 outer;
}
