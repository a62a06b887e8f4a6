/*
 * Selection listener that calls DetailReportDialog.updateButtons after each completed selection
 * change. It returns early on events where the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SellerSelectionRefresher implements ListSelectionListener {
    final DetailReportDialog panel;

    SellerSelectionRefresher(final DetailReportDialog ppal) {
        panel = ppal;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;
        panel.updateButtons();
    }
}
