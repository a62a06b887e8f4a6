/*
 * Opens a credit shortage dialog from a background worker and waits for the user to close it. It
 * then continues the owner's sales flow only if the authorized amount covers the note's total.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.NotaVenta;
import reutil.Util;

class PaymentDialogWorker extends SwingWorker {
    SalesNoteDialog owner;
    NotaVenta order;
    CreditShortageDialog dialog;
    boolean reload = false;
    final SalesNoteDialog panel;


    PaymentDialogWorker(SalesNoteDialog panel, SalesNoteDialog owner, NotaVenta order, boolean reload) {
        super();
        this.panel = panel;
        this.owner = owner;
        this.order = order;
        this.reload = reload;
    }


    @Override
    public Object doInBackground() {
        dialog = new CreditShortageDialog(owner, false, order);
        owner.creditShortageDialog = dialog;
        // The short pause gives the dialog time to become visible before the wait loop first
        // checks isVisible.
        Util.pausa(300);
        // Wait until the user closes the dialog
        do {
            Util.pausa(200);
        } while (dialog.isVisible());
        panel.hideOverlay();
        if (dialog.isAuthorized()) {
            owner.creditShortageDialog = null;
            panel.authorizedAmount = dialog.getAuthorizedAmount();
            // For example, an authorized amount of 800 against a total of 1000 returns here
            // without advancing.
            if (panel.authorizedAmount < order.totals.total.longValue()) return null;
            owner.nextStep(reload, true);
        }
        owner.creditShortageDialog = null;
        return null;
    }
}
