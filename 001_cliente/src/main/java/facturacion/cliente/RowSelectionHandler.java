package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Carga el detalle del documento seleccionado en la tabla de facturas y
 * actualiza el botón de exportación.
 */
class RowSelectionHandler implements ListSelectionListener {

    final LowPriceReportDialog owner;

    RowSelectionHandler(LowPriceReportDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        // Skips intermediate events while a selection is still moving, so each settled selection
        // loads the document once.
        if (lse.getValueIsAdjusting()) {
            return;
        }
        owner.loadSelectedInvoice();
        owner.updateExportButton();
    }
}
