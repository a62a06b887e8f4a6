/*
 * Runs a CreditShortageDialog for an Invoice on a background thread and waits for it to close. If
 * it authorizes an amount that covers the invoice total, the worker resumes the owning
 * ReceiptDialog's processing step.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Invoice;
import reutil.Util;

class CalcesLoadWorker extends SwingWorker {
    @Override
    public Object doInBackground() {
        // owner.controller points at the open dialog while it is shown and is reset to null on
        // every path out.
        dialog = new CreditShortageDialog(owner, false, document);
        owner.controller = dialog;
        Util.pausa(300);
        // Polls every Util.pausa(200) until the dialog is hidden, so nothing below runs before the
        // user has answered.
        do {
            Util.pausa(200);
        } while(dialog.isVisible());
        outer.ocultarOverlay();
        if(dialog.isAuthorized()) {
            owner.controller = null;
            outer.contador = dialog.getAuthorizedAmount();
            // Example: an authorized amount of 80000 against a total of 100000 returns here
            // without resuming processing.
            if(outer.contador < document.totals.total.longValue())
                return null;
            owner.processStep(reload, true);
        }
        owner.controller = null;
        return null;
    }

    CalcesLoadWorker(ReceiptDialog outerDialog, ReceiptDialog ownerDialog, Invoice doc, boolean reload) {
        super();
        outer = outerDialog;
        owner = ownerDialog;
        document = doc;
        this.reload = reload;
    }

    ReceiptDialog owner;
    Invoice document;
    CreditShortageDialog dialog;
    boolean reload;
    final ReceiptDialog outer;
}
