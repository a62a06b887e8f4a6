/*
 * Updates the accept button of a RetentionSelectDialog whenever its table selection settles,
 * skipping the intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener6 implements ListSelectionListener {
    
    final RetentionSelectDialog dialog;

    TableSelectionListener6(RetentionSelectDialog selectDialog) {
        dialog = selectDialog;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        
        dialog.updateButtons();
    }
}
