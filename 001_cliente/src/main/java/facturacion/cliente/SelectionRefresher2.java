package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps the owner's Accept button in step with the table selection.
 */
class SelectionRefresher2
implements ListSelectionListener {

    SelectionRefresher2(ClienteSelectorDialog smd) {
        owner = smd;
    }

    public void valueChanged(ListSelectionEvent ev) {
        // No hay que hacer la accion si la seleccion esta en medio de un cambio.
        if (ev.getValueIsAdjusting()) {
            return;
        }
        owner.updateAcceptButton();
    }

    final ClienteSelectorDialog owner;
}
