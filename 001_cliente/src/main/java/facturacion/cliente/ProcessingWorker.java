/*
 * Runs a price authorization step in the background for a receipt dialog. It creates a non-modal
 * PriceAuthDialog for the receipt and registers it as the panel's callback, then waits for that
 * dialog to be hidden. It then hides the dialog's overlay and clears the callback. Only when the
 * authorization was granted does it continue with panel.processStep(true, refresh). It always
 * returns null.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Cobranza;
import reutil.Util;

class ProcessingWorker extends SwingWorker {
    ReceiptDialog panel;
    Cobranza receipt;
    PriceAuthDialog waitDialog;
    boolean refresh;
    
    final ReceiptDialog dialog;
    
    ProcessingWorker(ReceiptDialog dialog, ReceiptDialog panel, Cobranza receipt, boolean refresh) {
        super();
        this.dialog = dialog;
        
        this.panel = panel;
        this.receipt = receipt;
        this.refresh = refresh;
    }
    
    public Object doInBackground() {
        waitDialog = new PriceAuthDialog(panel, false, dialog.document, receipt);
        panel.callback = waitDialog;
        
        Util.pausa(300);
        
        // Espera hasta que se cierre el diálogo
        while (true) {
            Util.pausa(200);
            if (! waitDialog.isVisible()) {
                break;
            }
        }
        dialog.ocultarOverlay();
        
        // The callback is cleared on both branches, and before processStep on the authorized one,
        // so the panel never keeps pointing at the closed dialog.
        if (waitDialog.isAuthorized()) {
            panel.callback = null;
            panel.processStep(true, refresh);
        } else {
            panel.callback = null;
        }
        
        return null;
    }
    
}
