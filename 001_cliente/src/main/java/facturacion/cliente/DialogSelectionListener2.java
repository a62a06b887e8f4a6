/*
 * Forwards settled row-selection changes from the listing table to the dialog, which refreshes its
 * selection and then its button state, ignoring intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DialogSelectionListener2 implements ListSelectionListener {

    final DinListingDialog dialog;


    DialogSelectionListener2(DinListingDialog dialog) {
        this.dialog = dialog;
    }


    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        dialog.actualizarSeleccion();
        dialog.actualizarEstado();
    }

}
