/*
 * Updates a DespachoDialog once a list selection settles, ignoring events that arrive while it is
 * still adjusting. actualizarExistencias runs first, then actualizarBotones.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ProductSelectionListener3 implements ListSelectionListener {
    /** Creates a new instance of ProductSelectionListener3 */
    ProductSelectionListener3(DespachoDialog parent) {
        this.parent = parent;
    }

    public void valueChanged(ListSelectionEvent p1) {
        if (p1.getValueIsAdjusting()==true) {
            return;
        }
        parent.actualizarExistencias();
        parent.actualizarBotones();
    }

    final DespachoDialog parent;
}
