/*
 * Refreshes a DocumentDialog once a list selection settles. Events still flagged as adjusting
 * return early; after that, the item detail is refreshed before the controls.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AccountSelectionListener2 implements ListSelectionListener {
    /** Creates a new instance of AccountSelectionListener2 */
    AccountSelectionListener2(DocumentDialog parent) {
        this.parent = parent;
    }
    
    public void valueChanged(ListSelectionEvent p1) {
        // Swing sends a final event with isAdjusting false when a drag across rows ends, so
        // skipping the others gives one refresh per change.
        if (p1.getValueIsAdjusting() == true) {
            return;
        }
        parent.refreshItemDetail();
        
        parent.refreshControls();
    }
    
    final DocumentDialog parent;
    
}
