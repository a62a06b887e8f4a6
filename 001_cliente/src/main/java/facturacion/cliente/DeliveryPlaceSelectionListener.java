/*
 * Forwards settled row-selection changes in the delivery-place table to updateAcceptButton,
 * ignoring events while the selection is still adjusting, so Aceptar follows the final selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DeliveryPlaceSelectionListener implements ListSelectionListener {

    final SelectDeliveryPlaceDialog dialog;

    DeliveryPlaceSelectionListener(SelectDeliveryPlaceDialog dialog) {
        this.dialog=dialog;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;

        // Ajusta permiso de accept button
        dialog.updateAcceptButton();
    }

}
