package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener that enables or disables dialog buttons.
 */
class ListSelectionRefresher implements ListSelectionListener {

    final ObservationTypeDialog2 owner;

    ListSelectionRefresher(ObservationTypeDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events are skipped, so updateButtons runs once, only when the selection
        // change has finished.
        if (e.getValueIsAdjusting()) {
            // operation not yet ended
            return;
        }

        owner.updateButtons();
    }
}
