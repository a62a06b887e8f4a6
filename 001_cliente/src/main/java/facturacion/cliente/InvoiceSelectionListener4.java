package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Para el pintado de la tabla de detalles
 */
class InvoiceSelectionListener4 implements ListSelectionListener {

    final InvoiceCostListDialog owner;

    /**
     * Keeps the dialog so that selection changes in the report table can drive its detail view.
     */
    InvoiceSelectionListener4(InvoiceCostListDialog aowner) { owner = aowner; }

    @Override
    public void valueChanged( ListSelectionEvent e ) {

        // Consideramos solamente el final de la seleccion
        if( e.getValueIsAdjusting() )
            return;

        // Recuperamos y presentamos el detalle del documento seleccionado
        owner.loadSelectedDocument();

        // Runs after the detail table is rebuilt, so the manual cost buttons reflect its new
        // selection.
        owner.updateButtonState();

    }

}
