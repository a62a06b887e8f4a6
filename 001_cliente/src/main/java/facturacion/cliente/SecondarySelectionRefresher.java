/*
 * Selection listener that makes a DetailReportDialog update its buttons after each finished
 * selection change. It skips events fired while the selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SecondarySelectionRefresher implements ListSelectionListener {
    final DetailReportDialog panel;

    SecondarySelectionRefresher(final DetailReportDialog ppal) {
        panel = ppal;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;
        panel.updateButtons();
    }
}
