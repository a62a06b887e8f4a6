/*
 * Passes each finished change of a list selection on to the invoice listing dialog by calling its
 * updateButtonStates. Events that are still adjusting are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DetailSelectionListener7 implements ListSelectionListener {

    DetailSelectionListener7(FacturasListadoDialog dialog) {
        this.dialog = dialog;
    }
    
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting())
            return;
        dialog.updateButtonStates();
    }

    private final FacturasListadoDialog dialog;
    
}
