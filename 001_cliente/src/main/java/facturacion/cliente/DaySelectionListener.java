/*
 * Keeps the closing dialog's button states current: each days-table selection change, once it
 * stops adjusting, makes the dialog re-evaluate which buttons are enabled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DaySelectionListener implements ListSelectionListener {

    final PeriodClosingDialog owner;

    DaySelectionListener(PeriodClosingDialog dailySalesControl) {
        this.owner = dailySalesControl;
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        if (lse.getValueIsAdjusting()) {
            return;
        }
        owner.updateButtonStates();
    }
}
