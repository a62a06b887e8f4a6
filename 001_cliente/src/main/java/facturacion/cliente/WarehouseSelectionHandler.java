/*
 * Passes each completed selection change on the dialog's warehouse-group table to updateButtons,
 * skipping the in-between events of a selection still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class WarehouseSelectionHandler implements ListSelectionListener {

    final PriceExportDialog owner;

    WarehouseSelectionHandler(PriceExportDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // ignorar evento al estar moviendo la selección
        if (e.getValueIsAdjusting()) {
            return;
        }
        owner.updateButtons();
    }
}
