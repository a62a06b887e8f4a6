package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refreshes the guide window's controls once per settled change of the invoice selection, so the
 * remove button follows the selected row.
 */
class SecondarySelectionListener implements ListSelectionListener {
    final ConsultaGuiaDespacho owner;

    SecondarySelectionListener(ConsultaGuiaDespacho owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        owner.actualizarEstado();
    }
}
