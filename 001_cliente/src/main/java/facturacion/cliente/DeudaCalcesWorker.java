/*
 * Shows a CreditShortageDialog for an Invoice from a background thread, blocks until it is hidden,
 * then removes the capture overlay. If the authorized amount reaches the invoice total, the worker
 * resumes the owning BoletaDialog2's processing step.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Invoice;
import reutil.Util;

class DeudaCalcesWorker extends SwingWorker {
    @Override
    public Object doInBackground() {
        dialog = new CreditShortageDialog(owner, false, document);
        // owner.controller refers to the dialog only while it is open and is cleared on every exit
        // path.
        owner.controller = dialog;
        Util.pausa(300);
        // The worker polls visibility in steps of Util.pausa(200), so the result is read only
        // after the user closes the dialog.
        do
            Util.pausa(200);
        while(dialog.isVisible());
        outer.hideCaptureOverlay();
        if(dialog.isAuthorized()) {
            owner.controller = null;
            outer.compOvers = dialog.getAuthorizedAmount();
            // Example: if compOvers is 50000 and the total is 60000, the worker returns without
            // calling processStep.
            if(outer.compOvers < document.totals.total.longValue())
                return null;
            owner.processStep(reload, true);
        }
        owner.controller = null;
        return null;
    }

    DeudaCalcesWorker(BoletaDialog2 outerDialog, BoletaDialog2 ownerDialog, Invoice doc, boolean reload) {
        super();
        outer = outerDialog;
        owner = ownerDialog;
        document = doc;
        this.reload = reload;
    }

    BoletaDialog2 owner;
    Invoice document;
    CreditShortageDialog dialog;
    boolean reload;
    final BoletaDialog2 outer;
}
