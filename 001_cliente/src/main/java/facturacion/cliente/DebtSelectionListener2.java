/*
 * Recomputes the debt dialog's selected total and button states whenever the debt table selection
 * settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DebtSelectionListener2 implements ListSelectionListener{
    final DebtDialog dialog;
    
    DebtSelectionListener2(DebtDialog gparent) {
        dialog = gparent;
    }
    
    public void valueChanged(ListSelectionEvent evt) {
        // Events fired while the selection is still being dragged are ignored, so the total is
        // recomputed once per finished change.
        if (evt.getValueIsAdjusting()) return;
        dialog.updateTotal();
        dialog.updateButtonStates();
    }
    
}
