/*
 * Forwards table selection changes to the customer group picker so its buttons follow the
 * selection, ignoring events fired while the selection is still adjusting.
 */
package facturacion.cliente;

/**
 * Listener para la seleccion de CustomerGroup
 */
class CustomerGroupSelectionListener implements javax.swing.event.ListSelectionListener {
    final CustomerGroupPickerDialog dialog;

    CustomerGroupSelectionListener(CustomerGroupPickerDialog form) {
        this.dialog = form;
    }

    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }
        this.dialog.updateButtonState();
    }
}
