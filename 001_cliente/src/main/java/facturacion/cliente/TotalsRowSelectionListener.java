package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TotalsRowSelectionListener implements ListSelectionListener {
    final ReceiptDialog dialog;
    
    TotalsRowSelectionListener(ReceiptDialog dialog) {
        this.dialog = dialog;
    }
    
    /**
     * Ignores intermediate selection events. The detail table is refreshed before the controls,
     * once per settled selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        
        dialog.refreshDetailTable();
        dialog.refreshControls();
    }
    
}
