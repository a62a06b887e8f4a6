/*
 * Recomputes SalesGoalsDialog's button states once each goals-table selection change settles,
 * skipping intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener implements ListSelectionListener {
    final SalesGoalsDialog cp;

    SelectionRefreshListener(SalesGoalsDialog d) {
        cp = d;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) return;
        cp.updateButtonStates();
    }

}
