/*
 * Re-evaluates a DocumentDialog's controls once a list selection settles. Events flagged as
 * adjusting return early, so a drag across rows triggers one refresh rather than one per row.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionUpdateListener2 implements ListSelectionListener {
    /** Creates a new instance of SelectionUpdateListener2 */
    SelectionUpdateListener2(DocumentDialog parent) {
        this.parent = parent;
    }
    
    public void valueChanged(ListSelectionEvent p1) {
        if (p1.getValueIsAdjusting() == true) {
            return;
        }
        
        parent.refreshControls();
    }
    
    final DocumentDialog parent;
    
}
