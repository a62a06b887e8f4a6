/*
 * Forwards settled selection changes of the surcharge table to SurchargeDialog.updateButtonStates,
 * skipping events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SurchargeSelectionListener implements ListSelectionListener {
    final SurchargeDialog owner;

    SurchargeSelectionListener(final SurchargeDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        owner.updateButtonStates();
    }
}
