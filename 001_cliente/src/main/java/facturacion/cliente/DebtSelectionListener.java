package facturacion.cliente;

/**
 * Recalculates the assigned amounts, the selected total and the buttons
 * when the debt selection changes.
 */
class DebtSelectionListener implements javax.swing.event.ListSelectionListener {

    final PaymentReassignDialog owner;

    DebtSelectionListener(PaymentReassignDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(javax.swing.event.ListSelectionEvent e) {

        // Only the final event of a drag or shift-selection triggers recalculation.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Skips events raised while updateAssignments is refreshing the table.
        if (owner.updating) {
            return;
        }

        owner.updateAssignments();
        owner.updateSelectedTotal();
        owner.refreshButtons();

    }
}
