/*
 * Connects row selection in the corrections list to the dialog, reloading the selected
 * correction's details and the export button once each selection change settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Recarga los detalles cada vez que cambia la fila seleccionada.
 */
class TableSelectionHandler4 implements ListSelectionListener {

    final CostChangesReportDialog owner;
        
    TableSelectionHandler4(CostChangesReportDialog owner) {
        this.owner = owner;
    }
    
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Skips the intermediate events fired while a selection is still being adjusted.
        if (listSelectionEvent.getValueIsAdjusting()) {
            return;
        }
        owner.loadSelectedCorrection();
        owner.updateExportButton();
    }
}
