/*
 * Forwards each finished selection change from a list selection model to the owner dialog's
 * updateButtons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refreshes the receiving guide's buttons when the detail selection settles.
 */
class TertiarySelectionListener implements ListSelectionListener {
    final ReceivingGuideDialog owner;

    TertiarySelectionListener(final ReceivingGuideDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Events fired mid-gesture are skipped, so the refresh runs once per change.
        if (e.getValueIsAdjusting())
            return;
        owner.updateButtons();
    }
}
