package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Listener para controles sobre la tabla */
class TaxTableSelectionListener implements ListSelectionListener {
    
    final TaxSelectDialog2 owner;
    
    /** Creates a new instance of TaxTableSelectionListener */
    TaxTableSelectionListener(TaxSelectDialog2 owner) {
        this.owner = owner;
    }
    
    public void valueChanged(ListSelectionEvent evt) {
        // Intermediate events during a drag are skipped, so buttons update once per settled
        // selection.
        if (evt.getValueIsAdjusting()) {
            return;
        }
        owner.updateButtons();
    }

}
