/*
 * Forwards settled selection changes of the counts table to ListadoTomasInventario, which loads
 * the selected count's details and refreshes its export button.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TomaSelectionListener implements ListSelectionListener {
    final ListadoTomasInventario adaptee;

    TomaSelectionListener(ListadoTomasInventario adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        if (lse.getValueIsAdjusting())
            return;

        adaptee.cargarToma();
        adaptee.actualizarExportar();
    }
}
