/*
 * Passes each settled list-selection change to the owning permissions dialog so it can refresh its
 * button states.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SummarySelectionListener2 implements ListSelectionListener {
    final UserPermissionsDialog2 owner;

    SummarySelectionListener2(final UserPermissionsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(final ListSelectionEvent event) {
        // Intermediate adjusting events are dropped, so there is one refresh per completed
        // selection.
        if (event.getValueIsAdjusting()) {
            return;
        }
        this.owner.updateButtonStates();
    }
}
