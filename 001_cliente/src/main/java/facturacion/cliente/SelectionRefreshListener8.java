/*
 * Refreshes the dialog once the notes table selection settles. It ignores adjusting events, then
 * loads the selected note's details and updates the export and e-mail buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener8 implements ListSelectionListener {

    final ListadoNotasDespachosDialog dialog;

    SelectionRefreshListener8(ListadoNotasDespachosDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;

        dialog.cargarNotaSeleccionada();
        dialog.actualizarBotones();
    }
}
