/*
 * Passes each finished selection change in the report dialog's main table on to its refreshState,
 * skipping events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SalesDetailSelectionRefreshListener implements ListSelectionListener {

    final SalesDetailReportDialog dialog;

    SalesDetailSelectionRefreshListener(SalesDetailReportDialog parentDialog) {
        dialog = parentDialog; 
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        dialog.refreshState();
    }
    
}
