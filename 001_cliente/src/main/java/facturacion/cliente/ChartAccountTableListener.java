/*
 * Forwards each settled selection change in the ChartAccountDialog table to updateButtons,
 * skipping the events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener for table actions
 */
class ChartAccountTableListener implements ListSelectionListener {

    final ChartAccountDialog owner;

    ChartAccountTableListener(ChartAccountDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }

        owner.updateButtons();
    }
}
