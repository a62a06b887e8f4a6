package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards selection changes of the invoice table to its dialog.
 */
class InvoiceSelectionListener3 implements ListSelectionListener {
    final InvoiceListDialog4 owner;


    InvoiceSelectionListener3(
            InvoiceListDialog4 owner )
    {
        this.owner=owner;
    }

    /**
     * Sole method of the implemented interface
     */
    @Override
    public void valueChanged( ListSelectionEvent evt )
    {
        // Skips intermediate events while the selection is still changing, so the invoice is
        // fetched once per finished selection.
        if( evt.getValueIsAdjusting()==true )
        {
            return;
        }

        //Realizo la acción del cambio de selección
        owner.loadSelectedInvoice();

        //Actualizo los botones
        owner.updateButtonStates();
    }
}
// vim:sw=4:ai
