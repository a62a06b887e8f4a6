/*
 * Keeps the Accept button of BalanceCorrectionSelectDialog in step with its table, calling
 * updateButtons once each selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener for table actions
 */
class CorrectionTableListener implements ListSelectionListener {

    final BalanceCorrectionSelectDialog owner;

    CorrectionTableListener(BalanceCorrectionSelectDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }

        owner.updateButtons();
    }
}
