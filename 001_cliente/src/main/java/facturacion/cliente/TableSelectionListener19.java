/*
 * Forwards completed selection changes on the invoice table to the dialog, which loads the
 * selected invoice and updates export; adjusting events are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener19 implements ListSelectionListener
{
    TableSelectionListener19(InvoiceListDialog3 dlg)
    {
        this.dlg = dlg;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
            return;
        dlg.loadSelectedInvoice();
        dlg.updateExportButton();
    }

    final InvoiceListDialog3 dlg;
}
