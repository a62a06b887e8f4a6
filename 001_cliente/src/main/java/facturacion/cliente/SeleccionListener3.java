/*
 * Forwards row selection changes in the documents table to the dialog's actualizarBotones,
 * skipping events while the selection is still adjusting, so the buttons update once per change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionListener3 implements ListSelectionListener {

    final EnviosOtrosContribuyentesDialog dialogo;

    SeleccionListener3(EnviosOtrosContribuyentesDialog dialogo0) {
        dialogo = dialogo0;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;
        dialogo.actualizarBotones();
    }
}
