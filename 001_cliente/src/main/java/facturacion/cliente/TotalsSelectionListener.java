/*
 * Listens to a table's selection model and, once a change stops adjusting, asks
 * UnreconciledTotalsDialog to refresh its export button.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TotalsSelectionListener implements ListSelectionListener 
{        
    final UnreconciledTotalsDialog dialog;

    TotalsSelectionListener(UnreconciledTotalsDialog dialog)
    {
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent event)
    {
        if (event.getValueIsAdjusting())
            return;
        
        dialog.updateExportButton();
    }
}
