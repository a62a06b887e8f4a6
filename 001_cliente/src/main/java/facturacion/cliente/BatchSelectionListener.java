/*
 * Passes each finished selection change in the lot table to BatchExpiryDialog.updateAcceptState.
 * Events that arrive while the selection is still adjusting are ignored, so the accept button is
 * updated once per change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class BatchSelectionListener implements ListSelectionListener {
    
    final BatchExpiryDialog dialog;
    
    BatchSelectionListener(BatchExpiryDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        dialog.updateAcceptState();
    }
}
