/*
 * On each settled selection change, recalculates a BoletaDialog2's line totals and then refreshes
 * its buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DeudaSelectionListener implements ListSelectionListener {
    DeudaSelectionListener(BoletaDialog2 dialog) {
        owner = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if(event.getValueIsAdjusting())
            return;
        // Totals come first so the button state reflects the updated figures.
        owner.refreshLineTotals();
        owner.refreshButtons();
    }

    final BoletaDialog2 owner;
}
