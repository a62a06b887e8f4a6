/*
 * Listens for list-selection changes and, once a selection settles, calls updateButtonStates on
 * the CompanyDataDialog it was built with.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemSelectionRelay implements ListSelectionListener {
    final CompanyDataDialog owner;

    ItemSelectionRelay(CompanyDataDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // While the selection is still adjusting, nothing is forwarded, so button state follows
        // only the final selection.
        if (event.getValueIsAdjusting()) {
            return;
        }
        owner.updateButtonStates();
    }
}
