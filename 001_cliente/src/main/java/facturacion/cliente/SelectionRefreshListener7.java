/*
 * Refreshes the dialog's button state whenever the document table's selection settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener7 implements ListSelectionListener {
    final ListadoDocumentosVendedorDialog dialogo;

    SelectionRefreshListener7(ListadoDocumentosVendedorDialog dialog) {
        dialogo = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Intermediate events are skipped so actualizarEstado runs once per finished change.
        if (event.getValueIsAdjusting()) {
            return;
        }
        dialogo.actualizarEstado();
    }
}
