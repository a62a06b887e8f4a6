package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Responde a la selección de facturas en la tabla del listado de facturas
 * (loadSelectedInvoice y updateExportButton del diálogo)
 */
class InvoiceSelectionListener5 implements ListSelectionListener {
    // - referencias
    final InvoiceListDialog8 dialog;
    // -- constructor

    InvoiceSelectionListener5(InvoiceListDialog8 dlg) {

        this.dialog = dlg;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Skips intermediate events while the selection is being dragged, so the invoice is
        // fetched once.
        if (evt.getValueIsAdjusting()) {
            return;
        }
        // Loads the invoice first, then updates the export button.
        dialog.loadSelectedInvoice();
        dialog.updateExportButton();
    }
}
