package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps the dialog's row-action buttons in step with the detail table selection.
 */
class SelectionRefresher implements ListSelectionListener {

    final SellerCommissionDialog dialogo;

    SelectionRefresher(final SellerCommissionDialog dialogo) {
        this.dialogo = dialogo;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Intermediate drag events are skipped and buttons update once the selection settles.
        if (e.getValueIsAdjusting())
            return;
        dialogo.actualizarBotones();
    }
}
