package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//carga la entrega seleccionada y actualiza los botones al cambiar la selección de la tabla
class DeliverySelectionListener implements ListSelectionListener {

    final ScheduledDeliveriesDialog dialog;

    DeliverySelectionListener(ScheduledDeliveriesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        //si la selección aún se está ajustando...
        if (evt.getValueIsAdjusting()) {
            return;
        }

        dialog.loadSelectedDelivery();
        dialog.updateButtonStates();
    }
}
