/*
 * Keeps the dialog's buttons in step with the table selection by calling updateEnabled once each
 * change settles, skipping intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener9 implements ListSelectionListener {

    final BookListDialog dialog;

    SelectionRefreshListener9(BookListDialog dlg) {
        dialog = dlg;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialog.updateEnabled();
    }
}
