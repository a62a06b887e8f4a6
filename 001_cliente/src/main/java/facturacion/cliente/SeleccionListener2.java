/*
 * Forwards completed row-selection changes on the listing table to its owning dialog, ignoring
 * intermediate adjusting events, so the dialog refreshes and re-checks whether export is enabled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionListener2 implements ListSelectionListener {

    SeleccionListener2(ListadoSolicitudesRegistro listadosolicitudesregistro) {
        dialogo = listadosolicitudesregistro;
    }

    @Override
    public void valueChanged(ListSelectionEvent listselectionevent) {
        if (listselectionevent.getValueIsAdjusting()) {
            return;
        } else {
            dialogo.refresh();
            dialogo.updateExportEnabled();
            return;
        }
    }

    final ListadoSolicitudesRegistro dialogo;
}
