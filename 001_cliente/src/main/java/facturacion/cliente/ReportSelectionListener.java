/*
 * Forwards settled selection changes to an EquipmentIntakeDialog, skipping events that are still
 * adjusting, so its buttons update.
 */
package facturacion.cliente;

class ReportSelectionListener implements javax.swing.event.ListSelectionListener {

    final EquipmentIntakeDialog el;

    ReportSelectionListener(EquipmentIntakeDialog el) {
        this.el = el;
    }

    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        el.updateButtonStates();
    }
}
