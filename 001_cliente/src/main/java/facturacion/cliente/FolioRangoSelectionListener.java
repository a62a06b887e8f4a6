/*
 * Calls updateButtons on its FolioRangoDialog each time the range table's selection settles,
 * skipping adjusting events so the check runs once per final selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FolioRangoSelectionListener implements ListSelectionListener {
    @Override
    public void valueChanged(ListSelectionEvent event) {
        if(event.getValueIsAdjusting())
            return;
        owner.updateButtons();
    }

    FolioRangoSelectionListener(FolioRangoDialog folioRangoDialog) {
        owner = folioRangoDialog;
    }

    final FolioRangoDialog owner;
}
