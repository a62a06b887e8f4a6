/*
 * On each settled selection change in a ReceiptDialog table, shows the chosen row's detail and
 * then refreshes the controls.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CalcesSelectionListener implements ListSelectionListener {
    CalcesSelectionListener(ReceiptDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if(event.getValueIsAdjusting()) {
            return;
        } else {
            // The detail is shown first, so refreshControls sees the newly selected row's data.
            this.owner.showSelectedDetail();
            this.owner.refreshControls();
            return;
        }
    }

    final ReceiptDialog owner;
}
