/*
 * Keeps RedondeoPreciosDialog's buttons in step with the row selection of its range table.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener2 implements ListSelectionListener {

    final RedondeoPreciosDialog dialogo;
    RowSelectionListener2(RedondeoPreciosDialog dialogo) {
        this.dialogo=dialogo;
    }
    public void valueChanged(ListSelectionEvent e) {
        // Events sent while the selection is still adjusting are skipped, so only the final
        // selection refreshes the buttons.
        if(e.getValueIsAdjusting()) return;
        dialogo.actualizarBotones();
    }
    
    
}
