/*
 * Re-evaluates the dialog's button states each time the sends table selection settles, ignoring
 * intermediate events while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListadoSeleccionListener implements ListSelectionListener {


    final ListadoEnviosSII owner;

    ListadoSeleccionListener(ListadoEnviosSII owner) {
        this.owner=owner;
    }



    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;
        owner.habilitarBotones();
    }
}
